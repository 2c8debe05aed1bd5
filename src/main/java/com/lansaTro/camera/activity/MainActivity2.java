/*
 * Shows the stored camera devices, keeps their connection state refreshed, and opens the add,
 * search, settings and four-view screens. onCreate opens the database and may start the
 * gesture-lock screen on top. It then runs an optional update check and calls init. init starts
 * native network setup on a worker thread, wires the buttons and pull-to-refresh, loads devices
 * into the static list and binds the P2P service. Worker threads report back by posting message
 * codes to statushandler, which refreshes the adapter and acts on each code. Broadcast receivers
 * stop heartbeats or send device commands when Home, screen-off or network changes arrive, and
 * onDestroy tears everything down and ends the process.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torbemex.ppcs_api.DPS_Service;
import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.DeviceAdapter2;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.MyWifiManager;
import com.lansaTro.camera.db.UpDateApk;
import com.lansaTro.camera.logcat.SystemCrashLog;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.pullfresh.AbPullToRefreshView;
import com.lansaTro.swipemenulist.SwipeMenuListView;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.seldeto.api.NetCore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity2 extends Activity implements View.OnClickListener{

    private SwipeMenuListView devicesListView;
    /**
     * Static, so the receivers and worker threads all read it. init points it at
     * MainActivity.list, so both names refer to one list object, and a device added through either
     * is seen by both.
     */
    public static ArrayList<DeviceInfo> list = null;
    private DeviceAdapter2 deviceAdapter;
    /**
     * Filled by wifiManager.getWifiList with scan results. A device counts as in AP mode when its
     * device ID is among these entries. It is also the lock that keeps scans from onResume and
     * updateRunable from interleaving, so it must exist before onResume runs.
     */
    public ArrayList<String> devicesData;
    private UpDateApk updateapk;//升级检测
    private LinearLayout btn_adddev;//添加设备按钮
    private RelativeLayout addDeviceBtn;//扫描二维码添加按钮
    private RelativeLayout netSearchBtn;//局域网搜索
    private ImageButton systemSetBtn;//设置
    private ImageButton fourframes;//四画面
    SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "MainActivity宽屏";
    /**
     * Holds NMInit's return value once JNIinit finishes. -1 means native setup failed.
     */
    int init = -1;
    private AlertDialog mDialog;


    /**
     * Receives the DPS_Service binder after bindService in init. Both callbacks are logged.
     */
    ServiceConnection sconnection =new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            DPS_Service.MyBinder binder = (DPS_Service.MyBinder) service;
            DPS_Service sdt = binder.getService();
            Utils.log(1, TAG, "notice onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.log(4, TAG, "notice onServiceDisconnected");
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.main2_activity_layout);

        // 注册崩溃程序
        SystemCrashLog.init(this);

        // Stored in static Utils fields. They must be set before init, which reads all devices
        // through Utils.dbhelper, and they are closed again in onDestroy.
        Utils.dbhelper = new DBHelper(this);
        Utils.db = Utils.dbhelper.openDatabase();
        /**
         * 判断是否设置手势密码
         *
         */
        SharedPreferences preferences = this.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String lock_key = preferences.getString("lock_key", null);
        // A stored gesture key starts the lock screen right away, but this activity still finishes
        // its own setup underneath it.
        if (lock_key != null) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("FromActivity", "MainActivity");
            startActivity(intent);
        }
        /**
         * 升级检测
         */
        updateapk = new UpDateApk(this, getResources().getString(R.string.url_version), Manager.Path_apk,
                statushandler);
        // The check runs on its own thread and reports as message 0. arg1 is 1 when connectForInfo
        // returned true and 0 otherwise. An exception leaves arg1 at its default 0, so no dialog
        // appears.
        if (Manager.updateSwitch) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 0;
                    try {
                        if (updateapk.connectForInfo()) {
                            msg.arg1 = 1;
                        } else
                            msg.arg1 = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    statushandler.sendMessage(msg);
                }
            }).start();
        }
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initWIFI keeps, in a static field, the SSID that was current when the screen was
        // created.
        wifiManager = new MyWifiManager(this);
        initWIFI = wifiManager.getCurrentWifi().getSSID();
        Utils.log(1, TAG, "onCreate()..:" + getApplication().getPackageName());
    }

    Handler handler;

    public Handler getHandler() {
        return handler;
    }

    /***
     * 初始化控件和各种数据
     */
    public void init() throws Exception {
        Utils.log(1, TAG, "init()");
        // Native setup starts first but runs alongside the rest of init. Its result arrives later
        // as message -1 (failure) or -5 (start a refresh pass).
        new Thread(new JNIinit()).start();
        devicesData = new ArrayList<String>();
        // 绑定ui指定id和指定按钮功能
        addDeviceBtn = (RelativeLayout) this.findViewById(R.id.addDeviceBtn);
        addDeviceBtn.setOnClickListener(this);
        btn_adddev = (LinearLayout) this.findViewById(R.id.btn_adddev);
        btn_adddev.setOnClickListener(this);
        // 局域网设备搜索按钮
        netSearchBtn = (RelativeLayout) this.findViewById(R.id.netSearchBtn);
        netSearchBtn.setOnClickListener(this);
        // 系统设置按钮
        systemSetBtn = (ImageButton) this.findViewById(R.id.system_set_btn);
        systemSetBtn.setOnClickListener(this);

        //四画面实时播放
        fourframes= (ImageButton) this.findViewById(R.id.fourframes);
        fourframes.setOnClickListener(this);
        fourframes.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // 设置下拉刷新图标的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // Each pull starts two refresh passes, one here and one inside onHeaderRefresh.
        // onHeaderRefresh also schedules message -6 fifteen seconds later, which hides the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {


                swipeRefreshLayout.setRefreshing(true);// 显示下拉刷新图标
                new Thread(new updateRunable()).start();// 加载
                onHeaderRefresh(null);
            }

        });

        // The list is read from the database only once per process. If MainActivity already holds
        // one, it is reused as it is and not re-read.
        if (MainActivity.list == null) {
            MainActivity.list = new ArrayList<DeviceInfo>();
            MainActivity.list = Utils.dbhelper.GetAllDevices();//获取数据库中存储的所有设备 数据库查询
            Utils.log(1, TAG, "init do");
        }
        list = MainActivity.list; // the one list that every screen opened from here reads
        devicesListView = (SwipeMenuListView) this.findViewById(R.id.devicesListView);//设备列表
        // The adapter gets statushandler, so its own updates go through the same message codes.
        deviceAdapter = new DeviceAdapter2(this, list, devicesListView, statushandler);//创建设备相关的适配器
        devicesListView.setAdapter(deviceAdapter);

        // The three receivers stay registered until onDestroy unregisters them. Registration and
        // removal must stay paired, because unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mNetChangeEventReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 绑定P2P服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent bindIntent = new Intent(MainActivity2.this, DPS_Service.class);//显示intent 直接指定Service类的名称
                bindService(bindIntent, sconnection, BIND_AUTO_CREATE);
            }
        }).start();

        Utils.log(1, TAG, "notice " + "init()finish");
    }

    MyWifiManager wifiManager;
    boolean bool = true;

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(1, TAG, "onResume()");
        Utils.workDev = -1;
        // wifialert starts at 1, so Wi-Fi is switched on at most once. Whichever of this code or
        // updateRunable runs first lowers it to 0.
        if (wifialert >= 1) {
            wifialert--;
            wifiManager.openWifi();
        }
        // The scan runs under the devicesData lock so a running updateRunable cannot fill the same
        // list at the same time. The refresh pass started next scans again before marking AP mode.
        synchronized (devicesData) {
            wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "", false);
        }
        new Thread(new updateRunable()).start();
        // deviceAdapter is still null if init threw before creating it.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            deviceAdapter.notifyDataSetInvalidated();
        }
        Utils.log(1, TAG, "onResume()finish");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.log(1, TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(1, TAG, "onStop()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(1, TAG, "onPause()");

    }

    int wifialert = 1;
    /**
     * Set for two seconds after the first Back press. A second Back within that window goes to
     * Activity's default key handling.
     */
    private boolean isExit;

    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.btn_adddev:
                intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
                break;

            case R.id.addDeviceBtn:

                intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.netSearchBtn: // 扫描网络摄像机
                intent = new Intent(this, FindDeviceWifiActivity.class);
                startActivity(intent);
                break;
            case R.id.system_set_btn:
                intent = new Intent(this, SystemSetActivity.class);
                startActivity(intent);
                break;
            case R.id.fourframes://四画面实时播放
                intent=new Intent(this, FourFramesActivity.class);
                startActivity(intent);
                break;


            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key, and the first Back press, return false. Only the second Back press
        // returns whatever super reports.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
                // The Timer clears isExit after 2000 ms on its own thread, not on the main thread.
                Timer tExit = new Timer();
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                b = super.onKeyDown(keyCode, event);
            }
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        // Order matters. Device threads are told to stop first, then the native core is
        // deinitialized, the receivers removed and the database closed. Setting bool to false ends
        // the timer loop, and System.exit(0) then ends the whole process.
        Utils.log(1, TAG, "onDestroy()");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setThreadInterrupt();
        }
        NetCore.NMDeInit();

        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mScreenEventReceiver);
        unregisterReceiver(mNetChangeEventReceiver);
        Utils.dbhelper.closeDatabase();
        bool = false;
        super.onDestroy();
        System.exit(0);// 关闭虚拟机
    }

    /**
     * 获取更新状态的
     */
    Handler statushandler = new Handler() {
        // Every message first refreshes the adapter, then acts on its code. -6 ends
        // pull-to-refresh, 2 and -2 only refresh, 2434 calls deviceAdapter.getBitmap, 0 is the
        // update-check result, 1 is the download result, -5 starts a refresh pass, and -1 reports
        // native setup failure and closes the screen. Exceptions are logged here instead of
        // reaching the main looper.
        public void handleMessage(android.os.Message msg) {
            try {
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();// 更新设备状态并刷新UI
                }
                switch (msg.what) {

                    case -6:
                        swipeRefreshLayout.setRefreshing(false);
                        deviceAdapter.notifyDataSetChanged();// 更新设备状态并刷新UI
                        break;
                    case 2:
                    case -2:
                        deviceAdapter.notifyDataSetChanged();// 更新设备状态并刷新UI
                        break;
                    case 2434:
                        deviceAdapter.getBitmap();
                        break;
                    // The dialog shows only when connectForInfo succeeded (arg1 is 1) and
                    // versionIsOld also returns true.
                    case 0:
                        try {
                            if (msg.arg1 == 1)
                                if (updateapk.versionIsOld())
                                    updateapk.showdialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // UpDateApk was given this handler. An arg1 of 1 installs the downloaded
                    // package, and any other value shows the failure toast.
                    case 1:
                        if (msg.arg1 == 1)
                            updateapk.installApk();
                        else
                            Toast.makeText(MainActivity2.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case -5:
                        new Thread(new updateRunable()).start();
                        break;
                    case -1:
                        Toast.makeText(MainActivity2.this, "網絡初始化失败", Toast.LENGTH_SHORT).show();
                        finish();
                        break;

                    default:
                        break;
                }
            }catch(Exception e){
                Utils.log(4, TAG, " "+e.getMessage());
            }
        }

        ;
    };

    /**
     * The whole pass holds the devicesData lock, so passes from onResume, pull-to-refresh and
     * message -5 run one after another. The per-device threads it starts run outside that lock.
     * Example: with 3 devices and a scan that contains only the second device's ID, three
     * MyRunable threads start and only list.get(1).isapmode becomes true.
     */
    class updateRunable implements Runnable {
        @Override
        public void run() {
            Utils.log(1, TAG, "thread_updatelist is start");

            if (wifialert >= 1) {
                wifialert--;
                wifiManager.openWifi();
            }

            synchronized (devicesData) {
            wifiManager.getWifiList(devicesData, Utils.IPCWIFISYNTAX, Utils.WIFIHEAD, "", false);
            for (int i = 0; i < list.size(); i++) {

                // The thread is started before isapmode is set, so it may run before or after the
                // AP flag changes for its device.
                Runnable run = new MyRunable(i, list);
                new Thread(run).start();
                if (devicesData.contains(list.get(i).getDeviceId()))
                    list.get(i).isapmode = true;
                else
                    list.get(i).isapmode = false;
                Utils.log(1, TAG, "th" + i + " is start");
            }
            }
            Utils.log(1, TAG, "thread_updatelist is over");
        }
    }

    /**
     * Points the device's callbacks at statushandler, then starts a heartbeat when the status is 3
     * or 4, and otherwise sends command 1.
     */
    class MyRunable implements Runnable {
        int index;
        DeviceInfo ondoIpc;
        ArrayList<DeviceInfo> list;

        /**
         * The device is taken from the list at construction, so the thread keeps working on that
         * object even if the list changes later.
         */
        public MyRunable(int i, ArrayList<DeviceInfo> l) {
            index = i;
            list = l;
            ondoIpc = list.get(i);
        }

        public void run() {
            try {
                ondoIpc.setHandlerActivity(statushandler);
                if (ondoIpc.getStatus() == 3 || ondoIpc.getStatus() == 4)
                    ondoIpc.startHeartThread();
                else
                    ondoIpc.setCmd(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. Only "homekey" stops every device's
     * heartbeat, and "recentapps" leads to no action.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // usually home key pressed
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).stopHeartThread();
                    }
                    Utils.log(1, TAG, "doHomeKey");
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // long press home key or activity switch
                }
            }
        }
    };

    /**
     * Screen off stops every heartbeat the same way. A later onResume refresh pass starts
     * heartbeats again for devices whose status is 3 or 4.
     */
    private BroadcastReceiver mScreenEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).stopHeartThread();
                }
                Utils.log(1, TAG, "screen_off");
            }
        }
    };

    /**
     * Reads the Wi-Fi and mobile states. Only when neither is connected does it send command 2 to
     * every device. Wi-Fi down with mobile up, or Wi-Fi up, leaves the devices alone.
     */
    private BroadcastReceiver mNetChangeEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ConnectivityManager.CONNECTIVITY_ACTION
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiNetworkState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = telephonyManager.getPhoneType();

            NetworkInfo.State mobileNetworkState = NetworkInfo.State.DISCONNECTED;
            // A device with no phone radio skips the TYPE_MOBILE lookup and is treated as
            // mobile-disconnected.
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                mobileNetworkState = NetworkInfo.State.DISCONNECTED;
            else
                mobileNetworkState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .getState();

            if (wifiNetworkState != null && mobileNetworkState != null
                    && NetworkInfo.State.CONNECTED != wifiNetworkState
                    && NetworkInfo.State.CONNECTED == mobileNetworkState) {
            } else if (wifiNetworkState != null && mobileNetworkState != null
                    && NetworkInfo.State.CONNECTED != wifiNetworkState
                    && NetworkInfo.State.CONNECTED != mobileNetworkState) {
                // wifi和移动网络都断开
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCmd(2);
                }
            } else if (wifiNetworkState != null && NetworkInfo.State.CONNECTED == wifiNetworkState) {
            }
        }
    };
    static public String initWIFI;
    /**
     * While bool stays true, it posts an empty message (what 0) through getHandler every 10 s.
     * onDestroy sets bool to false, which ends the loop after its current sleep.
     */
    Thread timer = new Thread(new Runnable() {

        @Override
        public void run() {
            Utils.log(1, TAG, "timer is start");
            while (bool) {
                Message msg = Message.obtain();
                getHandler().sendMessage(msg);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * The native log level is 0 while NMInit runs and 5 afterwards. A result of -1 posts message
     * -1, which shows a toast and finishes the screen. Any other value posts -5, which starts the
     * first refresh pass.
     */
    class JNIinit implements Runnable {
        @Override
        public void run() {
            NetCore.NMlogLevel(0);
            init = NetCore.NMInit();
            NetCore.NMlogLevel(5);
            if (init == -1)
                statushandler.sendEmptyMessage(-1);
            else {
                statushandler.sendEmptyMessage(-5);
                Utils.log(1, TAG, "JNIinit" + "finish--" + init);
            }
        }
    }

    /**
     * 下拉刷新：更新设备列表，15秒后结束刷新图标
     */
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Starts a refresh pass, then posts message -6 after 15000 ms. The spinner therefore stays
        // up for 15 s no matter when the pass ends.
        new Thread(new updateRunable()).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * 15);//毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                statushandler.sendEmptyMessage(-6);
            }
        }).start();
    }

}
