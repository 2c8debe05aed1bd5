/*
 * Keeps a static reference to the application object and opens the "camera_db" database at
 * startup, handing it out through getFinalDb. The four preference flags start at 0.
 */
package com.lansaTro.camera.activity;

import android.app.Application;

import com.melvilio.FinalDb;

public class CameraApplication extends Application {

	private FinalDb finalDb; 
	public static CameraApplication instance;
	// 是否仅在wifi下更新
	public int onlyWifi = 0;
	// 是否自动更新
	public int autoUpgrade = 0;
	// 这个变量表示四画面的播放策略
	public int fourScreenPlay = 0; 
	// 用来表示是否启动时自己运行
	public int autoStart = 0;
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity runs, so other code can reach the shared database through
        // instance.
        instance = this;
        finalDb = FinalDb.create(getApplicationContext(),"camera_db",true);
    }
	
	public FinalDb getFinalDb() {
		return finalDb;
	}
	
}
