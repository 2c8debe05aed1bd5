/*
 * Menu for a device's passwords, whose two entries open the manager-password and guest-password
 * screens for the same list position. The device is taken from MainActivity.list using the
 * "position" extra. On every resume the screen closes unless the device status is 3 or 4;
 * otherwise it registers its handler on the device, and message 3 on that handler also closes the
 * screen.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lansaTro.camera.R;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.MenuItemWidget;

public class PasswordSetActivity extends Activity implements MenuItemWidget.OnMenuClickListener {

    private MenuItemWidget passwordMgrBtn, gustMgrBtn;
    private int position;
    private DeviceInfo ipcInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_set_activity_layout);

        init();
    }

    private void init() {
        passwordMgrBtn = (MenuItemWidget) findViewById(R.id.passwordMgrBtn);
        gustMgrBtn = (MenuItemWidget) findViewById(R.id.gustMgrBtn);
        passwordMgrBtn.setOnMenuClickListener(this);
        gustMgrBtn.setOnMenuClickListener(this);

        // Default 0 picks the first device when the extra is missing.
        position = getIntent().getIntExtra("position", 0);
        ipcInfo = MainActivity.list.get(position);
    }

    @Override
    public void onMenuClick(View view) {

        switch (view.getId()) {
            case R.id.passwordMgrBtn:
                Intent intent = new Intent(this, ManagerPasswordActivity.class);
                // Both child screens get the same position, so they work on this device.
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.gustMgrBtn:

                Intent intent1 = new Intent(this, GuestPasswordActivity.class);
                intent1.putExtra("position", position);
                startActivity(intent1);
                break;
        }

    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Utils.log(1, "Tag", "into PasswordActivity.Handler");
            switch (msg.what) {
                case 3:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from a child screen after the device left status
        // 3 or 4 closes this one as well.
        if (ipcInfo.getStatus() != 3 && ipcInfo.getStatus() != 4) finish();
        else {
            ipcInfo.setHandlerActivity(handler);
        }

    }
}
