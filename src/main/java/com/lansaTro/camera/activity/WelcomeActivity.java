/*
 * Shows a splash screen, requests runtime permissions, then opens MainActivity and finishes. init
 * schedules two welHandler messages: at 2 seconds message 2 starts the permission check on Android
 * M and above, while below M it posts an empty message that opens the main screen 3 seconds later;
 * at 5 seconds message 1 lets a tap anywhere open it at once. Permission results reach
 * onRequestPermissionsResult, which finishes on a storage denial and, once storage is granted and
 * a result for more than two permissions arrives, posts the same empty message. The inter flag,
 * cleared by a tap, stops the delayed path from starting MainActivity a second time.
 */
package com.lansaTro.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.PermissionUtils;
import com.lansaTro.camera.utils.Utils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class WelcomeActivity extends Activity implements View.OnClickListener {
    /**
     * Stays true until the user taps; a message still pending after a tap sees false and does not
     * open MainActivity again.
     */
    boolean inter = true;
    private DisplayMetrics displayMetrics;
    private ImageView startBtn;
    private int screenWidth;
    private int screenHeight;

    private RelativeLayout whole_layout;
    LinearLayout center_text;
    Animation anim;
    private ImageView img_wait;
    String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstantceState) {
        super.onCreate(savedInstantceState);

        setContentView(R.layout.welcome_activity_layout);
        init();
        Utils.refreshlogfile();
        SharedPreferences sharedata = getSharedPreferences("alarm",
                Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before init's timers can move on to
        // MainActivity; it is set to true on every launch.
        sharedata.edit().putBoolean("alarm_wifi", true).commit();

    }

    protected void init() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        whole_layout = this.findViewById(R.id.whole_layout);
        center_text = this.findViewById(R.id.center_text);
        // When Manager.customMade is set, the center text is hidden so that only the rest of the
        // layout shows.
        if (Manager.customMade){
            center_text.setVisibility(View.GONE);
        }
        img_wait = this.findViewById(R.id.img_wait);
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate_welcome_bdw);
        // The two delays overlap: below M, message 2 at 2 seconds plus the 3-second post opens the
        // main screen at about 5 seconds, the same moment tapping is enabled by message 1.
        welHandler.sendEmptyMessageDelayed(1, 5000);
        welHandler.sendEmptyMessageDelayed(2, 2000);
    }

    private void initLogger() {

        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false) // Whether to show thread info or not
                .methodCount(2) // How many method lines to show
                .methodOffset(7) // Hides internal method calls up to offset
                .tag("POWER") // Global tag for every log
                .build();

        // Each call adds one more adapter to the global Logger.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    /**
     * Created during construction on the main thread with no Looper argument, so it binds to the
     * main looper and every branch runs on the UI thread.
     */
    Handler welHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                whole_layout.setOnClickListener(WelcomeActivity.this);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission();
                } else {
                    // A null runnable arrives as an empty message (what 0),
                    // which reaches the default branch
                    welHandler.postDelayed(null, 3000);
                }
                break;
            default:
                // Reached by the empty message posted in case 2 or after permission results;
                // skipped once a tap has already started MainActivity.
                if (inter == true) {
                    Intent intent = new Intent(WelcomeActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();

                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View arg0) {
        // Cleared before starting the activity so that a delayed empty message arriving later does
        // nothing.
        inter = false;
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back ends the whole process rather than just this activity; every other key returns
            // false and is left unhandled here.
            System.exit(0);
        }

        return false;
    }

    /**
     * Passed with request code 2, so its result has many entries and can pass the length check
     * that opens the main screen.
     */
    private String[] permissionArray = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
            Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };
    /**
     * Set once both storage permissions are known to be granted; onRequestPermissionsResult needs
     * it before moving on.
     */
    boolean storage = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void getPermission() {

        // Three cases: storage already granted, rationale wanted for both storage permissions (ask
        // for the full array with code 2), or otherwise ask only for the two storage permissions
        // with code 1.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            storage = true;
        } else if (shouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                && shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.checkPermissionArray(WelcomeActivity.this,
                    permissionArray, 2);
        } else {
            Utils.log(1, TAG, "requestPermissions---１");
            PermissionUtils.checkPermissionArray(WelcomeActivity.this,
                    new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1);
        }
        // Runs after whichever branch was taken, so the full array is also requested with code 2
        // when storage was already granted.
        PermissionUtils.checkPermissionArray(WelcomeActivity.this,
                permissionArray, 2);
    }

    // 是否提示用户
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Logs each query and returns the framework's answer; the checks in getPermission go
        // through here.
        Utils.log(1, TAG,
                "shouldShowRequestPermissionRationale==" + permission);
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        Utils.log(1, TAG,
                "onRequestPermissionsResult==" + requestCode + "----count:"
                        + permissions.length);
        // break in the inner switch leaves only the switch, not the loop, so later entries are
        // still examined even after finish() has been called.
        for (int i = 0; i < permissions.length; i++) {
            Utils.log(1, TAG, "requestPermissions---:" + permissions[i]
                    + " -- " + grantResults[i]);
            switch (permissions[i]) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                // Guards against a results array shorter than the permissions array; in that case
                // the activity finishes.
                if (i < grantResults.length) {
                    Utils.log(1, TAG,
                            "onRequestPermissionsResult==EXTERNAL_STORAGE=grantResults[i]:"
                                    + grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Utils.log(1, TAG,
                                "onRequestPermissionsResult==EXTERNAL_STORAGE=finish:"
                                        + requestCode);
                        // Code 1 comes from the storage-only request and sends the user to this
                        // app's settings page; code 2 comes from the full-array request and just
                        // finishes.
                        switch (requestCode) {
                        case 1:
                            try {
                                Utils.log(1, TAG,
                                        "无法正常运行，请开启应用权限！==should get Permission");
                                // The package: URI makes the details-settings screen open for this
                                // app in particular.
                                Uri packUri = Uri.parse(
                                        "package:" + getPackageName());
                                Intent intent = new Intent(
                                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                                        packUri);
                                intent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                Utils.log(1, TAG,
                                        "跳转失败，请手动跳转进行权限设置..go to set error");
                                Toast.makeText(WelcomeActivity.this,
                                        R.string.text_gotopermissionset_fail,
                                        Toast.LENGTH_LONG).show();
                                finish();
                            }
                            break;
                        case 2:
                            finish();
                            break;
                        }
                        break;
                    } else {
                        // Once a storage permission is granted, the full array is requested again
                        // with code 2; when both storage entries are granted this runs once for
                        // each of them.
                        storage = true;
                        PermissionUtils.checkPermissionArray(
                                WelcomeActivity.this, permissionArray,
                                2);
                        break;
                    }
                } else {
                    finish();
                    break;
                }
            default:
                break;
            }
        }
        Utils.log(1, TAG,
                "onRequestPermissionsResult==" + requestCode + "--finished");
        // Example: a code-1 result for the two storage permissions, both granted, sets storage but
        // has length 2, so nothing is posted yet; the following code-2 result for the full array
        // has length 22, so the main screen opens 3 seconds later if inter is still true.
        if (permissions.length > 2 && storage) {
            // A null runnable arrives as an empty message (what 0), which
            // opens the main screen
            welHandler.postDelayed(null, 3000);
        }
    }

}
