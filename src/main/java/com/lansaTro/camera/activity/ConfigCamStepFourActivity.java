/*
 * Drives the final camera setup step. It puts the phone on the camera's own access-point Wi-Fi and
 * hands the Handler to the device object, then reacts to the status codes it reads back. On the
 * first admin status it sends the home Wi-Fi credentials, keeps rejoining the former network and
 * listens on UDP for the camera's announcement. Handler message codes form the state machine: 10
 * and 1 are countdown ticks, 2 retries the access-point join, -6 reads the status, -1 is the
 * timeout, and 94, 95 and 96 close a popup, finish with success and finish on the overall timeout.
 * Plain boolean fields are shared between the UI thread and the worker threads and end their
 * loops. onStart and onRestart rearm them, and onStop clears them.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.WifiBean;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.CollectionUtils;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.utils.WiFiUtil;
import com.lansaTro.camera.utils.WifiSupport;
import com.seldeto.api.NetCore;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigCamStepFourActivity extends Activity implements Serializable {
    private String TAG = ConfigCamStepFourActivity.class.getSimpleName();
    private TextView tv_notic, tv_tip;
    private ImageView iv_center, img_step, iv_left;
    private DeviceInfo ondoIpc;
    /**
     * Filled only by sortScaResult, which clears it and re-adds one WifiBean per distinctly named
     * scan result, in WifiBean's natural order.
     */
    List<WifiBean> realWifiList = new ArrayList<>();
    /**
     * Keeps the relogin loop alive. It is cleared when the receiver sees the phone connected to
     * formerwifi, by the overall timeout and by onStop.
     */
    boolean reloginsta = false;
    private ConfigInfro configInfro;
    /**
     * While true, message 96 finishes the activity. The second admin status report clears it, and
     * onStop clears it too, so a late 96 does nothing.
     */
    boolean chaoshi = true;
    /**
     * Gates message 2's retries of the access-point join. It is cleared by a timeout, by any
     * status report and by onStop.
     */
    Boolean isconnect = true;
    /**
     * Set false once the Wi-Fi credential thread has been started; onStart and onRestart set it
     * back to true.
     */
    Boolean isset = true;
    /**
     * Armed by onStart and onRestart. The first admin status report consumes it to send the home
     * Wi-Fi credentials. Later admin reports find it false and treat the camera as reachable
     * again, which is the success path.
     */
    boolean setThread = false;
    /**
     * Loop flag of timeRunnable. The -6 handler and onStop clear it.
     */
    boolean tocon = false;
    /**
     * Countdown length in ticks. Each tick is rescheduled 1200 ms later, so 60 ticks take about 72
     * s, which matches the 96 timeout posted at num * 1200 = 72000 ms.
     */
    int num = 60;
    /**
     * Remaining ticks shown in tv_notic. The handler decrements it, and doNextAction and the
     * password dialog reset it to num.
     */
    int wait = num;
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper. All view updates below therefore run on the UI thread, even when a worker
     * thread posts the message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Timeout. arg1 99 comes from showPopupWindow and only clears the notice text. Any
                // other -1 ends the step: it succeeds if the UDP announcement arrived, and
                // otherwise shows the failure popup.
                case -1:// 连接超时
                    Utils.log(1, TAG, "==连接超时");
                    isconnect = false;
                    tv_notic.setText("");
                    if (msg.arg1!=99){
                        if (hasGotUDPBroadcast) {
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // The popup is stored in the alert field so message 94 can close it
                            // after 3 s. Closing it by any route relaunches step two with the same
                            // configInfro.
                            alert = Utils.showPopupWindow(ConfigCamStepFourActivity.this, getResources().getString(R
                                    .string.config_cam_four_step_notic_3));
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ConfigCamStepTwoActivity.launch(ConfigCamStepFourActivity.this,configInfro);
                                }
                            });
                            handler.sendEmptyMessageDelayed(94, 3000);
                            if (ondoIpc!=null){
                                ondoIpc.apWill = false;
                            }
                        }

                    }
                    break;
                // Reads the status the device object currently holds. Clearing isconnect stops the
                // access-point join retries, and clearing tocon ends timeRunnable's polling.
                case -6:  //---获取状态
                    Utils.log(1, TAG, "==连接成功---" + ondoIpc.getStatus());
                    isconnect = false;
                    tocon = false;
                    switch (ondoIpc.getStatus()) {
                        // Status 2 and status 4 both open the password dialog. The dialog's own
                        // flag keeps repeated reports from stacking dialogs.
                        case 2:
                            Utils.log(1, TAG, "==连接成功---密码错误error");
                            showPopupWindow();
                            break;
                        case 3:
                            Utils.log(1, TAG, "==连接成功---admin");
                            // First admin report after onStart. Three things are started here: the
                            // credential thread, the UDP listener on port 6000, and the relogin
                            // loop that pulls the phone back to formerwifi. The progress image
                            // moves to step 2.
                            if (setThread) {
                                new setThread().start();
                                new Thread(getUDPBroadcast).start();
                                setThread = false;
                                isset = false;
                                new Thread(relogin).start();
                                img_step.setImageResource(R.drawable.step2);
                                Utils.log(1, TAG, "==set wifi relogin---admin");
                            } else {
                                // Later admin report, normally after the UDP announcement
                                // triggered setCmd(1). It disarms the 96 timeout, ends the UDP
                                // loop flag and opens MainActivity after 2 s through message 95.
                                Utils.log(1, TAG, "==连接成功---第三灯");
                                img_step.setImageResource(R.drawable.step3);
                                chaoshi = false;
                                UDPBroadcast = false;
                                handler.sendEmptyMessageDelayed(95, 2000);
                            }
                            break;
                        case 4:
                            showPopupWindow();
                            break;
                        // Busy device: the phone is pointed back at formerwifi before leaving for
                        // MainActivity.
                        case 5:
                            Utils.log(1, TAG, "==连接成功---设备繁忙busy");
                            wificonnect(formerwifi);
                            Toast.makeText(ConfigCamStepFourActivity.this, R.string.main_busy_text, Toast
                                    .LENGTH_SHORT).show();
                            startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;
                //----------------------------Wi-Fi------------------------------------------------------
                case 648: // 设置wifi成功
                    Utils.log(1, TAG, "设置wifi成功" + msg.obj);
                    break;
                // Same countdown as case 10, but it reschedules code 1 instead of 10.
                // showPopupWindow removes only code 10, so it cannot stop a code 1 chain. Example:
                // with wait at 60, it shows 60, leaves 59 and posts the next tick 1200 ms later.
                // When wait reaches 0, the next tick posts -1.
                case 1:
                    if (wait >= 1) {
                        tv_notic.setText(getResources().getString(R.string
                                .config_cam_four_tip_time_to_success) + wait);
                        wait--;
                        android.os.Message msg1 = new android.os.Message();
                        msg1.what = 1;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        android.os.Message msg1 = new android.os.Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                // The sender supplies the remaining count in arg1 instead of using wait. Zero or a
                // negative value raises the timeout.
                case 5:
                    if (msg.arg1>0){
                        tv_notic.setText(getResources().getString(R.string
                                .config_cam_four_tip_time_to_success)+msg.arg1);
                    }else {
                        android.os.Message msg1 = new android.os.Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                // The countdown chain started by doNextAction and restarted by the password
                // dialog.
                case 10:
                    if (wait >= 1) {
                        tv_notic.setText(getResources().getString(R.string
                                .config_cam_four_tip_time_to_success) + wait);
                        wait--;
                        android.os.Message msg1 = new android.os.Message();
                        msg1.what = 10;
                        handler.sendMessageDelayed(msg1, 1200);
                    } else {
                        android.os.Message msg1 = new android.os.Message();
                        msg1.what = -1;
                        handler.sendMessage(msg1);
                    }
                    break;
                // Access-point join check, first posted 3 s after doAPSetWIFI. It repeats every 3
                // s until the phone reports the camera's SSID or isconnect is cleared.
                case 2: //设置wifi过程
                    if (isconnect) {
                        // The quoted form is compared because getSSID reports a readable SSID
                        // wrapped in double quotes. The unquoted form is what wificonnect and
                        // WifiSupport receive.
                        final String wifiname = "\"" + Utils.WIFIHEAD + configInfro.DeviceId + "\"";
                        String wifiid = Utils.WIFIHEAD + configInfro.DeviceId;
                        boolean atta = wifiUtil.mWifiManager.getConnectionInfo().getSSID().equals(wifiname);
                        if (!atta) {

                            wificonnect(wifiid);
                            android.os.Message msg1 = new android.os.Message();
                            msg1.what = 2;
                            handler.sendMessageDelayed(msg1, 3000);
                            Utils.log(1, TAG, "==尝试连接wifi：" + wifiid);
                        } else {
                            // Once joined, no further 2 is posted. The device status reported
                            // through the handler takes over from here.
                            Utils.log(1, TAG, "==连接成功---" + ondoIpc.getStatus());
                        }
                    }
                    break;
                // Closes the failure popup stored by the -1 branch. That dismissal then relaunches
                // step two.
                case 94:
                    if (alert!=null){
                        alert.dismiss();
                    }
                    break;

                // Overall limit posted by doAPSetWIFI, 72 s after start with num at 60. It ends
                // the activity only if no success or onStop cleared chaoshi.
                case 96:
                    Utils.log(1, TAG, "==超时96:" + chaoshi);
                    if (chaoshi) {
                        isconnect = false;
                        reloginsta = false;
                        tocon = false;
                        finish();
                    }
                    break;
                // Success exit, posted 2 s after the second admin report.
                case 95:
                    startActivity(new Intent(ConfigCamStepFourActivity.this, MainActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private WifiBroadcastReceiver wifiReceiver;

    /**
     * Captured once in onCreate before the permission request. onRequestPermissionsResult reads
     * this earlier value, not the fresh grant.
     */
    private boolean mHasPermission;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] NEEDED_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
            .permission.ACCESS_FINE_LOCATION};

    /**
     * ConfigInfro goes into the intent as a Serializable extra under "configInfro", which
     * getConfigInfro reads back under the same key.
     */
    public static void launch(Context context,ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepFourActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. configInfro must be loaded before findViews, initDeviceInfo and
        // doNextAction read it, and it must come from the intent: findViews dereferences it
        // directly. wifiUtil must exist before the first message 2 reads wifiUtil.mWifiManager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_four);
        getConfigInfro();
        findViews();
        setListeners();
        mHasPermission = checkPermission();
        requestPermission();
        initDeviceInfo();
        initformerwifi();

        startConnectAnimation();
        wifiUtil = new WiFiUtil(this);
        wifiUtil.startScan();
        doNextAction();
        //创建wifi监听器
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //监听wifi是打开还是关闭的状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //监听wifi连接状态广播,是否连接了一个有效路由
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); //监听wifi列表变化（开启一个热点或者关闭一个热点）
        registerReceiver(wifiReceiver, filter); //注册监听

    }

    @Override
    protected void onStop() {
        // Clears every loop flag so the relogin, UDP and polling loops end. Closing the socket is
        // what actually unblocks a pending receive(), because the UDP loop only rechecks its flag
        // after a datagram or an exception.
        super.onStop();
        isconnect = false;
        reloginsta = false;
        tocon = false;
        chaoshi = false;
        UDPBroadcast = false;
        if (udpServer != null) {
            udpServer.close();
        }
        Utils.log(1, TAG, "==onStop");
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rearms the flags that onStop cleared, so returning to the activity can repeat the
        // credential step on the next admin report.
        setThread = true;
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart also runs after onRestart, so these assignments are repeated with the same
        // values.
        setThread = true;
        chaoshi = true;
        isconnect = true;
        isset = true;
        Utils.log(1, TAG, "==onRestart");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the device's handler to this activity and asks it to connect again with command
        // 1. The next status report therefore reaches this screen.
        if (ondoIpc != null) {
            ondoIpc.setHandlerActivity(handler);
            ondoIpc.setCmd(1);
            Utils.log(1, TAG, "==sethandler"+ondoIpc.getDeviceId());
        }
        Utils.log(1, TAG, "==onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        // Drops every pending countdown tick, retry and 94, 95 or 96 message, so none of them
        // touch the finished activity.
        handler.removeCallbacksAndMessages(null);
        Utils.log(1, TAG, "==onDestroy");
    }

    private void getConfigInfro() {
        Serializable serializable = getIntent().getSerializableExtra("configInfro");
        if (serializable != null) {
            configInfro = (ConfigInfro) serializable;
            // formerwifi is the home network named in the setup data. relogin and the busy path
            // reconnect the phone to it.
            formerwifi = configInfro.wifiName;
            Utils.log(1, TAG, "getConfigInfro==initformerwifi:" + formerwifi);
        } else {
            Utils.log(4, TAG, "serializable is null");
        }
    }

    private void findViews() {
        tv_notic = (TextView) findViewById(R.id.tv_notic);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        img_step = (ImageView) findViewById(R.id.img_step);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // A null dv_type is mapped to the text "null" because a switch on a null String throws.
        // That value and any unrecognised type fall into the G7 picture.
        switch (configInfro.dv_type == null ? "null" : configInfro.dv_type) {
            case "K3A1":
                iv_left.setImageResource(R.drawable.ap_k3);
                break;
            case "G6A1":
                iv_left.setImageResource(R.drawable.ap_g6);
                break;
            case "G7A1":
                iv_left.setImageResource(R.drawable.ap_g7);
                break;
            default:
                iv_left.setImageResource(R.drawable.ap_g7);
                break;
        }
    }

    private void setListeners() {
    }

    /**
     * A negative position means the camera is not in MainActivity.list, so a fresh DeviceInfo is
     * built from the id with user "admin", an image name of id plus ".jpg" and -1. Any exception
     * on the list path, such as an out-of-range position, falls back to the same fresh object.
     */
    private void initDeviceInfo() {
        try {
            if (configInfro.position < 0) {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg",
                        "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;
                Utils.log(4, TAG, "==main list get <0:" + configInfro.DeviceId);
            } else {
                ondoIpc = MainActivity.list.get(configInfro.position);
                ondoIpc.setHandlerActivity(handler);
                Utils.log(1, TAG, "==main list get " + configInfro.DeviceId);
            }
        } catch (Exception e) {
            // If the fallback also fails, ondoIpc can stay null, and later handler cases that call
            // ondoIpc methods would throw on the UI thread.
            try {
                ondoIpc = new DeviceInfo(configInfro.DeviceId, "admin", configInfro.DeviceId + ".jpg",
                        "", -1, null);
                ondoIpc.setHandlerActivity(handler);
                ondoIpc.apWill = false;
                Utils.log(4, TAG, "==main list get error:" + configInfro.DeviceId);
            } catch (Exception ee) {
                Utils.log(4, TAG, " " + ee.toString());
                ee.printStackTrace();
            }
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    private void initformerwifi() {
    }

    private void startConnectAnimation() {
        iv_center.setBackgroundResource(R.drawable.img_connect);
        // The cast holds only while img_connect is an animation-list drawable. Any other
        // background type throws ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) iv_center.getBackground();
        frameAnimation.start();
    }

    /**
     * Starts the visible countdown on every path. Only Action_SetAP also starts the AP procedure.
     */
    private void doNextAction() {
        // wait is reset before the first tick so the countdown starts from num. The AP join
        // procedure runs only for Action_SetAP; every other action still gets the countdown and
        // its timeout.
        wait = num;
        android.os.Message msg1 = new android.os.Message();
        msg1.what = 10;
        handler.sendMessage(msg1);
        switch (configInfro.nextAction) {
            case ConfigInfro.Action_SetAP:
                doAPSetWIFI();
                break;
        }
    }

    private void doAPSetWIFI() {
        // The camera's access point is named WIFIHEAD followed by the device id. wificonnect
        // configures it as an open network if the phone has no saved entry for it.
        String wifiid = Utils.WIFIHEAD + configInfro.DeviceId;
        wificonnect(wifiid);
        isconnect = true;
        android.os.Message msg1 = new android.os.Message();
        msg1.what = 2;
        handler.sendMessageDelayed(msg1, 3000);
        // With num at 60, this posts the overall timeout 72000 ms from now.
        handler.sendEmptyMessageDelayed(96, num * 1200);
    }

    String psw = "";
    /**
     * Guards against opening a second dialog while one is shown. The button and the dismiss
     * listener both set it back to true.
     */
    boolean showPopupWindow = true;

    private void showPopupWindow() {
        Utils.log(1, TAG, "==showPopupWindow into");
        if (showPopupWindow) {
            showPopupWindow = false;
            ondoIpc.apWill = false;
            // Zeroing wait and removing pending 10 ticks halts the visible countdown while the
            // user types. The -1 with arg1 99 then only clears the notice text instead of failing
            // the step.
            wait = 0;
            handler.removeMessages(10);
            android.os.Message msg1 = new android.os.Message();
            msg1.what = -1;
            msg1.arg1 = 99;
            handler.sendMessage(msg1);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow5, null);
            final TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            final EditText et_password = (EditText) contentView.findViewById(R.id.et_password);
            final EditText deviceName_text = (EditText) contentView.findViewById(R.id.deviceName_text);
            final EditText deviceId_text = (EditText) contentView.findViewById(R.id.deviceId_text);
            Button button = (Button) contentView.findViewById(R.id.button);
            // 显示窗口
            AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.mydialog);
            final AlertDialog alert = builder.create();
            alert.show();
            alert.setContentView(contentView);
            Window window = alert.getWindow();
            window.setGravity(Gravity.CENTER); //窗口显示的位置
            // Clearing this flag lets the EditText fields in the dialog bring up the soft
            // keyboard.
            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setWindowAnimations(R.style.popwin_anim_style); //设置窗口弹出动画
            alert.setCanceledOnTouchOutside(false);

            tv_title.setText(R.string.config_cam_four_tip_pwd_error);
            deviceId_text.setText(ondoIpc.getDeviceId());
            deviceName_text.setText("".equals(ondoIpc.getDeviceName()) ? getResources().getString(R.string
                    .device_name_hit_text) : ondoIpc.getDeviceName());
            et_password.setText(ondoIpc.getDevicePass());
            button.setOnClickListener(new View.OnClickListener() { //确定
                @Override
                public void onClick(View v) {
                    Utils.log(1, TAG, "==修改密码");
                    // An empty password is rejected with a toast, and the dialog stays open.
                    if (et_password.getText().length() == 0) {
                        Toast.makeText(ConfigCamStepFourActivity.this, ConfigCamStepFourActivity.this.getResources()
                                        .getString(R.string.device_password_input_toast),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        psw = "" + et_password.getText();
                        // When the countdown has already stopped (wait below 1), a new 10 chain is
                        // started. Otherwise only wait is reset, so the running chain is extended
                        // without starting a second one.
                        if (wait < 1) {
                            wait = num;
                            android.os.Message msg1 = new android.os.Message();
                            msg1.what = 10;
                            handler.sendMessage(msg1);
                        } else {
                            wait = num;
                        }
                        // The new password goes into the device object first, so the insert or
                        // update below stores it.
                        ondoIpc.setDevicePass(psw);
                        try {
                            DBHelper dbHelper = new DBHelper(ConfigCamStepFourActivity.this);
                            dbHelper.openDatabase();
                            // Keyed by device id: an unknown id is inserted with "0" and the
                            // device type, and a known id has its password and name updated.
                            // Database errors are only logged, and the dialog still closes.
                            if (!dbHelper.DeviceIsFind(ondoIpc.getDeviceId())) {
                                dbHelper.DeviceInsert("0", ondoIpc.getDeviceId(), ondoIpc.getDevicePass(),
                                        ondoIpc.getDeviceName(), ondoIpc.getDeviceIdType());
                            } else {
                                dbHelper.DeviceUpdate(ondoIpc.getDeviceId(), ondoIpc.getDevicePass(),
                                        ondoIpc.getDeviceName());
                            }
                            dbHelper.closeDatabase();
                        } catch (Exception e) {
                            Utils.log(4, TAG, " " + e.toString());
                            for (int i = 0; i < e.getStackTrace().length; i++) {
                                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                            }
                            e.printStackTrace();
                        }
                        // Asks the device to reconnect with the new password. Closing the dialog
                        // fires the dismiss listener, which repeats setCmd(1), so this path sends
                        // the command twice.
                        ondoIpc.setCmd(1);
                        showPopupWindow = true;
                        alert.dismiss();
                    }
                }
            });
            // Covers every way the dialog closes, so a new status 2 or 4 report can open it again.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showPopupWindow = true;
                    ondoIpc.setCmd(1);
                }
            });
            Utils.log(1, TAG, "==showPopupWindow out");
        }
    }

    //-------------------------------wifi-----------------------------------------
    class setThread extends Thread {

        @Override
        public void run() {
            // Runs on its own thread, started by the first admin status report, and sends the home
            // network's credentials as NetCore command 648 on the device's session index.
            int index = ondoIpc.getIndex();
            // Encryption type: 3 unless the setup data gives something other than -1. An empty
            // password then forces type 1. Example: wifiencrypt -1 with password "abc" gives 3;
            // any wifiencrypt with password "" gives 1.
            int encrypt_wifi = 3;
            String WifiPwd = configInfro.wifiPassWord;
            String WifiName = configInfro.wifiName;
            if (configInfro.wifiencrypt != -1) {
                encrypt_wifi = configInfro.wifiencrypt;
            }
            if ("".equals(WifiPwd)) {
                encrypt_wifi = 1;//要是没设密码，传密码之前先改下加密类型
            }
            // The command body is built twice with the same arguments; the second copy only
            // supplies the length argument.
            int ret = NetCore.NMSendCmd(index, 648, Commond.SET_WIFI_CMD_BODY(encrypt_wifi, WifiName,
                            WifiPwd, ondoIpc.getDeviceType()), Commond.SET_WIFI_CMD_BODY(encrypt_wifi, WifiName, WifiPwd,
                            ondoIpc.getDeviceType())
                            .length());
            Utils.log(1, TAG, "send SET_WIFI_CMD:" + WifiName + "===" + encrypt_wifi);

            // A negative result tears down the session at that index. Nothing is retried from
            // here.
            if (ret < 0) {
                NetCore.NMDisConnect(index);
                Utils.log(1, TAG, "send wifi set fail");

            }
        }

    }

    /**
     * If the device is already at status 3 or 4, it starts the heartbeat; otherwise it asks it to
     * connect with command 1. Any exception is swallowed.
     */
    class connThread extends Thread {
        @Override
        public void run() {
            try {
                ondoIpc.setHandlerActivity(handler);
                if (ondoIpc.getStatus() == 3
                        || ondoIpc.getStatus() == 4) {
                    ondoIpc.startHeartThread();
                } else {
                    ondoIpc.setCmd(1);
                }
            } catch (Exception e) {

            }
        }
    }

    String formerwifi;
    /**
     * The SSID most recently passed to wificonnect, for logging.
     */
    String deswifi;

    /**
     * Only one event changes state here: a CONNECTED network whose extra info contains formerwifi,
     * which stops the relogin loop. All other events are only logged.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra falls back to 0, which is WIFI_STATE_DISABLING, so such an
                // intent is logged as disabling.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        Utils.log(1, TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Utils.log(1, TAG, "已经关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Utils.log(1, TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Utils.log(1, TAG, "已经打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Utils.log(1, TAG, "未知状态");
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {// 网络状态改变了
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Utils.log(1, TAG, "--NetworkInfo--" + networkInfo.toString());
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    Utils.log(1, TAG, "wifi没连接上:" + networkInfo.toString());
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    try {
                        Utils.log(1, TAG, "wifi连接上了XXXXX:" + networkInfo.toString());
                        Utils.log(1, TAG, "wifi连接上了:" + networkInfo.getExtraInfo());//WIFI名字
                        if (networkInfo.getExtraInfo() != null) {
                            // contains is used because the extra info holds the SSID in quotes. A
                            // null formerwifi makes contains throw, and the catch below logs it.
                            if (networkInfo.getExtraInfo().contains(formerwifi)) {
                                reloginsta = false;
                                Utils.log(1, TAG, "wifi连接上了formerwifi");
                            }
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    Utils.log(1, TAG, "wifi正在连接:" + networkInfo.toString());
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                Utils.log(1, TAG, "网络列表变化了");
            }
        }
    }

    public void wificonnect(String wifiname) {
        // Reuses the phone's saved configuration for this SSID if one exists. Otherwise it builds
        // a passwordless configuration, so an unsaved network is always tried as open.
        WifiConfiguration tempConfig = WifiSupport.isExsits(wifiname, this);
        if (tempConfig == null) {
            WifiConfiguration exsits = WifiSupport.createWifiConfig(wifiname, null, WifiSupport.WifiCipherType
                    .WIFICIPHER_NOPASS);
            WifiSupport.addNetWork(exsits, this);
        } else {
            WifiSupport.addNetWork(tempConfig, this);
        }
        deswifi = wifiname;
        Utils.log(1, TAG, "=wificonnect:" + deswifi);
    }

    /**
     * Mirrors wificonnect, building an open configuration when no saved one exists and handing it
     * to WifiSupport.removeNetWork.
     */
    public void removeNetWork(String wifiname) {
        WifiConfiguration tempConfig = WifiSupport.isExsits(wifiname, this);
        if (tempConfig == null) {
            WifiConfiguration exsits = WifiSupport.createWifiConfig(wifiname, null, WifiSupport.WifiCipherType
                    .WIFICIPHER_NOPASS);
            WifiSupport.removeNetWork(exsits, this);
        } else {
            WifiSupport.removeNetWork(tempConfig, this);
        }
    }

    /**
     * Returns false at the first permission not granted, and true only when both location
     * permissions are held.
     */
    private boolean checkPermission() {
        boolean hasPermission = false;
        for (String permissionStr : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permissionStr) != PackageManager
                    .PERMISSION_GRANTED) {
                return hasPermission;
            }
        }
        hasPermission = true;
        return hasPermission;
    }

    /**
     * Called unconditionally from onCreate. The answer arrives in onRequestPermissionsResult with
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Sets reloginsta itself when it starts, so clearing the flag before the thread runs has no
     * effect. The first reconnect happens only after the initial 3 s sleep.
     */
    Runnable relogin = new Runnable() {
        @Override
        public void run() {
            reloginsta = true;
            while (reloginsta) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Repeats every 3 s until the receiver, the 96 timeout or onStop clears
                // reloginsta.
                wificonnect(formerwifi);
            }
        }
    };

    /**
     * Matches the whole capabilities string exactly: "WEP" gives 3, "WPA-PSK" or "WPA2-PSK" gives
     * 1. null and every other string, including longer ones that merely contain these words, give
     * 0.
     */
    private int getKeyMgmtType(String capabilities) {
        int keyMgmtType;
        if (capabilities == null)
            keyMgmtType = 0;
        else if ("WEP".equals(capabilities))
            keyMgmtType = 3;
        else if ("WPA-PSK".equals(capabilities))
            keyMgmtType = 1;
        else if ("WPA2-PSK".equals(capabilities))
            keyMgmtType = 1;
        else
            keyMgmtType = 0;
        return keyMgmtType;
    }

    // ------------------------wifi-----------------------
    int wifialert = 1;

    public void scanIPC() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.startScan();
        // wifialert starts at 1, so only the first call may switch Wi-Fi on. A scan is requested
        // on every call.
        if (wifialert >= 1) {
            wifialert--;
            if (!wm.isWifiEnabled()) {
                wm.setWifiEnabled(true);
            }
        }
    }

    public void sortScaResult() {
        // Duplicate SSIDs are removed before building the list. Each entry gets the fixed "未连接"
        // state label and a level mapped by WifiSupport.getLevel.
        List<ScanResult> result = WifiSupport.noSameName(WifiSupport.getWifiScanResult(this));
        realWifiList.clear();
        if (!CollectionUtils.isNullOrEmpty(result)) {
            for (int i = 0; i < result.size(); i++) {
                WifiBean wifibean = new WifiBean();
                wifibean.setWifiName(result.get(i).SSID);
                wifibean.setState("未连接");
                wifibean.setCapabilities(result.get(i).capabilities);
                wifibean.setLevel(WifiSupport.getLevel(result.get(i).level) + "");
                realWifiList.add(wifibean);
                // Sorting after each add gives the same final order as one sort after the loop.
                Collections.sort(realWifiList); // 将扫描出来的wifi排序
            }
        }
    }

    private WiFiUtil wifiUtil;

    /**
     * The list is built only if every requested permission was granted now, Wi-Fi is on, and the
     * permissions were already held when onCreate checked them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean hasAllPermission = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermission = false;
                    break;
                }
            }
            if (hasAllPermission) {
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {
                    sortScaResult();
                } else {
                    Toast.makeText(this, "WIFI处于关闭状态或权限获取失败1111", Toast
                            .LENGTH_SHORT).show();
                }
            } else {
                mHasPermission = false;
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //------------------------------广播----解设备发过来的广播---------------------------------------------
    AlertDialog  alert;
    /**
     * Loop flag of the UDP listener. It is cleared by a matching datagram, by the second admin
     * status report and by onStop.
     */
    boolean UDPBroadcast = false;
    /**
     * Published by the listener thread so onStop, on the UI thread, can close the socket and end a
     * blocked receive().
     */
    volatile DatagramSocket udpServer;
    /**
     * Set once the camera's announcement arrives. The -1 timeout then treats the step as
     * successful instead of showing the failure popup.
     */
    boolean hasGotUDPBroadcast = false;
    /**
     * Waits on UDP port 6000 for the camera's announcement on the home network. receive() blocks,
     * so clearing UDPBroadcast takes effect only after the next datagram, or when onStop closes
     * the socket. Datagrams longer than 1024 bytes are cut short.
     */
    Runnable getUDPBroadcast = new Runnable() {

        @Override
        public void run() {
            // Kept local so the finally block closes the socket this run opened, whatever
            // udpServer holds.
            DatagramSocket server = null;

            byte[] buffer = new byte[1024];
            int udp_port = 6000;

            try {
                server = new DatagramSocket(udp_port);
                udpServer = server;
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                UDPBroadcast = true;
                // After onStop closes the socket, receive() throws. The exception is logged below,
                // and isClosed then ends the loop.
                while (UDPBroadcast && !server.isClosed()) {
                    try {
                        server.receive(packet);
                        // Only the received length is decoded, so leftover bytes from a longer
                        // earlier datagram in the reused buffer are ignored.
                        String receiverMsg = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        Utils.log(1, TAG, "address : " + packet.getAddress() + ", port : " + packet
                                .getPort() + ", content : " + receiverMsg);
                        // A datagram counts only if its text contains the device id. setCmd(1)
                        // then reconnects, and since setThread is already consumed, the next admin
                        // report takes the success path.
                        if (receiverMsg.contains(ondoIpc.getDeviceId())) {
                            UDPBroadcast = false;
                            hasGotUDPBroadcast = true;
                            ondoIpc.setCmd(1);
                        }
                    } catch (Exception e) {
                        // A bad datagram or a decode error is logged and listening continues.
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }// end try
                }// end while
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including when the constructor fails to bind port 6000, in
                // which case server is still null.
                if (server != null) {
                    server.close();
                    Utils.log(1, TAG, "==server.close()");
                }
            }

        }

    };
    /**
     * Polls the device once a second for up to num + 1 iterations (i from 60 down to 0), checking
     * status on every fifth one.
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Resets the shared countdown value as well, so a running 10 chain restarts from num.
            wait = num;
            int i = num;
            tocon = true;
            while (i >= 0 && tocon) {
                try {
                    ondoIpc.setHandlerActivity(handler);
                    // every 5 seconds check the state and resend the connect command
                    if ((i % 5 == 0)) {
                        // Checks run at i = 60, 55, ... 0, so roughly every 5 s. Status 3 or 4
                        // starts the heartbeat, posts -6 and leaves the loop.
                        if (ondoIpc.getStatus() == 3
                                || ondoIpc.getStatus() == 4) {
                            ondoIpc.startHeartThread();
                            android.os.Message msg = new android.os.Message();
                            msg.what = -6;
                            handler.sendMessage(msg);
                            break;
                        } else {
                            // Not connected yet, so the connect command is resent and polling
                            // continues until i drops below 0 or tocon is cleared.
                            ondoIpc.setCmd(1);
                            Utils.log(1, TAG, "----send CONNECT Command");
                        }
                    }
                    i--;
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }
    };

}
