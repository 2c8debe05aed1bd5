/*
 * Drives one step of a camera setup flow: it reads a ConfigInfro from the launching intent, shows
 * the hotspot, QR or sound layout according to its support flags, and moves on to
 * ConfigCamStepFourActivity. On the hotspot path, a background runnable keeps asking the system to
 * join the open network named Utils.WIFIHEAD plus the device id. A registered broadcast receiver
 * watches connection changes and, once that network connects, posts message 98 to the main-thread
 * handler to open step four. If the join loop gives up, message 97 starts a second loop that
 * rejoins the SSID recorded at creation. The flags conToWifi, conToFormeWifi and goToFour are
 * shared by these threads, the receiver and the lifecycle callbacks.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.utils.WiFiUtil;
import com.lansaTro.camera.utils.WifiSupport;
import com.lansaTro.zxing.encode.EncodingHandler;

import java.io.Serializable;

public class ConfigCamStepThreeActivity extends Activity implements Serializable {
    private String TAG = "ConfigCamStepThreeActivity";

    private TextView tv_title;
    private TextView tv_notice_1;
    private TextView tv_notice_2;

    private RelativeLayout rl_sound;
    private RelativeLayout rl_qr;
    private RelativeLayout rl_ap;

    private LinearLayout ll_sound;
    private LinearLayout ll_qr;

    private ImageView img_qrcode;
    private ImageView scanqrcode_help;

    private LinearLayout ll_ap;
    private ImageView img_ap;
    private ImageView img_apanimation;
    private ImageView img_sound;

    private Button btn_next;
    private Button btn_next2;

    AnimationDrawable frameAnimation;

    private Bitmap bitmap;
    private ConfigInfro configInfro;

    private int mSystemVolume;
    private int mSetVolume;
    private boolean mIsReadFromFile;

    /**
     * Passed with the location permission request in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Both location permissions are requested on every onCreate and are the set that
     * checkPermission tests.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    /**
     * The extra key "configInfro" must match the one getConfigInfro reads, and the object travels
     * as a Serializable extra.
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        Intent intent = new Intent(context, ConfigCamStepThreeActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }


    /**
     * SSID that was current when the activity was created, before the join loop can switch
     * networks; connectFormeWifi tries to rejoin it after a failed hotspot attempt.
     */
    String formerwifi = "";

    private void initformerwifi() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        formerwifi = wifiMgr.getConnectionInfo().getSSID();
    }

    private WiFiUtil wifiUtil;

    private WifiBroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: configInfro must be read before showLayout dereferences it, and the views
        // must be bound before listeners are set or layouts toggled.
        setContentView(R.layout.activity_config_cam_step_three);
        getConfigInfro();
        findViews();
        setListeners();
        showLayout();
        requestPermission();
        // Recorded before any join attempt, so it still names the user's own network.
        initformerwifi();
        wifiUtil = new WiFiUtil(this);
        wifiUtil.openWifi();
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// wifi开关变化广播
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 网络连接变化
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// 扫描WiFi列表写好数据后的广播
        // Stays registered until onDestroy, so connection events still arrive while step four is
        // in front.
        registerReceiver(wifiReceiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resetting goToFour lets a later connection open step four again after the user comes
        // back, and stopping the animation restores btn_next2.
        conToWifi = false;
        goToFour = true;
        stopConnectAnimation();
        Utils.log(1, TAG, "==onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing both flags makes each running loop exit after its current 5-second sleep.
        conToWifi = false;
        conToFormeWifi = false;
        stopConnectAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiReceiver);//注销广播
        // Drops any queued 98, 99 or 97 message so none runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getConfigInfro() {
        // The launching intent is expected to carry this extra; showLayout reads configInfro right
        // after this returns.
        Serializable serializable = getIntent().getSerializableExtra("configInfro");
        if (serializable != null) {
            configInfro = (ConfigInfro) serializable;
        } else {
            Utils.log(4, TAG, "==serializable is null");

        }
    }

    private void findViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_notice_1 = (TextView) findViewById(R.id.tv_notice_1);
        tv_notice_2 = (TextView) findViewById(R.id.tv_notice_2);

        rl_sound = (RelativeLayout) findViewById(R.id.rl_sound);
        rl_qr = (RelativeLayout) findViewById(R.id.rl_qr);
        rl_ap = (RelativeLayout) findViewById(R.id.rl_ap);

        ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        ll_qr = (LinearLayout) findViewById(R.id.ll_qr);
        ll_ap = (LinearLayout) findViewById(R.id.ll_ap);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next2 = (Button) findViewById(R.id.btn_next2);

        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        scanqrcode_help = (ImageView) findViewById(R.id.scanqrcode_help);
        // The help animation starts as soon as views are bound; this local frameAnimation shadows
        // the field used for the hotspot animation.
        scanqrcode_help.setBackgroundResource(R.drawable.qrcode_help);
        AnimationDrawable frameAnimation = (AnimationDrawable) scanqrcode_help
                .getBackground();
        frameAnimation.start();

        img_ap = (ImageView) findViewById(R.id.img_ap);

        img_apanimation = (ImageView) findViewById(R.id.img_apanimation);
        img_sound = (ImageView) findViewById(R.id.img_sound);
    }

    private void setListeners() {
        ll_ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from the QR layout to the hotspot layout; ll_ap is only shown when
                // isSupportAP is set.
                showAp();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action_UpdateDiviceState marks the hotspot path for step four; doAPSetWIFI uses Action_SetAP.
                configInfro.nextAction = ConfigInfro.Action_UpdateDiviceState;
                ConfigCamStepFourActivity.launch(ConfigCamStepThreeActivity.this, configInfro);
            }
        });
        img_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contains rather than equals, because WifiInfo.getSSID usually wraps the name in
                // double quotes.
                String wifi = Utils.WIFIHEAD + configInfro.DeviceId;
                if (wifiUtil.getInfo().getSSID().contains(wifi)) {
                    // Already on the device network, so any running join loop is stopped and step
                    // four opens at once.
                    conToWifi = false;
                    handler.sendEmptyMessage(98);
                    Utils.log(1, TAG, "=click=send 98 (to four activity)");
                } else {
                    Utils.log(1, TAG, "=click=send 96 (to connectWifi):" + wifiUtil.getInfo().getSSID());
                    handler.sendEmptyMessage(96);
                    // Each click starts another thread; all loops share conToWifi, so clearing it
                    // stops every one of them.
                    new Thread(connectWifi).start();
                }
            }
        });
    }


    //开始
    private void startConnectAnimation() {
        img_ap.setVisibility(View.GONE);
        // Hiding btn_next2 keeps the user from starting another attempt while the animation runs.
        btn_next2.setVisibility(View.GONE);
        img_apanimation.setVisibility(View.VISIBLE);
        img_apanimation.setBackgroundResource(R.drawable.img_apset);
        frameAnimation = (AnimationDrawable) img_apanimation.getBackground();
        frameAnimation.start();
        Utils.log(1, TAG, "===startConnectAnimation");
    }

    //关闭
    private void stopConnectAnimation() {
        img_ap.setVisibility(View.VISIBLE);
        btn_next2.setVisibility(View.VISIBLE);
        img_apanimation.setVisibility(View.GONE);
        // The background is set again so the cast below always finds the animation drawable, even
        // when start was never called.
        img_apanimation.setBackgroundResource(R.drawable.img_apset);
        frameAnimation = (AnimationDrawable) img_apanimation.getBackground();
        frameAnimation.stop();
        Utils.log(1, TAG, "===stopConnectAnimation");
    }

    private void showLayout() {
        // Hotspot wins over sound, and sound over QR; only the QR path builds a code, and with no
        // flag set the layout is left as inflated.
        if (configInfro.isSupportAP) {
            showAp();
        } else if (configInfro.isSupportSound) {
            showSound();
        } else if (configInfro.isSupportQR) {
            makeQRcode();
            showQR();
        }
    }

    private void showSound() {
    }

    private void showQR() {
        rl_sound.setVisibility(View.GONE);
        // The QR page is shown, and the links below offer only the other modes the device
        // supports; ll_qr is hidden because it is the current mode.
        rl_qr.setVisibility(View.VISIBLE);
        rl_ap.setVisibility(View.GONE);

        if (configInfro.isSupportSound) {
            ll_sound.setVisibility(View.VISIBLE);
        } else {
            ll_sound.setVisibility(View.GONE);
        }

        ll_qr.setVisibility(View.GONE);

        if (configInfro.isSupportAP) {
            ll_ap.setVisibility(View.VISIBLE);
        } else {
            ll_ap.setVisibility(View.GONE);
        }
        btn_next.setVisibility(View.VISIBLE);


    }

    private void showAp() {
        rl_sound.setVisibility(View.GONE);
        rl_qr.setVisibility(View.GONE);
        rl_ap.setVisibility(View.VISIBLE);

        if (configInfro.isSupportSound) {
            ll_sound.setVisibility(View.VISIBLE);
        } else {
            ll_sound.setVisibility(View.GONE);
        }

        if (configInfro.isSupportQR) {
            ll_qr.setVisibility(View.VISIBLE);
        } else {
            ll_qr.setVisibility(View.GONE);
        }

        ll_ap.setVisibility(View.GONE);
        tv_title.setText(getResources().getText(R.string.config_cam_three_step_notic_9));
        // INVISIBLE keeps the button's space; on this page step four is reached through btn_next2
        // and message 98.
        btn_next.setVisibility(View.INVISIBLE);
    }

    private void makeQRcode() {
        final String wifiPwd = "" + configInfro.wifiPassWord;
        final String wifiName = "" + configInfro.wifiName;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 3 when a password is present, 1 when it is empty.
                int encrypt_wifi = 3;
                try {
                    char TypeLength;
                    if ("".equals(wifiPwd)) {
                        encrypt_wifi = 1;
                    }

                    // Each field is preceded by a char whose code is its length, and lengths are
                    // byte counts in the default charset. Example with name "abc" and an empty
                    // password: ";" + (char)1 + "1" + ";" + (char)3 + "abc" + ";" + (char)0.
                    TypeLength = (char) ("" + encrypt_wifi).length();
                    char WifiNameLength = (char) wifiName.getBytes().length;
                    char WifiPwdLength = (char) wifiPwd.getBytes().length;

                    String in;
                    if (wifiPwd != null) {
                        in = ";" + TypeLength + encrypt_wifi + ";"
                                + WifiNameLength + wifiName + ";" + WifiPwdLength
                                + wifiPwd;
                    } else {
                        in = ";" + TypeLength + encrypt_wifi + ";"
                                + WifiNameLength + wifiName + ";";
                    }
                    WindowManager wm = (WindowManager) ConfigCamStepThreeActivity.this
                            .getSystemService(Context.WINDOW_SERVICE);
                    // 获取屏幕的宽
                    int width = wm.getDefaultDisplay().getWidth();
                    width = width * 5 / 5;
                    try {
                        // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（屏幕宽度）
                        bitmap = EncodingHandler.createQRCode(in, width);
                        // bitmap is written on this worker thread before message 99, so the main
                        // thread reads the finished image when it handles that message.
                        handler.sendEmptyMessage(99);
                    } catch (Exception e) {
                        Utils.log(4, TAG, "二维码生成错误：" + e.toString());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Utils.log(4, TAG, "setqrcode()：" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void doAPSetWIFI() {
        configInfro.nextAction = ConfigInfro.Action_SetAP;
        ConfigCamStepFourActivity.launch(this, configInfro);
    }

    /**
     * Created while the activity is constructed on the main thread, so every case runs there and
     * may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 98:
                    try {
                        // Both btn_next2 and the receiver can send 98; goToFour lets only the
                        // first open step four until onResume resets it.
                        if (goToFour) {
                            Utils.log(1, TAG, "=== go to ConfigCamStepFourActivity ");
                            goToFour = false;
                            // The hotspot path always tags step four with
                            // Action_UpdateDiviceState, the same tag btn_next uses.
                            configInfro.nextAction = ConfigInfro.Action_UpdateDiviceState;
                            ConfigCamStepFourActivity.launch(ConfigCamStepThreeActivity.this, configInfro);
                        }
                    } catch (Exception e) {
                        Utils.log(4, TAG, " " + e.toString());
                        for (int i = 0; i < e.getStackTrace().length; i++) {
                            Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                        }
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    img_qrcode.setImageBitmap(bitmap);
                    break;
                case 96:
                    startConnectAnimation();
                    break;
                // Sent when the hotspot loop gives up: the button comes back and the rejoin loop
                // starts.
                case 97:
                    stopConnectAnimation();
                    (new Thread(connectFormeWifi)).start();
                    break;
                case 94:
                    conToFormeWifi = false;
                    break;
                case 95:
                    if (!hasAP) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    boolean hasAP = false;
    /**
     * Guards against opening step four twice from one connection attempt.
     */
    boolean goToFour = true;

    /**
     * True only while an attempt runs; the receiver sends 98 only then, so joining the device
     * network at other times does not advance the flow.
     */
    boolean conToWifi = false;
    Runnable connectWifi = new Runnable() {

        @Override
        public void run() {
            conToWifi = true;
            int count = 0;
            while (conToWifi) {
                // count is tested before it grows: calls at counts 0 to 15 pass, giving 16
                // attempts about 80 seconds; at 16 the flag is cleared and 97 sent, yet one more
                // attempt and sleep run before the loop ends.
                if (count > 15) {
                    conToWifi = false;
                    handler.sendEmptyMessage(97);
                }
                count++;
                String wifi = Utils.WIFIHEAD + configInfro.DeviceId;
                wificonnect(wifi);
                Utils.log(1, TAG, "连接：" + wifi);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loop does not check the SSID itself; success is detected by the receiver,
                // which clears conToWifi.
                Utils.log(1, TAG, "ssid：" + wifiUtil.getInfo().getSSID());
            }
        }
    };


    boolean conToFormeWifi = false;
    Runnable connectFormeWifi = new Runnable() {

        @Override
        public void run() {
            conToFormeWifi = true;
            int count = 0;
            while (conToFormeWifi) {
                // Same pattern as the hotspot loop: five attempts pass, the sixth iteration sends
                // 94 and still makes one last attempt.
                if (count > 4) {
                    conToFormeWifi = false;
                    handler.sendEmptyMessage(94);
                }
                count++;
                // Uses the SSID exactly as initformerwifi stored it.
                String wifi = formerwifi;
                wificonnect(wifi);
                Utils.log(1, TAG, "Forme连接：" + wifi);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Utils.log(1, TAG, "Formessid：" + wifi);
            }
        }
    };


    /**
     * Only network-state changes affect the flow; Wi-Fi on/off and scan results are just logged.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        public WifiBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (state) {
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
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //这个监听wifi网络连接状态的变化
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Utils.log(1, TAG, "--NetworkInfo--" + info.toString());
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi没连接上
                    Utils.log(1, TAG, "wifi没连接上:" + info.toString());
                } else if (NetworkInfo.State.CONNECTED == info.getState()) {//wifi连接上了
                    Utils.log(1, TAG, "wifi连接上了XXXXX:" + info.toString());
                    Utils.log(1, TAG, "wifi连接上了:" + info.getExtraInfo());
                    String wifi = Utils.WIFIHEAD + configInfro.DeviceId;
                    String extra = info.getExtraInfo();
                    if (extra == null) {
                        // getExtraInfo can be null, so the current SSID from wifiUtil is matched
                        // instead.
                        extra = wifiUtil.getInfo().getSSID();
                    }
                    // Both must hold: the connected name contains the device network name and a
                    // join attempt is running.
                    if (extra.contains(wifi) && conToWifi) {
                        conToWifi = false;
                        handler.sendEmptyMessage(98);
                        Utils.log(1, TAG, "==send 98 (to four activity)");
                    }
                } else if (NetworkInfo.State.CONNECTING == info.getState()) {//wifi正在连接
                    Utils.log(1, TAG, "wifi正在连接:" + info.toString());
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                //监听网络列表的变化
                Utils.log(1, TAG, "网络列表变化了");
            }

        }


    }

    // 连接到指定的Wifi热点
    public void wificonnect(String wifiname) {
        // A saved configuration for this name is reused; otherwise an open, passwordless
        // configuration is built, so a network that needs a password cannot be joined this way.
        WifiConfiguration tempConfig = WifiSupport.isExsits(wifiname, this);
        if (tempConfig == null) {
            WifiConfiguration exsits;
            exsits = WifiSupport.createWifiConfig(wifiname, null,
                    WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
            WifiSupport.addNetWork(exsits, this);
            return;
        } else {
            WifiSupport.addNetWork(tempConfig, this);
        }
    }

    /**
     * 判断是否获得了所有必要的权限
     */
    private boolean checkPermission() {
        // Stops at the first permission not granted and returns false; true only when every listed
        // permission is granted.
        for (String permission : NEEDED_PERMISSIONS) {
            // 判断当前app是否已获得该权限
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请必要的权限
     */
    private void requestPermission() {
        // Requests the permissions without checking first, so the system is asked on every
        // onCreate.
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
}
