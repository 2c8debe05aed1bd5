/*
 * Collects a Wi-Fi name and password, filling the name in from the phone's current connection.
 * When the entries pass the length checks, it opens one of two setup screens, chosen by the type
 * and hardware version of the ImageType passed in. The chosen screen receives the device id and
 * password, the raw Wi-Fi name and password, and the device object.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.db.MyWifiManager;

public class AirkissSetActivity extends Activity implements View.OnClickListener{
	CheckBox pwdeye;
 EditText wifiName_text,wifiPwd_text;
    Button nextstep_btn;
    WifiManager wifiMgr;//定义WifiManager对象 
    String ssid;
    String DeviceId,DevicePwd;
    ImageType device;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airkiss_set);

        wifiName_text=(EditText)findViewById(R.id.wifiName_text);
        wifiPwd_text=(EditText)findViewById(R.id.wifiPwd_text);
        nextstep_btn=(Button)findViewById(R.id.nextstep_btn);
        pwdeye=(CheckBox)findViewById(R.id.pwdeye);
        pwdeye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	if(isChecked)
        	{
        	wifiPwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());	
        	}
        	else{
        	wifiPwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        	}
        	}
        	});
        // Starts checked, so the password is shown as plain text until the box is unchecked.
        pwdeye.setChecked(true);
        nextstep_btn.setOnClickListener(this);
        device=(ImageType)getIntent().getSerializableExtra("ImageType");
        DeviceId=device.getDeviceId();
        DevicePwd=device.getDevicePwd();
		new MyWifiManager(this);
        wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        ssid=wifiMgr.getConnectionInfo().getSSID();
        // The platform reports "<unknown ssid>" when no SSID is available, and wraps a readable
        // SSID in quotes. For example, "\"Home\"" becomes Home, while the unknown case leaves the
        // field empty.
        if (!ssid.equals("<unknown ssid>")) {// strip the surrounding quotes
        	if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
        		ssid = ssid.substring(1,ssid.length()-1);
        	wifiName_text.setText(ssid);
         	} 
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextstep_btn:
            	// These URI-encoded forms are used only in the 80-character check, so characters
            	// that encode to several chars count more. For example, "My Net" becomes
            	// "My%20Net", which is 8 chars. The extras carry the raw text.
            	String WifiName=Uri.encode(wifiName_text.getText().toString());
            	String WifiPwd=Uri.encode(wifiPwd_text.getText().toString());
            	// Passes when the name is not empty, the password is empty or at least 8 chars,
            	// and both encoded forms are at most 80 chars.
            	if(wifiName_text.length()>0&&(wifiPwd_text.getText().length()==0||wifiPwd_text.getText().length()>=8)&&(WifiName.length()<=80)&&(WifiPwd.length()<=80))
            	{
            		Intent intent=new Intent();
            		// pick the setup screen by device type and hardware version
            		switch(device.getType_Major())
            		{
            		// Only major 1 with sub 1 and hardware 1, or major -1, goes to
            		// AirkissSendActivity; every other combination goes to QRcodeSetActivity.
            		case 1:
            			switch(device.getType_Sub())
            			{
            			case 1:
            				switch(device.getVersion_Hardware()){
            				case 1:
            					 intent=new Intent(AirkissSetActivity.this, AirkissSendActivity.class);
            					break;
            				case 2:
            					 intent=new Intent(AirkissSetActivity.this, QRcodeSetActivity.class);
            					break;
            				case 3:
            				default:
           					 intent=new Intent(AirkissSetActivity.this, QRcodeSetActivity.class);
         					break;
            				}break;
            			case 2:
            				intent=new Intent(AirkissSetActivity.this, QRcodeSetActivity.class);
            				break;
            			default:
            				intent=new Intent(AirkissSetActivity.this, QRcodeSetActivity.class);
            				break;
            			}	
            			break;
            		case -1:
            			 intent=new Intent(AirkissSetActivity.this, AirkissSendActivity.class);
            			break;
            		default:
            			 intent=new Intent(AirkissSetActivity.this, QRcodeSetActivity.class);
            			break;
            		}
            	   intent.putExtra("DeviceId",DeviceId);
            	   intent.putExtra("DevicePwd", DevicePwd);
            	   intent.putExtra("WifiName",wifiName_text.getText().toString());
            	   intent.putExtra("WifiPwd", wifiPwd_text.getText().toString());
            	   intent.putExtra("ImageType",device);
                   startActivity(intent);
            	}
            	else if(wifiPwd_text.getText().length()>0&&wifiPwd_text.getText().length()<8)
            	{
            		Toast.makeText(AirkissSetActivity.this, R.string.text_toast_pwdisshort, Toast.LENGTH_SHORT).show();
            	}
            	else 
            	{
            		Toast.makeText(AirkissSetActivity.this, R.string.text_toast_ssidtoolong, Toast.LENGTH_SHORT).show();
            	}
                  break;  
        }
    }

}
