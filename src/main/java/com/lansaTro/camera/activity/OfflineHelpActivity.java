/*
 * Offers two help links for an offline device, each leading into device setup for the device at
 * the "position" extra in MainActivity.list. Devices of type G7A1, K3A1 or G6A1 go straight to the
 * QR-only setup in ConfigCamStepOneActivity and this screen closes, whichever link was tapped.
 * Other devices open SelectTypeActivity with their ID and password and a "From" extra that differs
 * per link. If no device was found, clicks only log.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.db.ImageType;
import com.lansaTro.camera.logcat.ConfigInfro;
import com.lansaTro.camera.utils.Utils;

public class OfflineHelpActivity extends Activity implements View.OnClickListener {

    private TextView tx_help2;
    private TextView tx_help3;
    private DeviceInfo device;
    /**
     * -1 means no valid position, and the lookup is skipped.
     */
    int position = -1;
    RelativeLayout activity_offline_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_help);

        tx_help2 = (TextView) findViewById(R.id.tx_help2);
        tx_help3 = (TextView) findViewById(R.id.tx_help3);
        activity_offline_help = (RelativeLayout) findViewById(R.id.activity_offline_help);
        tx_help2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tx_help3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tx_help2.setOnClickListener(this);
        tx_help3.setOnClickListener(this);

        position = getIntent().getIntExtra("position", -1);
        try {
            // An out-of-range position throws here and is logged, leaving device null.
            if(position>=0&&MainActivity.list.get(position)!=null){
                device = MainActivity.list.get(position);
            }
        } catch (Exception e) {
            Utils.log(4, "OfflineHelpActivity", " "+e.getMessage());
        }
    }


    @Override
    public void onClick(View v) {
        if(device==null){
            Utils.log(4,"OfflineHelpActivity","onClick device is null");
        }else{
            // A null type becomes the text "null", because a switch on a null String throws.
            String type = (device.getDeviceIdType()==null)?"null":device.getDeviceIdType();
            switch (type){
                case "G7A1":
                case "K3A1":
                case "G6A1":
                    goToConfigCamStepOneActivity();
                    return;
            }

            switch (v.getId()) {
                case R.id.tx_help2:
                    Intent intent = new Intent(this,SelectTypeActivity.class);
                    // The ImageType carries -1 for its four numeric values plus the device's ID
                    // and password.
                    intent.putExtra("ImageType", new ImageType(-1,-1,-1,-1).setDeviceId(device.getDeviceId()).setDevicePwd(device.getDevicePass()));
                    intent.putExtra("From", "AddDeviceActivity");
                    startActivity(intent);
                    break;
                case R.id.tx_help3:
                    Intent intent2 = new Intent(this,SelectTypeActivity.class);
                    intent2.putExtra("From", "CameraEditActivity");
                    intent2.putExtra("ImageType", new ImageType(-1,-1,-1,-1).setDeviceId(device.getDeviceId()).setDevicePwd(device.getDevicePass()));
                    startActivity(intent2);
                    break;

            }
        }

    }

    private void goToConfigCamStepOneActivity() {
        // Only QR setup is enabled; the source, type and hardware-version fields are -1, while the
        // device's ID, password, type and list position are passed along.
        ConfigInfro configInfro = new ConfigInfro();
        configInfro.isSupportAP = false;
        configInfro.isSupportSound = false;
        configInfro.isSupportQR = true;
        configInfro.srcId = -1;
        configInfro.Type_Major = -1;
        configInfro.Type_Sub = -1;
        configInfro.Version_Hardware = -1;
        configInfro.DeviceId = device.getDeviceId();
        configInfro.DevicePwd = device.getDevicePass();
        configInfro.dv_type=device.getDeviceIdType();
        configInfro.position = position;

        // apWill is cleared on the shared device entry before setup starts.
        device.apWill = false;
        ConfigCamStepOneActivity.launch(this, configInfro);
        // Removes this screen so the back stack does not return here from setup.
        finish();
    }


}
