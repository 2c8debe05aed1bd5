/*
 * Browses the app's folder on the SD card as a grid of files and subfolders, with multi-select
 * delete inside media folders. createFiles is the one rebuild path. It asks FileService for the
 * folder's entries and parent entry, resets the selection UI, and builds a new FileAdapter. Media
 * folders get three columns and others two. The adapter shares a three-thread pool for image
 * loading, which is created in onCreateView and shut down in onDestroy. Navigation and refresh go
 * through the handler (code 2 opens a path, code 1 rebuilds the current one), and deletions run on
 * worker threads that post code 1.
 */
package com.lansaTro.camera.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

//图片管理view
public class MainFragment3 extends Fragment implements View.OnClickListener{
    private Activity context;
    private View contentView;
    /**
     * Parent-folder entry from FileService: isCanRead decides whether back and edit controls show,
     * isDirectory whether back can navigate.
     */
    private FileBean fb_backToUp;// 返回上一级
    private LinearLayout ll_menu;
    private ImageView menu_delete;
    private CheckBox menu_cancel;
    private CheckBox menu_check;
    private ImageView backBtn;
    private GridView gv_file;
    private TextView tv_current;
    private String TAG = "MainFragment3file";
    /**
     * Folder that onResume and message 1 rebuild; only message 2 changes it.
     */
    private String currentPath = Manager.Path_sdcard_app;// 当前路径
    /**
     * Entries of the shown folder, shared with the adapter, the selection loops and the delete
     * thread; each createFiles replaces it.
     */
    private List<FileBean> list;// 当前子一级的目录
    /**
     * Last folder passed to createFiles; filetype checks it to pick the grid layout and to allow
     * selection mode.
     */
    private String path = "path";
    private FileAdapter fileAdapter;
    private FileService fs;
    /**
     * First list index the selection loops touch; 0 makes them cover every entry.
     */
    private int start = 0;

    private ExecutorService mPool = null;
    /**
     * Converts the dp gaps in createFiles to pixels, so it must be read before init calls
     * createFiles.
     */
    private float density = 0;


	@Override
	public void onAttach(Activity activity) {
		Utils.log(1,TAG, "onAttach()");
        super.onAttach(activity);
        context = activity;
        
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_main_fragment3, container, false);
        density = getResources().getDisplayMetrics().density;
         /* 声明线程池用来载入图片 */
        mPool = Executors.newFixedThreadPool(3);
        init();      
        return contentView;
    }
	 /**
	  * Wires the views and their listeners, then shows the app's SD-card folder through
	  * createFiles. Because fs and density are used there, they must be set first.
	  */
	 private void init(){
		 fs = new FileService(context);
         tv_current = (TextView) contentView.findViewById(R.id.tv_current_folder);
         ll_menu = (LinearLayout) contentView.findViewById(R.id.ll_menu);
         gv_file = (GridView) contentView.findViewById(R.id.gv_file);
         menu_delete = (ImageView) contentView.findViewById(R.id.menu_delete);
         backBtn = (ImageView) contentView.findViewById(R.id.backBtn);
         menu_cancel = (CheckBox) contentView.findViewById(R.id.menu_cancel);
         menu_check= (CheckBox) contentView.findViewById(R.id.menu_check);
         menu_delete.setOnClickListener(this);
         backBtn.setOnClickListener(this);
         menu_cancel.setOnClickListener(this);
         /**全选*/
		   menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Select all: sets the select flag on every entry, then ticks the checkboxes of the
			// row views the grid currently holds. The flags in list are what the delete loop
			// reads.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				for (int i = start; i < list.size(); i++) {
					list.get(i).select = isChecked;
					Utils.log(1,TAG, "menu_check po:" + i + "--" + isChecked);
                }
				for(int i = start ; i < gv_file.getChildCount();i++){         	
	            	((CheckBox)gv_file.getChildAt(i).findViewById(R.id.cb_edit)).setChecked(isChecked);
	            }
			}
		});
         
         gv_file.setOnItemClickListener(new AdapterView.OnItemClickListener(){

     		@Override
     		public void onItemClick(AdapterView<?> parent, View view,
     				int position, long id) {
     			if(fileAdapter != null)
                   	fileAdapter.click(position);
     			
     		}
         	
         });
         /**第一次进入从sdcard进入*/
         createFiles(Manager.Path_sdcard_app);
         // A long press on the path label sets fs.logswitch to false. Returning false leaves the
         // long click unconsumed.
         tv_current.setOnLongClickListener(new View.OnLongClickListener(){

     		@Override
     		public boolean onLongClick(View v) {
     			if(fs != null)
     				fs.logswitch = false;
     			return false;
     		}
        	 
         });
         
	 }
	 /**
	  * Substring test, so any deeper path that still contains one of the four folder markers also
	  * counts as a media folder.
	  */
	 private boolean filetype(String Path){
		if (Path.contains(Manager.file_pic) || Path.contains(Manager.file_shot)
				|| Path.contains(Manager.file_rec) || Path.contains(Manager.file_push)) {
			return true;
		}
		 return false;
	 }

	/**
	 * Rebuilding on each resume shows files that were added or removed while the fragment was
	 * hidden.
	 */
	@Override
	public void onResume() {
    	if (currentPath!= null){
			createFiles(currentPath);
		}
		super.onResume();
	}
	/**
	 * shutdown lets queued image jobs finish for up to 5000 ms. If they have not ended by then, or
	 * the wait is interrupted, shutdownNow interrupts them.
	 */
	@Override
    public void onDestroy() {
        if( null != mPool ) {
            long awaitTime = 5000L;
            
            /* 关闭线程池 */
            try {
                mPool.shutdown();
                if (!mPool.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
                	mPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                Utils.log(4,TAG,"awaitTermination interrupted: " + e);
                
                /* 强制关闭线程池 */
                mPool.shutdownNow();
            }
        }
    	super.onDestroy();
    }
	//创建文件列表
	private void createFiles(String path0){
		this.path = path0;
        tv_current.setText(path0);
		fs.setCurrentPath(path0);
		list = fs.getFileList(path0);
		fb_backToUp =  fs.getBackFb();
		if (backBtn != null) {
			backBtn.setVisibility(fb_backToUp.isCanRead() ? View.VISIBLE : View.GONE);
			// Setting menu_cancel to false does not run its click listener, so menuCancel is not
			// called here; the new list entries start unflagged.
			menu_cancel.setVisibility(fb_backToUp.isCanRead() ? View.VISIBLE : View.GONE);
			menu_cancel.setChecked(false);
		}
		ll_menu.setVisibility(View.GONE);
		// If select-all was ticked, this fires its listener with false, which clears select on the
		// new list's entries.
		menu_check.setChecked(false);
		// Media folders use 2 dp padding and 3 dp gaps, other folders 18 dp and 15 dp. The int
		// cast truncates: at density 1.5 a 3 dp gap is 4.5, so it becomes 4 px.
		if (filetype(path)) {
			gv_file.setNumColumns(3);
			int px = 2;
			int py = 3;
			fileAdapter = new FileAdapter(list, context, handler, 3,px,py ,this.mPool).
				setOnScrollListenerToListView(gv_file).setFirstTimeLoad(true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (py * density));
			gv_file.setVerticalSpacing((int) (py* density));
			gv_file.setPadding((int) (px * density), (int) (px * density),(int) (px * density), 0);
		}else{
			gv_file.setNumColumns(2);
			int px = 18;
			int py = 15;
			fileAdapter = new FileAdapter(list, context, handler,
					2, px, py, this.mPool).setOnScrollListenerToListView(gv_file).
											setFirstTimeLoad(true);
			gv_file.setAdapter(fileAdapter);
			gv_file.setHorizontalSpacing((int) (py * density));
			gv_file.setVerticalSpacing((int) (py* density));
			gv_file.setPadding((int) (px * density), (int) (px * density),(int) (px * density), 0);
		}
	}
	/**
	 * Code 2 opens the folder in msg.obj and records it as currentPath. Code 1 rebuilds
	 * currentPath and ignores msg.obj, so the paths sent by the delete threads only trigger a
	 * refresh.
	 */
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    createFiles(msg.obj.toString());
                    currentPath = msg.obj.toString();
                    break;
                case 1:
                    if (currentPath != null)
                        createFiles(currentPath);
                    break;
                default:
                    break;
            }
        }
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // After confirmation a worker thread deletes each entry whose check flag (set in edit
        // mode) and select flag (ticked) are both true. Folders are skipped. One code 1 is posted
        // per deleted file. The dialog closes as soon as the thread starts, not when deletion
        // ends.
        case R.id.menu_delete:
            final MyAlertDialog al = new MyAlertDialog(context,
            		getResources().getString(R.string.alert_deletefile)
                    ,getResources().getString(R.string.yes)
                    , getResources().getString(R.string.no));
            al.setYesClickListener(new View.OnClickListener() {            
                @Override
                public void onClick(View v) {
                	new Thread(new Runnable() {                  
                        @Override
                        public void run() {
                            // Keeps the list object that existed when deletion started: each
                            // posted code 1 makes createFiles swap in a new list, and the loop
                            // must not switch to it halfway.
                            final List<FileBean> items = list;
                            try {
                                for (int i = 0; i < items.size(); i++) {
                                    FileBean fb = items.get(i);
                                    if (fb.check && fb.select) {
                                        // 对多选框进行判断
                                        File file = new File(fb.getPath());
                                        if (!file.isDirectory()) {// 是文件 直接删除
                                            file.delete();                                            
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = fb.getPath();
                                            handler.sendMessage(msg);                                         
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            	Utils.log(4,"FileManagerActivity","file delete error "+e.getMessage());                               
                                e.printStackTrace();
                            }
                        }
                        
                    }).start();
                   al.getDialog().dismiss();
                }
            });
            al.show();
            break;  
        // Goes back through message 2 so currentPath is updated as well, and only when the parent
        // entry is a folder.
        case R.id.backBtn:
			if (fb_backToUp.isDirectory()) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = fb_backToUp.getPath();
				handler.sendMessage(msg);
			}
			break;	
        // menu_cancel works as the edit-mode toggle: its checked state after the click picks
        // showing or leaving selection mode.
        case R.id.menu_cancel:
			if (menu_cancel.isChecked()) {
				menuShow();
			}else{
				menuCancel();				
			}			
			break;		
      default:
			break;
		}	
	}
	/**
	 * Clearing check on all entries means the delete loop will skip them even if select is still
	 * true.
	 */
	private void menuCancel(){
		ll_menu.setVisibility(View.GONE);
		 menu_check.setChecked(false);
		for(int i = start ; i < list.size();i++){
       	 list.get(i).check = false;
        }
		for(int i = start ; i < gv_file.getChildCount();i++){
        	gv_file.getChildAt(i).findViewById(R.id.cb_edit).setVisibility(View.GONE);
        	gv_file.getChildAt(i).findViewById(R.id.rl_check).setVisibility(View.GONE);
        }
	}
	/**
	 * Selection mode is allowed only in media folders. Files become checkable and start
	 * unselected, while folders stay untouched, so nothing is deleted until ticked.
	 */
	private void menuShow(){
		if (filetype(path)) {
			ll_menu.setVisibility(View.VISIBLE);
			for(int i = start ; i < list.size();i++){
				if (!list.get(i).isDirectory()) {
					 list.get(i).check = true;
	       	         list.get(i).select = false;
				}
       	        
            }
            for(int i = start ; i < gv_file.getChildCount();i++){ 
            	if (!list.get(i).isDirectory()) {
            		gv_file.getChildAt(i).findViewById(R.id.cb_edit).setVisibility(View.VISIBLE);
                	gv_file.getChildAt(i).findViewById(R.id.rl_check).setVisibility(View.VISIBLE);
				}  
            }
		}
	}
	 @SuppressWarnings("unused")
	private void oneDelete(final int index) {
		    final MyAlertDialog al = new MyAlertDialog(context,
	                getResources().getString(R.string.alert_deletefile)
	                , getResources().getString(R.string.yes)
	                , getResources().getString(R.string.no));
	        al.setYesClickListener(new View.OnClickListener() {

	            @Override

	            public void onClick(View v) {
	            	new Thread(new Runnable() {
	                    
	                    @Override
	                    public void run() {
	                        try {
	                            // The entry is read from list when the worker runs, so index
	                            // refers to whatever list holds at that moment.
	                            FileBean fb = list.get(index);
	                            File file = new File(fb.getPath());
	                            if (!file.isDirectory()) {// 是文件 直接删除
	                                file.delete();
	                               
	                                Message msg = new Message();
	                                msg.what = 1;
	                                msg.obj = fb.getPath();
	                                handler.sendMessage(msg);
	                              
	                            }
	                            
	                        } catch (Exception e) {
	                        	Utils.log(4,"FileManagerActivity","file delete error "+e.getMessage());
	                           
	                            e.printStackTrace();
	                        }
	                    }
	                    
	                }).start();
	                al.getDialog().dismiss();
	            }
	        });
	        al.setNoClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {               
	                al.getDialog().dismiss();
	               
	            }
	        });
	        al.show();
	}
	
	
}
