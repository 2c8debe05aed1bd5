/*
 * Adapter that shows a list of FileBean entries: an up-one-level row, folders with their child
 * count and a preview image, and files with size, time and a play overlay for video types.
 * Thumbnails load lazily. The scroll listener, attached with setOnScrollListenerToListView, walks
 * the visible rows and either reuses a bitmap from the CMImageLoader memory cache or sends a
 * decode job to the shared executor. loadmap remembers paths already queued, and finished jobs
 * post a Holder to mHandler, which finds the ImageView by its path tag. Row actions report back to
 * the owner through contextHandler: what 2 opens a folder and what 1 reports a deleted file.
 */
package com.lansaTro.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Utils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FileAdapter extends BaseAdapter {

	List<FileBean> mList;
	Context mContext;
	Handler contextHandler;
	/**
	 * Message code that marks a finished thumbnail decode for mHandler.
	 */
	private final int MSG_TYPE_DISPLAY_IMAGE = 0x2001;
	int columns = 0;
	private ExecutorService mPool = null;
	/**
	 * Holds the last list view given to onScroll; mHandler searches it for tagged icons, so it
	 * stays null until the first scroll callback.
	 */
	private AbsListView mListView = null;
	/**
	 * Both onScroll branches load the same visible range; this flag only counts six callbacks
	 * before it clears itself, and setFirstTimeLoad sets it again.
	 */
	private boolean mIsFirstLoad = true;
	private CMImageLoader mImageLoader = null;
	private CMOnScrollListener mOnScrollListener = new CMOnScrollListener();
	String TAG = "FileAdapter";
	/**
	 * Given in dp and multiplied by screen density when getView sizes the icon.
	 */
	private int padding = 0, spacing = 0;

	public FileAdapter(List<FileBean> mList, Context context,
			Handler contextHandler, int columns, int padding, int spacing,
			ExecutorService tPool) {
		this.mList = mList;
		this.mContext = context;
		this.contextHandler = contextHandler;
		this.mImageLoader = CMImageLoader.getInstance();
		this.mPool = tPool;
		this.columns = columns;
		this.padding = padding;
		this.spacing = spacing;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (columns > 2) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fileitem2, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fileitem, null);
			}
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			holder.img_play = (ImageView) convertView
					.findViewById(R.id.img_play);
			holder.rl_img = (RelativeLayout) convertView
					.findViewById(R.id.rl_img);
			holder.rl_check = (RelativeLayout) convertView
					.findViewById(R.id.rl_check);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			holder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_file_time);
			holder.cb_edit = (CheckBox) convertView.findViewById(R.id.cb_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileBean fb = mList.get(position);
		holder.tv_name.setText(fb.getName());
		// The up-one-level row is recognised only by its sentinel name, which is then replaced by
		// a localised label.
		if (fb.getName().equals(FileService.BACK_TO_UP)) {
			holder.tv_name.setText(mContext.getApplicationContext()
					.getResources().getString(R.string.text_backup));
			holder.tv_name.setTextSize(15);
			holder.iv_icon.setImageResource(R.drawable.back_to_up);
			holder.tv_size.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.GONE);
		} else if (fb.isDirectory()) {
			holder.iv_icon.setImageResource(R.drawable.type_folder);
			holder.tv_size.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_size.setText(fb.count + "");
			Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(fb.getSubPath());
			if (bitmap == null) {
				holder.iv_icon.setImageResource(R.drawable.bg_pic);
			}else{
				holder.iv_icon.setImageBitmap(bitmap);
			}

		} else {

			holder.tv_size.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.VISIBLE);
			// A file's thumbnail is cached under its own path.
			Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(fb.getPath());
			if (bitmap == null) {
				holder.iv_icon.setImageResource(R.drawable.bg_pic);
			}else{
				holder.iv_icon.setImageBitmap(bitmap);
			}	
			holder.tv_size.setText(fb.getSize());
			holder.tv_time.setText(fb.getLastModifiedTime());

			// Rows are recycled, so the play overlay must be hidden again for non-video files.
			if (FileType.getFileType(fb.getPath()) == FileType.TYPE_AVI
					|| FileType.getFileType(fb.getPath()) == FileType.TYPE_MP4
					|| FileType.getFileType(fb.getPath()) == FileType.TYPE_RMVB
					|| FileType.getFileType(fb.getPath()) == FileType.TYPE_3GP) {
				holder.img_play.setVisibility(View.VISIBLE);
			} else {
				holder.img_play.setVisibility(View.GONE);
			}
		}
		// check switches edit mode on. The selection lives in FileBean.select, so a recycled view
		// gets the right checkbox state back.
		if (fb.check) {
			holder.cb_edit.setVisibility(View.VISIBLE);
			holder.rl_check.setVisibility(View.VISIBLE);
		} else {
			holder.cb_edit.setVisibility(View.GONE);
			holder.rl_check.setVisibility(View.GONE);
		}
		holder.cb_edit.setChecked(mList.get(position).select);
		// Listeners are created on every bind so that they capture this row's position and
		// checkbox, not the ones from the view's earlier use.
		holder.rl_check.setOnTouchListener(new onMyCheckTouch(holder.cb_edit));
		holder.cb_edit.setOnClickListener(new onMyCheckedClick(position));
		// This path tag is how loadBitmaps and mHandler find the icon with findViewWithTag.
		// Folders are tagged with the folder path, not the preview's path.
		holder.iv_icon.setTag(fb.getPath());
		float densit = mContext.getResources().getDisplayMetrics().density;
		// Example: density 2, padding 5, spacing 4 and 3 columns give dif (10+8)*2=36; on a 1080px
		// screen the width is (1080-36)/3=348 and the height is also 348. With 2 columns, dif=28,
		// the width is 526 and the height is 526*9/10=473.
		float dif = (padding * 2 + spacing * (columns - 1)) * densit;
		int Width = (int) (mContext.getResources().getDisplayMetrics().widthPixels - dif) / columns;
		int Height = 0;
		if (columns > 2) {
			Height = Width;
		} else {
			Height = (Width * 9 / 10);
		}
		android.view.ViewGroup.LayoutParams param = holder.iv_icon
				.getLayoutParams();
		param.width = Width;
		param.height = Height;
		holder.iv_icon.setLayoutParams(param);
		android.view.ViewGroup.LayoutParams para = holder.rl_img
				.getLayoutParams();
		// The image container is resized only in the grid layout with more than two columns.
		if (columns > 2) {
			para.width = Width;
			para.height = Height;
			holder.rl_img.setLayoutParams(para);
		}

		return convertView;
	}

	/**
	 * A readable folder is sent to the owner as what 2 with its path. A readable path that is
	 * still a regular file opens through OpenFileUtil's intent. An unreadable entry, including an
	 * up row marked unreadable by FileService, shows a no-permission toast.
	 */
	public void click(int index) {
		FileBean fb = mList.get(index);
		if (fb.isCanRead()) {
			if (fb.isDirectory()) {// 目录
				Message msg = new Message();
				msg.what = 2;
				msg.obj = fb.getPath();
				contextHandler.sendMessage(msg);
			} else {
				String path = fb.getPath();
				File file = new File(path);
				if (file.isFile()) {
					Intent intent = OpenFileUtil.openFile(path);
					mContext.startActivity(intent);
				}
			}
		} else {
			Toast.makeText(mContext, R.string.text_nopermission,
					Toast.LENGTH_LONG).show();
		}
	}

	class ViewHolder {
		ImageView iv_icon,img_play;
		TextView tv_name;
		TextView tv_size;
		TextView tv_time;
		CheckBox cb_edit;
		RelativeLayout rl_check, rl_img;
	}

	/**
	 * Uses the same open, navigate or toast flow as click, for the index captured at bind time.
	 */
	class onMyClickListener implements View.OnClickListener {
		int index;

		public onMyClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			FileBean fb = mList.get(index);
			if (fb.isCanRead()) {
				if (fb.isDirectory()) {// 目录
					Message msg = new Message();
					msg.what = 2;
					msg.obj = fb.getPath();
					contextHandler.sendMessage(msg);
				} else {
					String path = fb.getPath();
					File file = new File(path);
					if (file.isFile()) {
						Intent intent = OpenFileUtil.openFile(path);
						mContext.startActivity(intent);
					}
				}
			} else {
				Toast.makeText(mContext, R.string.text_nopermission,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Only non-folders can be deleted. Tapping Yes deletes the file, sends what 1 with its path so
	 * the owner can refresh, then dismisses the dialog. Returning false leaves the long press
	 * unconsumed.
	 */
	class onMyLongClickListener implements View.OnLongClickListener {
		int index;

		public onMyLongClickListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onLongClick(View v) {
			final FileBean fb = mList.get(index);
			if (!fb.isDirectory) {
				final MyAlertDialog al = new MyAlertDialog(
						mContext,
						mContext.getResources().getString(
								R.string.alert_deletefile),
						mContext.getResources().getString(R.string.yes),
						mContext.getResources().getString(R.string.no));
				al.setYesClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File file = new File(fb.getPath());
						file.delete();
						Message msg = new Message();
						msg.what = 1;
						msg.obj = fb.getPath();
						contextHandler.sendMessage(msg);
						al.getDialog().dismiss();
					}
				});
				al.show();
			}
			return false;
		}
	}

	/**
	 * Passes the finger lift on the check area to the checkbox as a click, so onMyCheckedClick
	 * runs. Returning true for every action makes rl_check consume the whole gesture.
	 */
	class onMyCheckTouch implements View.OnTouchListener {
		CheckBox checkBox;

		public onMyCheckTouch(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				checkBox.performClick();
				break;
			}
			return true;
		}
	}

	/**
	 * Copies the checkbox state back into the FileBean at the captured index.
	 */
	class onMyCheckedClick implements View.OnClickListener {
		int index;

		public onMyCheckedClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			boolean flag = cb.isChecked();
			mList.get(index).select = flag;
		}
	}

	/**
	 * A null list view is ignored; returns this so calls can be chained.
	 */
	public FileAdapter setOnScrollListenerToListView(AbsListView listView) {
		if (listView != null) {
			listView.setOnScrollListener(mOnScrollListener);
		}
		return this;
	}

	public class CMOnScrollListener implements AbsListView.OnScrollListener {

		private int mFirstVisibleItem = 0;
		private int mVisibleItemCount = 0;
		private int mCount = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Utils.log(1, TAG, "onScrollStateChanged()");

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mListView = view;
			if (mIsFirstLoad) {
				loadBitmaps(view, firstVisibleItem, visibleItemCount);
				if (mCount < 5) {
					mCount++;
				} else {
					mCount = 0;
					mIsFirstLoad = false;
				}
			} else {
				loadBitmaps(view, mFirstVisibleItem, mVisibleItemCount);
			}
		}

		/**
		 * Walks the visible rows, never going past the end of mList. Media files use their own
		 * path as the cache key. Folders with a preview use subPath as the key, but their icon is
		 * looked up by the folder path.
		 */
		public void loadBitmaps(AbsListView view, int firstVisibleItem,
				int visibleItemCount) {
			for (int i = 0, j = firstVisibleItem; i <= visibleItemCount
					&& j < firstVisibleItem + visibleItemCount
					&& j < mList.size(); i++, j++) {
				int fileType=mList.get(j).getType();
				if (j < mList.size() && (fileType == FileType.TYPE_PICTURE
						||fileType == FileType.TYPE_MP4
						||fileType == FileType.TYPE_AVI 
						||fileType == FileType.TYPE_3GP || fileType == FileType.TYPE_RMVB)) {
					// 检查图片
					String url = mList.get(j).getPath();
					Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(url);
					// A path already in loadmap is not sent again while repeated scroll callbacks
					// arrive; the worker removes it once the result is posted.
					if (bitmap == null && !loadmap.containsKey(url)) {// 不存在内存中
						// 加载图片
						LoadImageToImageLoaderRunnable runnable = new LoadImageToImageLoaderRunnable(
								url, j);
						mPool.execute(runnable);
						loadmap.put(url, url);

					} else {
						// 存在就设置好图片
						ImageView iv_Picture = (ImageView) view
								.findViewWithTag(url);
						if ((iv_Picture != null) && (bitmap != null)) {
							iv_Picture.setImageBitmap(bitmap);
						}
					}
				} else if (mList.get(j).isDirectory()
						&& mList.get(j).getSubPath() != "") {
					// 取出SubPath
					String url = mList.get(j).getSubPath();
					Bitmap bitmap = mImageLoader.getBitmapFromMemoryCache(url);
					if (bitmap == null && !loadmap.containsKey(url)) {// 不存在内存中
						// 加载图片
						LoadImageToImageLoaderRunnable runnable = new LoadImageToImageLoaderRunnable(
								url, j);
						mPool.execute(runnable);
						loadmap.put(url, url);
					} else {
						// 存在就设置好图片
						ImageView iv_Picture = (ImageView) view
								.findViewWithTag(mList.get(j).getPath());
						if ((iv_Picture != null) && (bitmap != null)) {
							iv_Picture.setImageBitmap(bitmap);
						}
					}
				}
			}

		}
	}

	/**
	 * Starts the six-callback first-load count again; returns this so calls can be chained.
	 */
	public FileAdapter setFirstTimeLoad(boolean flag) {
		Utils.log(1, TAG, "setFirstTimeLoad()");
		this.mIsFirstLoad = flag;
		return this;
	}

	/**
	 * Runs on the pool thread. It decodes and caches the bitmap, then posts it to the UI handler
	 * keyed by the tag the row's icon carries.
	 */
	class LoadImageToImageLoaderRunnable implements Runnable {
		private String mUrl = null;
		private int mIndex = 0;

		public LoadImageToImageLoaderRunnable(String url, int index) {
			mUrl = url;
			mIndex = index;

		}

		@Override
		public void run() {
			try {
				// 取出BIT

				Bitmap bitmap = CMImageLoader.decodeSampledBitmapFromResource(
						mUrl, 80);
				// 保存BIT到缓存

				mImageLoader.addBitmapToMemoryCache(mUrl, bitmap);
				// 发送消息
				Message msg = new Message();
				msg.what = MSG_TYPE_DISPLAY_IMAGE;
				// 目录的图标以目录路径作为标签
				if (mList.get(mIndex).isDirectory) {
					msg.obj = new Holder(mList.get(mIndex).getPath(), bitmap,
							mIndex);
						
				} else {
					msg.obj = new Holder(mUrl, bitmap, mIndex);				
				}	
				
				mHandler.sendMessage(msg);

				// 移除
				loadmap.remove(mUrl);
			} catch (Exception e) {
				Utils.log(4, TAG, " " + e.getMessage()); 
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used as a set of paths with decodes in flight. It is added to on the thread that calls
	 * onScroll and cleared on pool threads, so a concurrent map is needed.
	 */
	private ConcurrentHashMap<String, String> loadmap = new ConcurrentHashMap<String, String>();

	// UI消息处理Handler
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the adapter. If the row has scrolled away or
		// been rebound to another path, no view is found; the bitmap stays cached for the next
		// bind. A found icon fades in.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_TYPE_DISPLAY_IMAGE: {

				Holder holder = (Holder) msg.obj;
				ImageView iv_Picture = (ImageView) mListView
						.findViewWithTag(holder.url);
				if ((iv_Picture != null) && (holder.bitmap != null)) {
					Utils.log(1, TAG, "setImageBitmap mHandler："+holder.url);
					iv_Picture.setImageBitmap(holder.bitmap);
					Animation anim = AnimationUtils.loadAnimation(mContext,
							R.anim.alpha_action_long);
					iv_Picture.startAnimation(anim);
				}

			}
				break;
			}
		};
	};

	/**
	 * Carries a decode result from the pool thread to mHandler; the handler reads only url and
	 * bitmap.
	 */
	class Holder {
		String url = null;
		Bitmap bitmap = null;
		int index = 0;

		public Holder(String url, Bitmap bitmap, int index) {
			this.url = url;
			this.bitmap = bitmap;
			this.index = index;
		}
	};
}
