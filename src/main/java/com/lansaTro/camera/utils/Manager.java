/*
 * Global constants and settings shared by the app. It holds model and device type codes and
 * storage paths under an "SSTLIVE" folder on external storage. It also holds feature switches that
 * screens read, such as updateSwitch in the settings fragment, and drawable tables for device
 * images.
 */
package com.lansaTro.camera.utils;

import android.os.Environment;

import com.lansaTro.camera.R;

import java.io.File;

public class Manager {
	public static final int MTYPE_CAMERA = 0x01;
	public static final int DTYPE_YAODOUJI = 0x01;
	/**
	 * DTYPE_YAODOUJI is 1, so this constant is 2.
	 */
	public static final int DTYPE_KAPIANJI = DTYPE_YAODOUJI + 0x01;

	public static String packageName = "SSTLIVE";
	/**
	 * Each path is built once, when the class loads. Reassigning packageName or a folder name
	 * later does not change any path built from it.
	 */
	public static String Path_sdcard_app = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ packageName;
	public static String file_pic = "picture";
	public static String file_shot = "screenshot";
	public static String file_rec = "recordvideo";
	public static String file_log = "log";
	public static String file_push = "push";
	public static String Path_pic = Environment.getExternalStorageDirectory()
			+ File.separator + packageName + File.separator + file_pic;
	public static String Path_ScreenShotpic = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ packageName
			+ File.separator + file_shot;
	public static String Path_record_video = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ packageName
			+ File.separator
			+ file_rec;
	public static String Path_log = Environment.getExternalStorageDirectory()
			+ File.separator + packageName + File.separator + file_log;
	public static String Path_push = Environment.getExternalStorageDirectory()
			+ File.separator + packageName + File.separator + file_push;
	/**
	 * The result is "<external storage>/SSTLIVE/SSTLIVE.apk", the download target for update
	 * packages.
	 */
	public static String Path_apk = Path_sdcard_app + File.separator
			+ packageName + ".apk";
	public static Boolean updateSwitch = false;
	
	public static Boolean downTextSwitch = false;

	public static Boolean customMade = true;

	/**
	 * Indexed as [0][series][model]. The series row at index 0 has three entries and the row at
	 * index 1 has one, so img_type[0][1][0] is type_sxj_kpj_k3. img_reset has the same shape.
	 */
	public static final int[][][] img_type = new int[][][] {
		
		//摄像机 0：演天间G6  ，1：看片机K3
    	{{R.drawable.type_sxj_ytj_g6,R.drawable.type_sxj_ytj_g7,R.drawable.type_sxj_ytj_g6p},
    		{R.drawable.type_sxj_kpj_k3}}
    };
     
	//复位图标
    public static final int[][][] img_reset = new int[][][] {
		
		//摄像机 0：演天间G6  ，1：看片机K3
    	{{R.drawable.reset_sxj_ytj_g6,R.drawable.reset_sxj_ytj_g7,R.drawable.reset_sxj_ytj_g6p},
    		{R.drawable.reset_sxj_kpj_k3}}
    };
}
