/*
 * Shows the Wi-Fi network a camera device is using and lets the user send it a new network name,
 * encryption type and password. onCreate takes the device from MainActivity.list at the intent's
 * position, gives it this activity's handler, builds the list and starts getThread, which sends
 * command 646 and, for devices with a non-negative major type, command 650. The handler cases use
 * those same codes: 646 fills the current network name, 650 replaces the network list, and 648
 * ends the activity. Tapping a row or img_enter opens a dialog whose OK button stores ssid,
 * pwd_wifi and encrypt_wifi in fields that setThread then reads to send command 648.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lansaTro.camera.R;
import com.lansaTro.camera.adapter.NetAdapter;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.VlanInfo;
import com.lansaTro.camera.utils.Commond;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.NetCore;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class NetSetActivity extends Activity {
    String TAG= "NetSetActivity";
    /**
     * Scan results from the phone's own Wi-Fi; they feed the list only for devices whose major
     * type is negative.
     */
    private List<ScanResult> netData;
    private ListView netList;
    private NetAdapter netAdapter;
    /**
     * Backing list shared by the adapter, the row click listener and handler case 650, which
     * clears and refills it in place.
     */
    ArrayList<VlanInfo> vlanArrayList=new ArrayList<VlanInfo>();
    String ssid;
    /**
     * Encryption code sent with command 648: 3 for WPA, 2 for WEP, 1 for none.
     */
    int encrypt_wifi;
    String pwd_wifi;
    TextView device_wifi_text;
    private String connectedSSID;
    private WifiInfo wifiInfo;
    private WifiManager wifiMgr;
    /**
     * Starts at 1 and openWifi decrements it, so Wi-Fi is switched on at most once per activity
     * instance.
     */
    int wifialert=1;
    TextView img_enter;
    /**
     * Whichever dialog was opened last; myOnClick dismisses it after a valid entry, so it must be
     * assigned before OK can be pressed.
     */
    AlertDialog alertdialog;
    String wifiname;
    ProgressBar progressBar;
    /**
     * Index into MainActivity.list; it defaults to 0 when the intent has no "position" extra.
     */
    private int position=0;
    private DeviceInfo device;

    /**
     * The handler must be registered on the device before getThread starts, so replies to the get
     * commands have somewhere to go.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_set_activity_layout);
        position = getIntent().getIntExtra("position", 0);
        device=MainActivity.list.get(position);
        device.setHandlerActivity(handler);
        init();
        // 启动获取网络设置线程;
        new getThread().start();
    }

    private void init(){
        progressBar=(ProgressBar) this.findViewById(R.id.progressBar);
        device_wifi_text=(TextView) this.findViewById(R.id.device_wifi_text);
        img_enter=(TextView) this.findViewById(R.id.img_enter);
        img_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual-entry dialog: unlike the row dialog, it shows the name field and hides
                // the title, so myOnClick takes the SSID from what the user typed.
                View builder_wifi_layout = getLayoutInflater().inflate(R.layout.builder_wifi_layout,null);
                Spinner encrypt_spinner=(Spinner) builder_wifi_layout.findViewById(R.id.builder_encrypt_spinner);
                EditText  et=(EditText) builder_wifi_layout.findViewById(R.id.builder_psw);
                Button builder_ok=(Button) builder_wifi_layout.findViewById(R.id.builder_ok);
                TextView title=(TextView) builder_wifi_layout.findViewById(R.id.title);
                TextView wifiname=(TextView) builder_wifi_layout.findViewById(R.id.tv_wifiname);
                EditText et_wifiname=(EditText) builder_wifi_layout.findViewById(R.id.et_wifiname);
                builder_ok.setOnClickListener(new myOnClick(et_wifiname,et,encrypt_spinner));
                wifiname.setText(getResources().getString(R.string.wifiname)+":");
                wifiname.setVisibility(View.VISIBLE);
                et_wifiname.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(NetSetActivity.this,R.style.mydialog);
                AlertDialog alert = builder.create();
                alert.show();
                alert.setContentView(builder_wifi_layout);

                alertdialog=alert;
            }
        });
        // startScan only requests a scan, so getScanResults right after it returns the most recent
        // results the system already holds, which may be stale or empty.
        wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        this.openWifi();
        wifiMgr.startScan();
        this.netData = wifiMgr.getScanResults();
        wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            connectedSSID = wifiInfo.getSSID();
            Utils.log(1, TAG, "connectedSSID " + connectedSSID);
        }
        netList = (ListView) findViewById(R.id.net_list);
        netList.setOnItemClickListener(new myOnItemClickListener(this));
        // A negative major type lists the phone's own scan results at once; otherwise the list
        // starts empty and the progress bar stays up until reply 650 or the 8-second timeout.
        if(device.getType_Major()<0){
            vlanArrayList.clear();
            for(int i=0;i<this.netData.size();i++){
                try {
                    // Signal level is stored as text, and capabilities become the encryption
                    // string that the row click later matches against "WPA" and "WEP"; a failing
                    // entry is logged and skipped.
                    VlanInfo Vlan = new VlanInfo(this.netData.get(i).SSID, this.netData.get(i).level + "", this.netData.get(i).capabilities);
                    vlanArrayList.add(Vlan);
                }catch (Exception e){
                    Utils.log(4, TAG, " "+e.getMessage());
                }
            }
        }else{
            progressBar.setVisibility(View.VISIBLE);
        }
        netAdapter=new NetAdapter(NetSetActivity.this, vlanArrayList, connectedSSID);
        netList.setAdapter(netAdapter);
    }

    // 开启WIFI;
    private void openWifi() {
        if (wifialert >= 1) {
            wifialert--;
            if (!wifiMgr.isWifiEnabled()) {
                wifiMgr.setWifiEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        device.setHandlerActivity(handler);
        // Only device statuses 3 and 4 keep this screen open; any other status closes it on every
        // resume.
        if(device.getStatus()==3||device.getStatus()==4){
            Utils.startHeartThread();
        }else{
            this.finish();
        }
    }

    /**
     * Background sender for the read commands; NetCore calls stay off the UI thread.
     */
    class getThread extends Thread{
        @Override
        public void run() {
            Utils.log(1, "Tag", "into NetSetActivity.getThread.run");
            int index = device.getIndex();
            // On a negative return the device connection is closed and no timeout message is
            // queued, so nothing later hides the progress bar from here.
            int ret = NetCore.NMSendCmd(index, 646, Commond.GET_WIFI_CMD_BODY(),Commond.GET_WIFI_CMD_BODY().length());
            if(ret<0){
                NetCore.NMDisConnect(index);
                Utils.log(1, "Tag", "send wifi get fail");
            }else{
                if(device.getType_Major()>=0){
                    ret = NetCore.NMSendCmd(index, 650, Commond.GET_WIFI_LIST_CMD_BODY(),Commond.GET_WIFI_LIST_CMD_BODY().length());
                    if(ret<0){
                        NetCore.NMDisConnect(index);
                        Utils.log(1, "Tag", "send wifi list fail");
                    }else{
                        // Message -1 after 8000 ms only hides the progress bar; it is queued even
                        // when a list reply arrives first.
                        handler.sendEmptyMessageDelayed(-1, 8000);
                    }
                }else{
                    handler.sendEmptyMessageDelayed(-1, 8000);
                }
            }
        }
    }

    class setThread extends Thread{
        private NetSetActivity netSetActivity;

        public setThread(NetSetActivity netSetActivity) {
            this.netSetActivity=netSetActivity;
        }

        @Override
        public void run() {
            Utils.log(1, "Tag", "into NetSetActivity.setThread.run");
            int index = device.getIndex();
            Commond.SET_WIFI_CMD_BODY(encrypt_wifi,ssid,pwd_wifi,device.getDeviceType());
            // The command body is built from the fields as they stand when the thread runs, so
            // they must be set before start().
            int ret = NetCore.NMSendCmd(index, 648, Commond.SET_WIFI_CMD_BODY(encrypt_wifi,ssid,pwd_wifi,device.getDeviceType()),Commond.SET_WIFI_CMD_BODY(encrypt_wifi,ssid,pwd_wifi,device.getDeviceType()).length());
            if(ret<0){
                NetCore.NMDisConnect(index);
                Utils.log(1, "Tag", "send wifi set fail");
            }
        }
    }

    // 网络设置显示的列表的单击事件;
    class myOnItemClickListener implements AdapterView.OnItemClickListener {
        Context context;

        public myOnItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This position is the tapped row index and shadows the activity's device position
            // field.
            String vlanSSID=vlanArrayList.get(position).getId();
            String vlanEncryptor=vlanArrayList.get(position).getEnc();
            ssid=vlanSSID;
            View builder_wifi_layout = getLayoutInflater().inflate(R.layout.builder_wifi_layout,null);
            Spinner encrypt_spinner=(Spinner) builder_wifi_layout.findViewById(R.id.builder_encrypt_spinner);
            EditText  et=(EditText) builder_wifi_layout.findViewById(R.id.builder_psw);
            Button builder_ok=(Button) builder_wifi_layout.findViewById(R.id.builder_ok);
            TextView title=(TextView) builder_wifi_layout.findViewById(R.id.title);
            EditText et_wifiname=(EditText) builder_wifi_layout.findViewById(R.id.et_wifiname);
            builder_ok.setOnClickListener(new myOnClick(et_wifiname,et,encrypt_spinner));
            title.setText(ssid);
            int pos=0;
            // The capability text picks both the spinner row and a default code, for example
            // "[WPA2-PSK-CCMP]" gives row 0 and code 3; the code is overwritten anyway from the
            // spinner when OK is pressed.
            if(vlanEncryptor.contains("WPA")){
                pos=0;
                encrypt_wifi=3;
            }else if(vlanEncryptor.contains("WEP")){
                pos=1;
                encrypt_wifi=2;
            }else{
                pos=2;
                encrypt_wifi=1;
            }
            encrypt_spinner.setSelection(pos);
            AlertDialog.Builder b = new AlertDialog.Builder(context,R.style.mydialog);
            b.setView(builder_wifi_layout);
            alertdialog=b.show();
        }

    }

    class myOnClick implements View.OnClickListener {
        EditText et_ssid,et_pwd;
        Spinner spinner;

        public myOnClick(EditText et_ssid,EditText et_pwd,Spinner spinner) {
            this.et_ssid=et_ssid;
            this.et_pwd=et_pwd;
            this.spinner=spinner;

        }
        @Override
        public void onClick(View v) {
            // The row dialog does not make the name field visible here, so ssid keeps the tapped
            // row's SSID unless the layout already shows that field.
            if (et_ssid.getVisibility() == View.VISIBLE) {
                ssid = et_ssid.getText().toString();
            }
            pwd_wifi = et_pwd.getText().toString();
            String key=spinner.getSelectedItem().toString();
            Utils.log(1, "Tag", "pwd_wifi length:" + pwd_wifi.length());
            // The code comes from the spinner label; a label matching none of the three leaves
            // encrypt_wifi at its previous value.
            if (key.equals("WPA/WPA2")) {
                encrypt_wifi = 3;
            } else if (key.equals("WEP")) {
                encrypt_wifi = 2;
            } else if (key.equals("None")) {
                encrypt_wifi = 1;
            }
            if (ssid != null && !ssid.equals("")) {
                // An empty password or one of 8 or more characters is accepted; "abc" (length 3)
                // only shows a toast and leaves the dialog open.
                if (pwd_wifi.length() == 0 || pwd_wifi.length() >= 8) {
                    // Kept so case 648 can show the new name once the device confirms.
                    wifiname=ssid;
                    new setThread(NetSetActivity.this).start();
                    alertdialog.dismiss();
                } else {
                    if(pwd_wifi.length()>0&&pwd_wifi.length()<8){
                        Toast.makeText(NetSetActivity.this, R.string.text_toast_pwdisshort, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(NetSetActivity.this, R.string.text_toast_ssidtoolong, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Runs on the main thread; each case number matches the command code that was sent, plus 3 for
     * a dropped connection and -1 for the timeout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, "Tag", "into NetSetActivity.Handler");
            try {
                // The cast happens before the switch, and any exception in a case, such as a null
                // reply or an empty result list, is caught and only logged.
                String resp = (String) msg.obj;
                switch (msg.what) {
                    case 646:
                        // The first parsed field is taken as the current network name; an empty
                        // name leaves the text view unchanged.
                        ArrayList<String> list = Commond.GET_WIFI_CMD_RESULT(resp, resp.length());
                        wifiname = list.get(0);
                        if(!wifiname.equals("")){
                            device_wifi_text.setText("" + wifiname);
                        }
                        Utils.log(1, "Tag", "wifi get success");
                        break;
                    case 650:
                        progressBar.setVisibility(View.GONE);
                        if (msg.obj != null) {
                            // The reply is decoded twice, first with Uri.decode and then as UTF-8
                            // URL encoding, before it is split into JSON entries.
                            resp = Uri.decode(msg.obj.toString());
                            resp = URLDecoder.decode(resp, "UTF-8");
                            ArrayList<String> listString = Commond.GET_CMD_RESULT_FOR_JSON(resp, resp.length());
                            vlanArrayList.clear();
                            for (int i = 0; i < listString.size(); i++) {
                                try{
                                    // Each entry is parsed separately, so one malformed entry is
                                    // skipped without losing the rest.
                                    VlanInfo Vlan = new Gson().fromJson(listString.get(i), VlanInfo.class);
                                    vlanArrayList.add(Vlan);
                                }catch (Exception e){
                                    Utils.log(4, TAG, " "+e.getMessage());
                                }
                            }
                            // A new adapter is set only if at least one entry parsed; otherwise
                            // the list view keeps its old adapter, which still holds the
                            // now-cleared list.
                            if(vlanArrayList.size()>0){
                                netAdapter=new NetAdapter(NetSetActivity.this, vlanArrayList, connectedSSID);
                                netList.setAdapter(netAdapter);
                            }
                        }
                        break;
                    case 648:
                        Toast.makeText(NetSetActivity.this,R.string.wifi_config_success,Toast.LENGTH_SHORT).show();
                        device_wifi_text.setText("" + wifiname);
                        Utils.log(1, "Tag", "wifi config success");
                        NetSetActivity.this.finish();
                        break;
                    // Code 3 closes the screen, so the user has to reopen it after reconnecting.
                    case 3:
                        Toast.makeText(NetSetActivity.this, R.string.network_disconnect, Toast.LENGTH_LONG).show();
                        NetSetActivity.this.finish();
                        break;
                    // Only hides the progress bar; the list and the name are left as they are.
                    case -1:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, " "+e.getMessage());
            }
        }
    };
}
