package com.lansaTro.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lansaTro.camera.activity.AddDeviceActivity;
import com.lansaTro.camera.activity.AirkissInActivity;
import com.lansaTro.camera.activity.AirkissSendActivity;
import com.lansaTro.camera.activity.AirkissSetActivity;
import com.lansaTro.camera.activity.AvailableDeviceActivity;
import com.lansaTro.camera.activity.CameraEditActivity;
import com.lansaTro.camera.activity.ConfigCamStepFourActivity;
import com.lansaTro.camera.activity.ConfigCamStepOneActivity;
import com.lansaTro.camera.activity.ConfigCamStepThreeActivity;
import com.lansaTro.camera.activity.ConfigCamStepTwoActivity;
import com.lansaTro.camera.activity.FindDeviceWifiActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.MainActivity2;
import com.lansaTro.camera.activity.MainActivity3;
import com.lansaTro.camera.activity.QRcodeSetActivity;
import com.lansaTro.camera.activity.ResetActivity;
import com.lansaTro.camera.activity.SelectTypeActivity;
import com.lansaTro.camera.activity.TheNextAfterAddActivity;
import com.lansaTro.camera.activity.TheNextAfterAddOneActivity;
import com.lansaTro.camera.activity.TheNextAfterAddTwoActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.seldeto.api.NetCore;
import com.seldeto.api.StandInCamera;
import com.torbemex.ppcs_api.DPS_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every route by which a user adds a camera, against the stand-in cameras of stubs/cameras.txt. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    static final String LAN = "INEW-000020-PQRST", OTHER = "INEW-000010-NUZZM", AP = "INEW-000030-WXYZA";
    WifiManager wifi;
    /** Whether the phone's network broadcasts name the network, as older Android's do. */
    boolean extraInfo = true;

    /** A fresh app; the phone is on its home network HomeNet and sees Cafe and the hotspot of the camera in AP mode. */
    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.preSharedKey = "\"homepass1\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.enableNetwork(wifi.addNetwork(home), true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance(Utils.WIFIHEAD + AP, "00:00:00:00:00:03", "[ESS]", -40, 2462)));
        join("HomeNet");
    }

    /** The phone is on this network now and says so. */
    void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) if (c.SSID.equals("\"" + ssid + "\"")) shadowOf(info).setNetworkId(c.networkId);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        if (extraInfo) shadowOf(net).setExtraInfo("\"" + ssid + "\"");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
        Phone.wait(100);
    }

    /** The phone joins this network once the app has asked for it. */
    void joinAsked(String ssid) {
        Phone.waitFor(10000, () -> ("\"" + ssid + "\"").equals(shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID));
        join(ssid);
    }

    /** Time passes on the phone's main thread. */
    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen asks for the next one, checks which, opens it and allows what it asks. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Phone.waitFor(15000, () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        T opened = type.cast(Phone.follow(from));
        ShadowActivity.PermissionsRequest asked = shadowOf(opened).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(opened).getNextStartedActivity();
            Phone.allow(opened, asked.requestCode, asked.requestedPermissions);
        }
        return opened;
    }

    static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    /** The camera is saved, in MainActivity.list, and comes online: logged in, over a link that is up. */
    static void savedAndOnline(String id) {
        assertTrue(Utils.dbhelper.DeviceIsFind(id));
        Phone.waitFor(15000, () -> {
            for (DeviceInfo d : MainActivity.list)
                if (d.getDeviceId().equals(id) && d.getStatus() == 3 && NetCore.NMSendCmd(d.getIndex(), 2118, "hello", 5) >= 0) return true;
            return false;
        });
    }

    /** AddDeviceActivity holds the found ID; the password typed, the camera is saved and comes online. */
    static void addedAndOnline(AddDeviceActivity add, String id, String password) {
        assertEquals(id, text(add, R.id.deviceId_text));
        type(add, R.id.devicePass_text, password);
        Phone.tap(add.findViewById(R.id.ensureBtn));
        next(add, MainActivity.class);
        savedAndOnline(id);
    }

    /** The camera list; the answered permission dialogs of the splash are out of the way. */
    static MainActivity start() {
        MainActivity main = Phone.start();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    static AddDeviceActivity addByHand(MainActivity main) {
        Phone.tap(main.findViewById(R.id.btn_adddev));
        CaptureActivity capture = next(main, CaptureActivity.class);
        Phone.tap(capture.findViewById(R.id.capture_manual_btn));
        return next(capture, AddDeviceActivity.class);
    }

    /** A camera saved as the app saves one, before the app starts. */
    static void saved(String id) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.DeviceInsert("0", id, "admin", "Garden", "");
        db.closeDatabase();
    }

    /** Taps a model in the grid (0: 1/1/1, 1: 1/1/2, ...). */
    static <T extends Activity> T pickModel(SelectTypeActivity select, int position, Class<T> type) {
        GridView grid = (GridView) select.findViewById(R.id.gd_type);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(select, type);
    }

    /** The list's add button, the QR label of a camera in the preview, its password. */
    @Test
    public void qrScan() throws Exception {
        MainActivity main = start();
        Phone.tap(main.findViewById(R.id.addDeviceBtn));
        CaptureActivity capture = next(main, CaptureActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        Field field = CaptureActivity.class.getDeclaredField("camera"); // the phone camera the screen opened
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(OTHER, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(nv21);
        AddDeviceActivity add = next(capture, AddDeviceActivity.class);
        addedAndOnline(add, OTHER, "admin");
    }

    /** The ID typed by hand: refused when wrong, saved and online when right, refused when saved already. */
    @Test
    public void typedId() {
        MainActivity main = start();
        AddDeviceActivity add = addByHand(main);
        type(add, R.id.deviceId_text, "INEW-00002-PQRST");
        type(add, R.id.devicePass_text, "123456");
        Phone.tap(add.findViewById(R.id.ensureBtn));
        assertEquals(add.getString(R.string.new_deviceID_invalid), ShadowToast.getTextOfLatestToast());
        type(add, R.id.deviceId_text, LAN);
        Phone.tap(add.findViewById(R.id.ensureBtn));
        main = next(add, MainActivity.class);
        savedAndOnline(LAN);

        add = addByHand(main);
        type(add, R.id.deviceId_text, LAN);
        type(add, R.id.devicePass_text, "123456");
        Phone.tap(add.findViewById(R.id.ensureBtn));
        assertEquals(add.getString(R.string.device_has_been_added), ShadowToast.getTextOfLatestToast());
    }

    /** The search button of MainActivity2 (and MainActivity3): the hotspot in sight and the cameras on the LAN not saved yet. */
    @Test
    public void lanSearch() {
        saved(OTHER);
        MainActivity main = start();
        // Binding DPS_Service hands out its binder, as Android does (the push server plays no part here).
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, DPS_Service.class),
                Robolectric.buildService(DPS_Service.class).get().onBind(null));
        Activity main3 = Robolectric.buildActivity(MainActivity3.class).setup().get();
        Phone.tap(main3.findViewById(R.id.netSearchBtn));
        next(main3, FindDeviceWifiActivity.class);
        Activity main2 = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Phone.tap(main2.findViewById(R.id.netSearchBtn));
        FindDeviceWifiActivity find = next(main2, FindDeviceWifiActivity.class);
        ListView list = (ListView) find.findViewById(R.id.net_list);
        Phone.waitFor(5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("ID " + Utils.WIFIHEAD + AP, "ID " + LAN), Phone.texts(find).subList(1, 3));
        for (int i = 0; i < 40; i++) { // "Search again", tapped at once and again; the phone lays the list out at each frame
            Phone.tap(find.findViewById(R.id.scanipc));
            for (long end = System.currentTimeMillis() + 30 + i % 7 * 10; System.currentTimeMillis() < end; ) {
                list.requestLayout();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
        }
        Phone.waitFor(5000, () -> list.getAdapter() != null && list.getChildCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AddDeviceActivity add = next(find, AddDeviceActivity.class);
        addedAndOnline(add, LAN, "123456");
    }

    /**
     * A camera in AP mode, typed with its type: the four steps. The phone first lands on a wrong
     * network, then the camera's hotspot; the camera gets a wrong key and can't join, so the
     * countdown runs out and step two comes back; the second time the camera gets the home
     * network, says hello and comes online.
     */
    @Test
    public void apMode() {
        ConfigCamStepThreeActivity three = stepThree("homepass2");
        Phone.tap(three.findViewById(R.id.btn_next2));
        join("Cafe");
        assertNull(shadowOf(three).peekNextStartedActivity());
        joinAsked(Utils.WIFIHEAD + AP);
        ConfigCamStepFourActivity four = next(three, ConfigCamStepFourActivity.class);
        Phone.waitFor(5000, () -> "homepass2".equals(StandInCamera.get(AP).setting("key")));
        later(80);
        assertEquals(four.getString(R.string.config_cam_four_step_notic_3), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.utils_popup_text)).getText().toString());
        ConfigCamStepTwoActivity two = next(four, ConfigCamStepTwoActivity.class);

        type(two, R.id.wifiName_text, "HomeNet");
        type(two, R.id.wifiPwd_text, "homepass1");
        Phone.tap(two.findViewById(R.id.btn_next));
        three = next(two, ConfigCamStepThreeActivity.class);
        Phone.tap(three.findViewById(R.id.btn_next2));
        four = next(three, ConfigCamStepFourActivity.class);
        joinAsked("HomeNet");
        next(four, MainActivity.class);
        assertEquals("HomeNet", StandInCamera.get(AP).setting("ssid"));
        assertEquals("homepass1", StandInCamera.get(AP).setting("key"));
        savedAndOnline(AP);
    }

    /** Step three on a phone whose network broadcasts name no network (newer Android): it hears the phone join the camera's hotspot. */
    @Test
    public void apModeHotspotJoinedWithoutExtraInfo() {
        ConfigCamStepThreeActivity three = stepThree("homepass1");
        extraInfo = false;
        Phone.tap(three.findViewById(R.id.btn_next2));
        joinAsked(Utils.WIFIHEAD + AP);
        next(three, ConfigCamStepFourActivity.class);
    }

    /** The camera in AP mode, typed with its type, through steps one and two with key for the home network. */
    ConfigCamStepThreeActivity stepThree(String key) {
        AddDeviceActivity add = addByHand(start());
        type(add, R.id.deviceId_text, AP + "-G7A1");
        type(add, R.id.devicePass_text, "admin");
        Phone.tap(add.findViewById(R.id.ensureBtn));
        later(10);
        ConfigCamStepOneActivity one = next(add, ConfigCamStepOneActivity.class);
        Phone.tap(one.findViewById(R.id.btn_next));
        ConfigCamStepTwoActivity two = next(one, ConfigCamStepTwoActivity.class);
        assertEquals("HomeNet", text(two, R.id.wifiName_text));
        type(two, R.id.wifiPwd_text, key);
        Phone.tap(two.findViewById(R.id.btn_next));
        return next(two, ConfigCamStepThreeActivity.class);
    }

    /** A camera in AP mode typed without its type: the model, then AirKiss gives it the home network. */
    @Test
    public void airKiss() {
        AddDeviceActivity add = addByHand(start());
        type(add, R.id.deviceId_text, AP);
        type(add, R.id.devicePass_text, "admin");
        Phone.tap(add.findViewById(R.id.ensureBtn));
        later(10);
        AirkissSetActivity set = pickModel(next(add, SelectTypeActivity.class), 0, AirkissSetActivity.class);
        assertEquals("HomeNet", text(set, R.id.wifiName_text));
        type(set, R.id.wifiPwd_text, "homepass1");
        Phone.tap(set.findViewById(R.id.nextstep_btn));
        AirkissSendActivity send = next(set, AirkissSendActivity.class);
        next(send, MainActivity.class);
        assertEquals(send.getString(R.string.success_wifiset_wait), ShadowToast.getTextOfLatestToast());
        assertEquals("homepass1", StandInCamera.get(AP).setting("key"));
        savedAndOnline(AP);
    }

    /**
     * A saved camera gone back to AP mode, from its edit screen: the model, its reset picture, a
     * QR code of the home network that the camera reads.
     */
    @Test
    public void qrCodeForTheCamera() throws Exception {
        saved(AP);
        MainActivity main = start();
        Phone.tap(((ListView) main.findViewById(R.id.devicesListView)).getChildAt(0).findViewById(R.id.editBtn));
        CameraEditActivity edit = next(main, CameraEditActivity.class);
        Phone.tap(edit.findViewById(R.id.btn_intoairkiss));
        ResetActivity reset = pickModel(next(edit, SelectTypeActivity.class), 1, ResetActivity.class);
        assertEquals(R.drawable.reset_sxj_ytj_g7, shadowOf(((ImageView) reset.findViewById(R.id.img_reset)).getDrawable()).getCreatedFromResId());
        Phone.tap(reset.findViewById(R.id.btn_next));
        AirkissSetActivity set = next(reset, AirkissSetActivity.class);
        type(set, R.id.wifiPwd_text, "homepass1");
        Phone.tap(set.findViewById(R.id.nextstep_btn));
        QRcodeSetActivity qr = next(set, QRcodeSetActivity.class);
        ImageView shown = (ImageView) qr.findViewById(R.id.img_qrcode);
        Phone.waitFor(5000, () -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertEquals(";\u00013;\u0007HomeNet;\u0009homepass1", code);
        StandInCamera.get(AP).readQr(code);
        Phone.tap(qr.findViewById(R.id.btn_qecode));
        next(qr, MainActivity.class);
        savedAndOnline(AP);
    }

    /**
     * The screens nothing starts: the list of available devices; the wizard TheNextAfterAddOne ->
     * Two -> TheNextAfterAdd, which joins the hotspot and sends the camera the home network;
     * AirkissIn, whose device reaches AirkissSet.
     */
    @Test
    public void screensNothingStarts() {
        saved(AP);
        start();
        Activity available = Robolectric.buildActivity(AvailableDeviceActivity.class).setup().get();
        assertEquals(Arrays.asList("Cameras available", "ID 123123", "ID 234234", "ID 234234"), Phone.texts(available));
        ImageView first = (ImageView) ((ListView) available.findViewById(R.id.available_list)).getChildAt(0).findViewById(R.id.device_img);
        assertEquals(R.drawable.ap_g6, shadowOf(first.getDrawable()).getCreatedFromResId());

        Intent in = new Intent(available, TheNextAfterAddOneActivity.class).putExtra("DeviceId", AP).putExtra("DevicePwd", "admin");
        Activity one = Robolectric.buildActivity(TheNextAfterAddOneActivity.class, in).setup().get();
        Phone.tap(one.findViewById(R.id.nextstep_btn));
        TheNextAfterAddTwoActivity two = next(one, TheNextAfterAddTwoActivity.class);
        assertEquals("HomeNet", text(two, R.id.wifiName_text));
        type(two, R.id.wifiPwd_text, "homepass1");
        Phone.tap(two.findViewById(R.id.nextstep_btn));
        TheNextAfterAddActivity last = next(two, TheNextAfterAddActivity.class);
        // Silent until the screen waits for it, so that the list's own reconnection cannot log in first.
        StandInCamera.get(AP).setAnswering(false);
        joinAsked(Utils.WIFIHEAD + AP);
        later(3);
        Phone.wait(200);
        StandInCamera.get(AP).setAnswering(true);
        next(last, MainActivity.class);
        assertEquals(last.getString(R.string.success_wifiset_wait), ShadowToast.getTextOfLatestToast());
        assertEquals("HomeNet", StandInCamera.get(AP).setting("ssid"));
        savedAndOnline(AP);

        in = new Intent(available, AirkissInActivity.class).putExtra("DeviceId", AP).putExtra("DevicePwd", "admin").putExtra("index", 0);
        Activity airkissIn = Robolectric.buildActivity(AirkissInActivity.class, in).setup().get();
        Phone.tap(airkissIn.findViewById(R.id.nextstep_btn));
        AirkissSetActivity set = next(airkissIn, AirkissSetActivity.class);
        type(set, R.id.wifiPwd_text, "homepass1");
        Phone.tap(set.findViewById(R.id.nextstep_btn));
        Intent send = shadowOf(set).getNextStartedActivity();
        assertEquals(AirkissSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(AP, send.getStringExtra("DeviceId"));
        assertEquals("admin", send.getStringExtra("DevicePwd"));
    }
}
