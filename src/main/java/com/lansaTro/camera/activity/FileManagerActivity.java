/*
 * Browses app folders on external storage in a GridView and deletes files from them. createFiles
 * asks FileService for the folder's entries and builds a FileAdapter that shares this activity's
 * handler and a three-thread pool. The handler's message 2 opens a folder and message 1 reloads
 * the current one. In picture, shot, record or push folders, a long press turns on multi-select
 * with a delete menu. Elsewhere it offers to delete the pressed file alone. Deletions run on plain
 * threads and then post message 1, so the grid is rebuilt from disk.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.MyAlertDialog;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.file.FileAdapter;
import com.lansaTro.file.FileBean;
import com.lansaTro.file.FileService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileManagerActivity extends Activity implements OnClickListener {
	TextView tv_current;
	GridView gv_file;
	LinearLayout ll_menu;
	ImageView menu_delete;
	ImageView menu_cancel;
	CheckBox menu_check;
	FileService fs;
	FileAdapter fileAdapter;
	List<FileBean> list;
	String currentPath = Manager.Path_sdcard_app;
	String path = "path";
	private float density = 0;
	private ExecutorService mPool = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		density = getResources().getDisplayMetrics().density;
		mPool = Executors.newFixedThreadPool(3);
		fs = new FileService(this);
		tv_current = (TextView) this.findViewById(R.id.tv_current_folder);
		ll_menu = (LinearLayout) this.findViewById(R.id.ll_menu);
		gv_file = (GridView) this.findViewById(R.id.gv_file);
		menu_delete = (ImageView) this.findViewById(R.id.menu_delete);
		menu_cancel = (ImageView) this.findViewById(R.id.menu_cancel);
		menu_check = (CheckBox) this.findViewById(R.id.menu_check);
		menu_delete.setOnClickListener(this);
		menu_cancel.setOnClickListener(this);
		// Select-all sets select on every entry, then checks only the cb_edit boxes of the rows
		// now on screen.
		menu_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < list.size(); i++)
					list.get(i).select = isChecked;
				for (int i = 0; i < gv_file.getChildCount(); i++) {
					((CheckBox) gv_file.getChildAt(i).findViewById(R.id.cb_edit)).setChecked(isChecked);
				}
			}
		});

		gv_file.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

				// path is set by createFiles, so the mode depends on the folder shown last. Only
				// non-directory entries are marked check and show a checkbox, so folders are never
				// bulk-deleted.
				if (filetype(path)) {
					ll_menu.setVisibility(View.VISIBLE);
					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).isDirectory())
							list.get(i).check = true;
					}
					for (int i = 0; i < gv_file.getChildCount(); i++) {
						if (!list.get(i).isDirectory())
							gv_file.getChildAt(i).findViewById(R.id.cb_edit).setVisibility(View.VISIBLE);
					}
				} else {
					if (!list.get(position).isDirectory())
						oneDelete(position);
				}
				return true;
			}
		});

		gv_file.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fileAdapter != null)
					fileAdapter.click(position);
			}
		});

		createFiles(Manager.Path_sdcard_app);
		// Long-pressing the folder title turns off FileService logging. Returning false leaves the
		// event unconsumed.
		tv_current.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (fs != null) {
					fs.logswitch = false;
				}
				return false;
			}
		});
	}

	/**
	 * Matches when the path contains any of the four media folder names, anywhere in the path.
	 */
	private boolean filetype(String Path) {

		return Path.contains(Manager.file_pic) || Path.contains(Manager.file_shot) || Path.contains(Manager.file_rec)
				|| Path.contains(Manager.file_push);

	}

	@Override
	protected void onResume() {
		// Rebuilding on resume picks up files changed while the screen was hidden.
		if (currentPath != null) {
			createFiles(currentPath);
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Waits up to 5000 ms for queued adapter work before forcing the pool down. An interrupt
		// forces it down at once.
		if (null != mPool) {
			long awaitTime = 5000;
			try {
				mPool.shutdown();
				if (!mPool.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
					 mPool.shutdownNow();
				}
			} catch (InterruptedException e) {
				Utils.log(4, "FileManAct", "awaitTermination interrupted: " + e);
				mPool.shutdownNow();
			}
		}
		super.onDestroy();
	}

	/**
	 * Stores path for filetype, and always hides the menu and clears select-all, so any reload
	 * ends multi-select. currentPath is not changed here; handler case 2 sets it after the call.
	 */
	private void createFiles(String path) {
		this.path = path;
		tv_current.setText(path);
		fs.setCurrentPath(path);
		list = fs.getFileList(path);
									
		ll_menu.setVisibility(View.GONE);
		menu_check.setChecked(false);
		// Sizes are in dp and converted with the screen density, and the int cast truncates. At
		// density 1.5 a 3 dp gap is 4.5, giving 4 px. Media folders get 3 columns with a 2/3 dp
		// padding and gap, others 2 columns with 18/15 dp.
		if (filetype(path)) {
			int padding = 2, gap = 3;
			gv_file.setNumColumns(3);
			fileAdapter = new FileAdapter(list, this, handler, 3 , padding, gap, mPool).setOnScrollListenerToListView(gv_file).setFirstTimeLoad(true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (gap * density));
			gv_file.setVerticalSpacing((int) (gap * density));
			gv_file.setPadding((int) (padding * density), (int) (padding * density), (int) (padding * density), 0);
		} else {
			int padding = 18, gap = 15;
			gv_file.setNumColumns(2);
			fileAdapter = new FileAdapter(list,this,handler,2, padding,gap,mPool).setOnScrollListenerToListView(gv_file).setFirstTimeLoad(true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (gap * density));
			gv_file.setVerticalSpacing((int) (gap * density));
			gv_file.setPadding((int) (padding * density), (int) (padding * density), (int) (padding * density), 0);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Case 2 opens the folder named in obj, and case 1 reloads currentPath. The delete
				// threads post case 1 once for each deleted file.
				createFiles(msg.obj.toString());
				currentPath = msg.obj.toString();
				break;
			case 1:
				if (currentPath != null) {
					createFiles(currentPath);
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_delete:

			MyAlertDialog al = new MyAlertDialog(this, getResources().getString(R.string.alert_deletefile),
					getResources().getString(R.string.yes), getResources().getString(R.string.no));
			al.setYesClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps the list being shown, so a reload during the loop, which replaces
					// list, does not change what is iterated. Only entries that are both check and
					// select are deleted, and directories are skipped.
					final List<FileBean> files = list;
					new Thread(new Runnable() {
						public void run() {
							try {
								for (int i = 0; i < files.size(); i++) {
									FileBean fb = files.get(i);
									if (fb.check && fb.select) {
										File file = new File(fb.getPath());
										if (!file.isDirectory()) {
											file.delete();
											Message msg = new Message();
											msg.what = 1;
											msg.obj = fb.getPath();
											handler.sendMessage(msg);
										}
									}
								}
							} catch (Exception e) {
								Utils.log(4, "FileManagerActivity", "file delete error " + e.getMessage());
								e.printStackTrace();
							}
						}
					}).start();
					// Closed at once without waiting for the thread. The grid updates later
					// through message 1.
					al.getDialog().dismiss();
				}
			});
			al.show();
			break;
		case R.id.menu_cancel:
			menuCancel();
			break;
		}
	}

	/**
	 * Leaves multi-select by clearing check on all entries and hiding the checkboxes of visible
	 * rows.
	 */
	private void menuCancel() {
		ll_menu.setVisibility(View.GONE);
		menu_check.setChecked(false);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).check = false;
		}
		for (int i = 0; i < gv_file.getChildCount(); i++) {
			gv_file.getChildAt(i).findViewById(R.id.cb_edit).setVisibility(View.GONE);
		}
	}

	private void oneDelete(final int index) {

		final MyAlertDialog al = new MyAlertDialog(this, getResources().getString(R.string.alert_deletefile),
				getResources().getString(R.string.yes), getResources().getString(R.string.no));
		al.setYesClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						try {
							// The entry is looked up by index when the thread runs, not when the
							// dialog was shown.
							FileBean fb = list.get(index);
							File file = new File(fb.getPath());
							if (!file.isDirectory()) {
								file.delete();
								Message msg = new Message();
								msg.what = 1;
								msg.obj = fb.getPath();
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							Utils.log(4, "FileManagerActivity", "file delete error " + e.getMessage());
							e.printStackTrace();
						}
					}
				}).start();
				al.getDialog().dismiss();
			}
		});
		al.setNoClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				al.getDialog().dismiss();
			}
		});
		al.show();
	}
}
