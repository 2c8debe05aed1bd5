/*
 * Collects the Wi-Fi name and password for the camera setup flow, stores them in a ConfigInfro
 * received from the previous step, and passes that object on to the third step. onCreate asks for
 * location permissions, reads the ConfigInfro extra, binds views and listeners, and registers a
 * receiver for Wi-Fi state, connection and scan broadcasts; onDestroy unregisters it. Each
 * onResume turns Wi-Fi on, prefills the SSID of the current connection and records its encryption
 * type in configInfro. Scan results and connection events rebuild and reorder realWifiList, which
 * is shared by sortScaResult, wifiListSet and the receiver, and move the connected network to the
 * front.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.WifiListAdapter;
import com.lansaTro.camera.db.WifiBean;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.CollectionUtils;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.utils.WifiSupport;
import com.lansaTro.camera.view.CommonPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigCamStepTwoActivity extends Activity {
    private static String TAG = "ConfigCamStepTwoActivity";
    /**
     * Rebuilt from scratch by sortScaResult and reordered by wifiListSet. Both run from the
     * receiver and the permission callback, which arrive on the main thread, so no locking is
     * used.
     */
    private List<WifiBean> realWifiList = new ArrayList<WifiBean>();
    /**
     * WifiListAdapter对象
     */
    private WifiListAdapter adapter;
    /**
     * wifi列表控件
     */
    private RecyclerView recyWifiList;
    /**
     * 连接Wifi弹出框对象
     */
    private CommonPopupWindow window;
    private CommonPopupWindow.LayoutGravity layoutGravity;
    /**
     * wifi管理器对象
     */
    private WifiManager wifiMgr;
    private EditText wifiName_text;
    private EditText wifiPwd_text;
    private TextView tv_tip;
    private TextView tv_towifiset;
    private CheckBox pwdeye;
    private Button btn_next;
    /**
     * 配置信息
     */
    private ConfigInfro configInfro;
    /**
     * wifi广播接收对象
     */
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * 连接类型
     */
    private int connectType = 0;
    /**
     * 是否授权开启定位权限
     */
    private boolean mHasPermission;
    /**
     * Both location permissions are requested and checked as one group. Scan results are only
     * returned with location access, which is why initRecycler also requires mHasPermission.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Matched in onRequestPermissionsResult so that only this activity's own request updates
     * mHasPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    /************************wifi加密设置 ****************************/
    final int SECURITY_NONE = 0;
    /**
     * Local codes returned by getSecurity. getEncrypt maps NONE, WEP and PSK to wifiencrypt values
     * 1, 2 and 3, and leaves wifiencrypt unchanged for EAP.
     */
    final int SECURITY_WEP = 1;
    final int SECURITY_PSK = 2;
    final int SECURITY_EAP = 3;

    /**
     * 跳转到配置这一步
     */
    public static void launch(Context context, ConfigInfro configInfro) {
        // The ConfigInfro travels as a Serializable extra under the key "configInfro", and
        // getConfigInfro reads it back with that same key.
        Intent intent = new Intent(context, ConfigCamStepTwoActivity.class);
        intent.putExtra("configInfro", configInfro);
        context.startActivity(intent);
    }

    private void getConfigInfro() {
        // If the extra is absent, configInfro stays null and only a log line is written;
        // getEncrypt checks for null before writing to it.
        Serializable serializable = getIntent().getSerializableExtra("configInfro");
        if (serializable != null)
            configInfro = (ConfigInfro) serializable;
        else
            Utils.log(4, TAG, "==serializable is null");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_cam_step_two);
        // The request is asynchronous, so onCreate continues at once and the grant result arrives
        // later in onRequestPermissionsResult.
        requestPermission();
        getConfigInfro();
        findViews();
        // Must follow findViews, because every listener is attached to a view that findViews looks
        // up.
        setListeners();
        // 注册WIFI连接网络广播
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver stays registered until onDestroy, so broadcasts still update realWifiList
        // while the activity is paused.
        registerReceiver(wifiReceiver, mFilter);

    }

    /**
     * 初始化wifi列表
     */
    private void initRecycler() {
        // Reached only from onRequestPermissionsResult, after all permissions have been granted.
        if (WifiSupport.isOpenWifi(this) && mHasPermission) {
            //初始化wifiList并排序
            sortScaResult();
        } else {
            Utils.log(4, TAG, "WIFI处于关闭状态或权限获取失败22222");
        }
    }

    /**
     * adapter更新
     */
    private void adapterUpdate() {
        // Skips the refresh while adapter is null, so list updates can run before any adapter
        // exists.
        if (adapter != null)
            adapter.notifyDataSetChanged();//adapter更新
    }

    /**
     * 初始化自定义弹窗
     */
    private void initPopupWindow() {
        //自定义combopopwindow,连接需要的wifi
        window = new CommonPopupWindow(this, R.layout.popup_wifi_list, 800, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                getContentView();
            }

            @Override
            protected void initEvent() {

            }
        };
        layoutGravity = new CommonPopupWindow.LayoutGravity(129);
    }

    private void findViews() {
        wifiName_text = (EditText) findViewById(R.id.wifiName_text);
        wifiPwd_text = (EditText) findViewById(R.id.wifiPwd_text);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_towifiset = (TextView) findViewById(R.id.tv_towifiset);
        pwdeye = (CheckBox) findViewById(R.id.pwdeye);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListeners() {
        tv_towifiset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings. When the user returns, onResume runs again and
                // refreshes the prefilled network name.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        tv_towifiset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepted when the name is non-empty and the password is either empty or at least
                // 8 characters, with both within 80 characters once URI-encoded. For example,
                // "abc" fails checkWifiPWD and is short, so the short-password toast appears; an
                // empty name with an empty password is not short, so the other toast appears.
                String name = wifiName_text.getText().toString();
                String pwd_if = wifiPwd_text.getText().toString();
                if (checkWifiName(name) && checkWifiPWD(pwd_if)) {
                    configInfro.wifiName = name;
                    configInfro.wifiPassWord = pwd_if;
                    configInfro.isSupportAP = checkisApMode();//用于判断是不是AP配置
                    configInfro.isSupportAP = true;
                    // Passes on the same configInfro object, now holding the name, the password
                    // and the encryption code that getEncrypt recorded in onResume.
                    ConfigCamStepThreeActivity.launch(ConfigCamStepTwoActivity.this, configInfro);
                } else {
                    //提示密码不对
                    if (checkWifiPWDIsShort(pwd_if)) {
                        showToastPassWordShort();
                    } else {
                        showToasPassWordillegal();
                    }
                }
            }
        });
        pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wifiPwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    wifiPwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // If the box was unchecked, checking it here runs the listener above, so the password
        // field starts out unmasked.
        pwdeye.setChecked(true);
    }

    private void initWifiManagerAndSetWifi() {
        wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on. The WIFI_STATE_CHANGED broadcast that follows reaches the receiver,
        // which rescans once the state is ENABLED.
        wifiMgr.setWifiEnabled(true);
        //wifi 名/ID,加"" 分开的
        String ssid = wifiMgr.getConnectionInfo().getSSID();
        getEncrypt(wifiMgr);
        //设置wifiName
        if (!ssid.equals("<unknown ssid>") && ssid.length() > 3) {
            if (ssid.startsWith("\"") && ssid.endsWith("\""))
                ssid = ssid.substring(1, ssid.length() - 1);
            wifiName_text.setText(ssid);
            wifiName_text.setFocusable(true);
        }

    }

    // 获取当前wifi加密方式
    private void getEncrypt(WifiManager mWifiManager) {
        // Finds the saved configuration of the current connection and stores its security type in
        // configInfro.wifiencrypt.
        WifiInfo connectedWifiInfo = mWifiManager.getConnectionInfo();
        Utils.log(1, TAG, "当前wifi:" + connectedWifiInfo.toString());

        List<WifiConfiguration> wifiConfiguration = mWifiManager.getConfiguredNetworks();
        // getConfiguredNetworks gives null while Wi-Fi is still off or enabling; wifiencrypt then
        // keeps its earlier value.
        if (wifiConfiguration == null) {
            return;
        }
        Utils.log(1, TAG, "size:" + wifiConfiguration.size());

        for (WifiConfiguration config : wifiConfiguration) {
            String CSSid = config.SSID;
            CSSid = CSSid.replace("\"", "");
            String SSid = connectedWifiInfo.getSSID();
            SSid = "" + SSid.replace("\"", "");

            // Requires both the unquoted SSID and the networkId to match. Connected "\"HomeNet\""
            // with id 5 matches a saved entry "\"HomeNet\"" with networkId 5, but not a same-named
            // entry with another id.
            if (SSid.equals(CSSid) && connectedWifiInfo.getNetworkId() == config.networkId) {
                if (configInfro != null) {
                    // Only NONE, WEP and PSK have cases here, so an EAP network leaves wifiencrypt
                    // as it was.
                    switch (getSecurity(config)) {
                        case SECURITY_NONE:
                            configInfro.wifiencrypt = 1;
                            break;
                        case SECURITY_WEP:
                            configInfro.wifiencrypt = 2;
                            break;
                        case SECURITY_PSK:
                            configInfro.wifiencrypt = 3;
                            break;
                    }
                }
                // Calls getSecurity a second time only to log the raw code for the matched
                // network.
                Utils.log(1, TAG, "ssid:" + CSSid + "--加密:" + getSecurity(config));
            }
        }
    }

    /**
     * Checks in a fixed order: WPA-PSK first, then WPA-EAP or 802.1X, then WEP if the first WEP
     * key slot is set, else open. A network allowing WPA_PSK gives SECURITY_PSK, which getEncrypt
     * maps to wifiencrypt 3.
     */
    int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * 检测当前wifi名称
     */
    private boolean checkWifiName(String name) {
        // The limit applies to the URI-encoded length. ASCII letters stay one character each, a
        // space becomes "%20" (3 chars), and one Chinese character becomes 9 chars, so a
        // 9-character Chinese name (81) already fails.
        String encoded = Uri.encode(name);
        return name.length() > 0 && encoded.length() <= 80;
    }

    /**
     * 检测当前wifi密码
     */
    private boolean checkWifiPWD(String pwd) {
        String encoded = Uri.encode(pwd);
        // An empty password is allowed. Any other password needs at least 8 characters, and its
        // encoded form must be at most 80 characters.
        return ((pwd.length() == 0) || (pwd.length() >= 8)) && encoded.length() <= 80;
    }

    /**
     * Used only after validation fails, to choose which toast to show; 1 to 7 characters counts as
     * short.
     */
    private boolean checkWifiPWDIsShort(String pwd) {
        return pwd.length() > 0 && pwd.length() < 8;
    }

    private void showToastPassWordShort() {
        Toast.makeText(this, R.string.text_toast_pwdisshort, Toast.LENGTH_SHORT).show();
    }

    private void showToasPassWordillegal() {
        // Shown for every failure that is not a short password, including an empty or overlong
        // name and an overlong password.
        Toast.makeText(this, R.string.text_toast_ssidtoolong, Toast.LENGTH_SHORT).show();
    }

    private boolean checkisApMode() {
        boolean isApMode = false;
        String ssid = wifiName_text.getText().toString();
        // True only for names that start with one of the two fixed prefixes; the match is
        // case-sensitive.
        if (ssid != null && (ssid.startsWith("G7P2") || ssid.startsWith("K3P1"))) {
            isApMode = true;
        }
        return isApMode;
    }

    /**
     * 检测权限是否全部授权
     *
     * @return boolean
     */
    private boolean checkPermission() {
        // Stops at the first permission that is not granted.
        boolean hasPermission = true;
        for (String need : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, need) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置wifi
        initWifiManagerAndSetWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销wifi广播
        unregisterReceiver(wifiReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * * 根据连接的网络名称，点亮列表对应的那一个
     *
     * @param wifiName 连接wifi网络名称
     * @param type     连接状态
     */
    public void wifiListSet(String wifiName, int type) {
        // Resets every entry to 未连接 and sorts the list, then replaces the matching entry with a
        // fresh WifiBean at index 0. For example, with [A, B, C] and "\"B\"", tag becomes 1 and
        // the list becomes [B', A, C].
        int tag = -1;
        WifiBean wifiInfo = new WifiBean();
        if (!CollectionUtils.isNullOrEmpty(realWifiList)) {
            for (int i = 0; i < realWifiList.size(); i++) {
                realWifiList.get(i).setState("未连接");
            }
            Collections.sort(realWifiList);
            for (int j = 0; j < realWifiList.size(); j++) {
                WifiBean wifi = realWifiList.get(j);
                // getSSID returns the name in quotes, so the list name is wrapped in quotes before
                // comparing. The tag == -1 test keeps only the first match.
                if (tag == -1 && ("\"" + wifi.getWifiName() + "\"").equals(wifiName)) {
                    tag = j;
                    wifiInfo.setLevel(wifi.getLevel());
                    wifiInfo.setWifiName(wifi.getWifiName());
                    wifiInfo.setCapabilities(wifi.getCapabilities());
                    // A type of 1 means connected; any other value, including the initial 0, shows
                    // 正在连接.
                    if (type == 1) {
                        wifiInfo.setState("已连接");
                    } else {
                        wifiInfo.setState("正在连接");
                    }
                }
            }
            // If no entry matches, the list stays reset and sorted but the adapter is not
            // notified.
            if (tag != -1) {
                realWifiList.remove(tag);
                realWifiList.add(0, wifiInfo);
                adapterUpdate();
            }
        }

    }

    /**
     * 请求定位权限授权
     */
    private void requestPermission() {
        // The grant result is delivered to onRequestPermissionsResult under
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);

    }

    /**
     * 获取扫描的网络列表并排序
     */
    public void sortScaResult() {
        try {
            //获取扫描的wifi列表
            List<ScanResult> scanList = WifiSupport.getWifiScanResult(ConfigCamStepTwoActivity.this);
            scanList = WifiSupport.noSameName(scanList);//去重
            realWifiList.clear();
            if (!CollectionUtils.isNullOrEmpty(scanList)) {
                for (int j = 0; j < scanList.size(); j++) {
                    WifiBean wifibean = new WifiBean();
                    wifibean.setWifiName(scanList.get(j).SSID);
                    wifibean.setState("未连接");
                    wifibean.setCapabilities(scanList.get(j).capabilities);
                    // The raw signal level is converted by WifiSupport.getLevel and stored as a
                    // string.
                    wifibean.setLevel("" + WifiSupport.getLevel(scanList.get(j).level));
                    realWifiList.add(wifibean);
                    // Sorting and notifying after each added entry keeps the list ordered at every
                    // step.
                    Collections.sort(realWifiList);
                    adapterUpdate();
                }
            }
        } catch (Exception e) {
            // Any failure is logged frame by frame and swallowed, so realWifiList may be left
            // empty or only partly filled.
            Utils.log(4, TAG, " " + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Utils.log(4, TAG, " " + e.getStackTrace()[i]);
            }
            e.printStackTrace();
        }
    }

    /**
     * wifi列表变化
     */
    public void wifiListChange() {
        //重新排序
        sortScaResult();
        // The rebuild above resets every state, so the last recorded connectType is applied again
        // to the connected network.
        WifiInfo connectedWifiInfo = WifiSupport.getConnectedWifiInfo(this);
        if (connectedWifiInfo != null) {
            wifiListSet(connectedWifiInfo.getSSID(), connectType);
        }
    }

    /**
     * wifi广播接收对象
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (state) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            Utils.log(1, TAG, "已经打开");
                            // Only ENABLED triggers a rescan; the other states are only logged.
                            sortScaResult();
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            Utils.log(1, TAG, "已经关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            Utils.log(1, TAG, "正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Utils.log(1, TAG, "正在打开");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Utils.log(1, TAG, "未知状态");
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    // 监听网络连接，连接Wifi之后，从未连接转化为已连接状态
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    Utils.log(1, TAG, "--NetworkInfo--" + info.toString());
                    // DISCONNECTED marks all entries unconnected without reordering the list.
                    if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                        Utils.log(1, TAG, "wifi没连接上");
                        for (int i = 0; i < realWifiList.size(); i++) {
                            realWifiList.get(i).setState("未连接");
                        }
                        adapterUpdate();
                    } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                        Utils.log(1, TAG, "wifi连接上了XXXXX");
                        WifiInfo connectedWifiInfo = WifiSupport.getConnectedWifiInfo(ConfigCamStepTwoActivity.this);
                        // connectType is kept in the field so that the next wifiListChange
                        // restores the same state after a rescan.
                        connectType = 1;//已连接
                        wifiListSet(connectedWifiInfo.getSSID(), connectType);
                    } else if (NetworkInfo.State.CONNECTING == info.getState()) {
                        Utils.log(1, TAG, "wifi正在连接");
                        WifiInfo connectedWifiInfo = WifiSupport.getConnectedWifiInfo(ConfigCamStepTwoActivity.this);
                        connectType = 2;//正在连接
                        wifiListSet(connectedWifiInfo.getSSID(), connectType);
                    }
                } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {// 监听网络列表变化
                    Utils.log(1, TAG, "网络列表变化了");
                    //列表变化
                    wifiListChange();
                }
            } catch (Exception e) {
                // Errors raised while handling a broadcast are logged and swallowed, so one
                // failure does not stop later broadcasts.
                Utils.log(4, TAG, " " + e.toString());
                for (int i = 0; i < e.getStackTrace().length; i++) {
                    Utils.log(4, TAG, " " + e.getStackTrace()[i]);
                }
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean hasAllGranted = true;
            for (int granted : grantResults) {
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false;
                    break;
                }
            }
            if (hasAllGranted) {
                mHasPermission = true;
                if (WifiSupport.isOpenWifi(this) && mHasPermission) {
                    // Builds the list now only if Wi-Fi is already on; otherwise the later ENABLED
                    // broadcast runs sortScaResult.
                    initRecycler();
                }
            } else {
                mHasPermission = false;
                // mHasPermission stays false, so initRecycler will not build the list.
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
