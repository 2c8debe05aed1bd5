/*
 * Walks each settings screen reached from CameraSetActivity, changing values, saving with the
 * screen's button and then reopening it to check the values read back. Before each test, openHub
 * saves one camera in the database, starts MainActivity, waits for the camera to come online and
 * opens the hub from its row. The helpers open, closes, on, shown, type, dialog, pick and choose
 * wrap the taps, reads and waits that every test repeats. The time tests also read what the camera
 * object received through camera.setting. The fixed waits in open and pick give the camera's
 * replies time to arrive before a screen is read.
 */
package com.lansaTro.camera.settings;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.CameraSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.adapter.GridAdapter;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.view.PickerView;
import com.lansaTro.camera.view.SwitchButton;
import com.seldeto.api.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each settings screen as a user opens it from the camera list's settings button, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /**
     * The id written to the database and fetched through StandInCamera.get; the hub test expects
     * it shown on the hub.
     */
    static final String ID = "INEW-000010-NUZZM";
    CameraSetActivity hub;
    /**
     * Taken from StandInCamera.get for the same id, so tests can read the settings the camera
     * received.
     */
    StandInCamera camera;

    /** A saved camera, online in the list; its row's settings button opens CameraSetActivity. */
    @Before
    public void openHub() {
        // The row is written before Phone.start, so MainActivity lists this camera as its first
        // row.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.DeviceInsert("0", ID, "admin", "Door", "");
        camera = StandInCamera.get(ID);
        MainActivity main = Phone.start();
        // Waits up to 10 s for the first listed camera to report status 3 before its row's
        // settings button is tapped.
        Phone.waitFor(10000, () -> MainActivity.list.get(0).getStatus() == 3);
        ListView rows = main.findViewById(R.id.devicesListView);
        Phone.tap(rows.getChildAt(0).findViewById(R.id.setBtn));
        hub = (CameraSetActivity) Phone.follow(main);
    }

    /** Taps an entry and returns the screen it starts, once the camera's replies are in. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int entry) {
        // The 600 ms wait comes after the new screen has started, so the values it asks the camera
        // for are in place before a test reads them.
        Phone.tap(from.findViewById(entry));
        T screen = (T) Phone.follow(from);
        Phone.wait(600);
        return screen;
    }

    /** Taps the button and waits for the screen to close; the toast it leaves. */
    static String closes(Activity screen, int button) {
        // A finished screen is taken as the sign that the save went through, and the latest toast
        // then tells which outcome the screen reported.
        Phone.tap(screen.findViewById(button));
        Phone.waitFor(3000, screen::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean on(Activity a, int id) {
        View v = a.findViewById(id);
        // SwitchButton keeps its own state; every other id read through on must be a
        // CompoundButton, or the cast fails.
        return v instanceof SwitchButton ? ((SwitchButton) v).getState() : ((CompoundButton) v).isChecked();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static View dialog(int id) {
        // Reads from the latest dialog shown, so the dialog must already be open when this is
        // called.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** A row of the list in the dialog or popup on top. */
    static void pick(ListView list, int row) {
        // The row view is built from the adapter and passed to performItemClick, so the click does
        // not depend on the list's laid-out children; the waits let the popup appear and the
        // choice apply.
        Phone.wait(100);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Phone.wait(100);
    }

    /** A finger drags a picker wheel until the given hour is in the middle. */
    static void choose(View wheel, int hour) {
        // rows is how many steps the wheel must move from the hour it shows now, each step one 36
        // dp row in pixels; a positive count moves the finger up. For example, going from 08 to 12
        // at density 1.0 gives 4 rows, with moves to y 464, 428, 392 and 356 and the release at
        // 356.
        int rows = hour - Integer.parseInt(((PickerView) wheel).getSelectItem());
        float h = 36 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        for (int i = 1; i <= Math.abs(rows); i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 - Math.signum(rows) * i * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - rows * h, 0));
    }

    /**
     * The second open starts a new activity, so the values checked after saving are freshly
     * loaded, not kept in the closed screen's views.
     */
    @Test
    public void mediaSetSavesFlipModeVolumeAndQuality() {
        Activity m = open(hub, R.id.mediaSetBtn);
        assertFalse(on(m, R.id.inversion_picture_switch));
        assertTrue(on(m, R.id.mode_rh));
        assertTrue(on(m, R.id.rb_recquality_high));
        assertEquals(20, ((SeekBar) m.findViewById(R.id.volume_seek)).getProgress());
        Phone.tap(m.findViewById(R.id.inversion_picture_switch));
        Phone.tap(m.findViewById(R.id.mode_xy));
        Phone.tap(m.findViewById(R.id.rb_recquality_low));
        ((SeekBar) m.findViewById(R.id.volume_seek)).setProgress(7);
        assertEquals(text(R.string.success_modify_toast), closes(m, R.id.ensureBtn));
        m = open(hub, R.id.mediaSetBtn);
        assertTrue(on(m, R.id.inversion_picture_switch));
        assertTrue(on(m, R.id.mode_xy));
        assertTrue(on(m, R.id.rb_recquality_low));
        assertEquals(7, ((SeekBar) m.findViewById(R.id.volume_seek)).getProgress());
    }

    @Test
    public void alertSetSavesMotionDetectionAndAlarmActions() {
        Activity a = open(hub, R.id.alertSetBtn);
        assertTrue(on(a, R.id.motion_detection_Switch));
        assertEquals(2, ((SeekBar) a.findViewById(R.id.motion_detection_seek)).getProgress());
        assertFalse(on(a, R.id.motion_detectionfollow_Switch));
        assertFalse(on(a, R.id.alert_sentEmail_Switch));
        assertFalse(on(a, R.id.motion_detection_triggerphoto_Switch));
        assertTrue(on(a, R.id.motion_detection_triggervideo_Switch));
        assertFalse(on(a, R.id.motion_detection_triggerwhistle_Switch));
        // Tapping the text right of the seek bar raises its level by one, from 2 to 3, as checked
        // after reopening.
        Phone.tap(a.findViewById(R.id.motion_detection_seek_right_text));
        // Each of these five switches is toggled once, flipping its default, so every one reads
        // the opposite after reopening.
        for (int id : new int[]{R.id.motion_detectionfollow_Switch, R.id.alert_sentEmail_Switch,
                R.id.motion_detection_triggerphoto_Switch, R.id.motion_detection_triggervideo_Switch, R.id.motion_detection_triggerwhistle_Switch})
            Phone.tap(a.findViewById(id));
        assertEquals(text(R.string.success_modify_toast), closes(a, R.id.ensureBtn));
        a = open(hub, R.id.alertSetBtn);
        assertEquals(3, ((SeekBar) a.findViewById(R.id.motion_detection_seek)).getProgress());
        assertTrue(on(a, R.id.motion_detectionfollow_Switch));
        assertTrue(on(a, R.id.alert_sentEmail_Switch));
        assertTrue(on(a, R.id.motion_detection_triggerphoto_Switch));
        assertFalse(on(a, R.id.motion_detection_triggervideo_Switch));
        assertTrue(on(a, R.id.motion_detection_triggerwhistle_Switch));
        // Motion detection is switched off in a second save, so the first reopen could still check
        // the sub-settings while detection was on.
        Phone.tap(a.findViewById(R.id.motion_detection_Switch));
        assertEquals(text(R.string.success_modify_toast), closes(a, R.id.ensureBtn));
        a = open(hub, R.id.alertSetBtn);
        assertFalse(on(a, R.id.motion_detection_Switch));
    }

    /**
     * The grid's adapter list holds one int per cell, and the assertions read 1 as selected and 0
     * as clear.
     */
    static int[] cells(Activity area) {
        return ((GridAdapter) ((AbsListView) area.findViewById(R.id.gridView1)).getAdapter()).getList();
    }

    @Test
    public void alertAreaSetSavesTheGrid() {
        // The area screen opens from the alert screen, not from the hub, and the reopen repeats
        // that path.
        Activity area = open(open(hub, R.id.alertSetBtn), R.id.Alert_area);
        assertEquals(0, cells(area)[21]);
        Phone.tap(area.findViewById(R.id.allselect));
        View grid = area.findViewById(R.id.gridView1), cell = ((AbsListView) grid).getChildAt(21);
        // getLeft and getTop are relative to the grid, so this is cell 21's centre in the grid's
        // own coordinates, which is where the touch is dispatched.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(text(R.string.success_modify_toast), closes(area, R.id.set_save));
        // Select all set every cell and the tap cleared cell 21, so the saved grid expected back
        // is 240 ones with a 0 at index 21.
        int[] want = new int[240];
        java.util.Arrays.fill(want, 1);
        want[21] = 0;
        assertArrayEquals(want, cells(open(open(hub, R.id.alertSetBtn), R.id.Alert_area)));
    }

    /** Monday gets 08:00-12:00 and 13:00-14:00 picked on the wheels. */
    static void customMonday(Activity r) {
        // Choosing rb_custom builds the week list, and the short wait lets its rows exist before
        // row 1 is read.
        Phone.tap(r.findViewById(R.id.rb_custom));
        Phone.wait(200);
        View monday = ((ListView) r.findViewById(R.id.week_list)).getChildAt(1);
        Phone.tap(monday.findViewById(R.id.img_drop_down));
        // Each entry gives the period row to tap, its start hour and its end hour; pickerView1
        // takes the start and pickerView3 the end, and ensure confirms each period.
        int[][] periods = {{R.id.linearlayout1, 8, 12}, {R.id.linearlayout2, 13, 14}};
        for (int[] p : periods) {
            Phone.tap(monday.findViewById(p[0]));
            choose(dialog(R.id.pickerView1), p[1]);
            choose(dialog(R.id.pickerView3), p[2]);
            Phone.tap(dialog(R.id.ensure));
        }
    }

    static void seesCustomMonday(Activity r) {
        assertTrue(on(r, R.id.rb_custom));
        Phone.wait(200);
        ListView week = r.findViewById(R.id.week_list);
        // After reloading, row 0 is expected to be ticked as well as Monday in row 1.
        assertTrue(((CompoundButton) week.getChildAt(0).findViewById(R.id.cb_week)).isChecked());
        View monday = week.getChildAt(1);
        assertTrue(((CompoundButton) monday.findViewById(R.id.cb_week)).isChecked());
        int[] ids = {R.id.tv_starthour1, R.id.tv_tohour1, R.id.tv_starthour2, R.id.tv_tohour2, R.id.tv_toperiod2};
        // The expected texts are two-digit, zero-padded values matching the hours picked on the
        // wheels.
        String[] want = {"08", "12", "13", "14", "00"}, got = new String[ids.length];
        for (int i = 0; i < ids.length; i++) got[i] = ((TextView) monday.findViewById(ids[i])).getText().toString();
        assertArrayEquals(want, got);
    }

    @Test
    public void recordTimeSetSavesTheRecordingPlan() {
        Activity r = open(hub, R.id.recordSetBtn);
        assertTrue(on(r, R.id.rb_allday));
        customMonday(r);
        // Saving a plan toasts record_set_success, not the success_modify_toast the other screens
        // use.
        assertEquals(text(R.string.record_set_success), closes(r, R.id.ensureBtn));
        seesCustomMonday(open(hub, R.id.recordSetBtn));
    }

    @Test
    public void recordTimeSetFromAlertSetSavesTheAlarmTimes() {
        // The screen reached from the alert screen's time entry uses the same ids, shows the alarm
        // title and saves its own Monday periods through the same round trip.
        Activity r = open(open(hub, R.id.alertSetBtn), R.id.motion_detection_timeset);
        assertEquals(text(R.string.alarmtime_model_set_activity), shown(r, R.id.tv_title));
        assertTrue(on(r, R.id.rb_allday));
        customMonday(r);
        assertEquals(text(R.string.record_set_success), closes(r, R.id.ensureBtn));
        seesCustomMonday(open(open(hub, R.id.alertSetBtn), R.id.motion_detection_timeset));
    }

    @Test
    public void emailSetSavesServerAndReceiversAndSendsATest() {
        Activity e = open(hub, R.id.emailSetBtn);
        assertEquals("", shown(e, R.id.et_server_name));
        // Picking row 0 of the provider popup is expected to fill in the server, port, encryption
        // and sender shown after reopening.
        Phone.tap(e.findViewById(R.id.img_email));
        pick((ListView) dialog(R.id.utils_popup_list), 0);
        type(e, R.id.et_pwd, "secret");
        type(e, R.id.et_receiver2, "b@example.com");
        // The first test tap gives email_set_tip; a second tap straight after is turned away with
        // repeatalert.
        Phone.tap(e.findViewById(R.id.email_test_btn));
        assertEquals(text(R.string.email_set_tip), ShadowToast.getTextOfLatestToast());
        Phone.tap(e.findViewById(R.id.email_test_btn));
        assertEquals(text(R.string.repeatalert), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.success_modify_toast), closes(e, R.id.ensureBtn));
        e = open(hub, R.id.emailSetBtn);
        assertEquals("smtp.gmail.com", shown(e, R.id.et_server_name));
        assertEquals("465", shown(e, R.id.et_port));
        assertTrue(on(e, R.id.cb_encrypt));
        assertEquals("googleID", shown(e, R.id.et_sender));
        assertEquals("secret", shown(e, R.id.et_pwd));
        assertEquals("to@Email.com", shown(e, R.id.et_receiver1));
        assertEquals("b@example.com", shown(e, R.id.et_receiver2));
        // The third receiver was never typed into, so it stays empty.
        assertEquals("", shown(e, R.id.et_receiver3));
    }

    @Test
    public void netSetShowsTheScanAndJoinsAnotherNetwork() {
        Activity n = open(hub, R.id.netSetBtn);
        assertEquals("HomeNet", shown(n, R.id.device_wifi_text));
        ListView nets = n.findViewById(R.id.net_list);
        // The scan lists two networks, and row 1 is picked to join.
        assertEquals(2, nets.getAdapter().getCount());
        pick(nets, 1);
        ((EditText) dialog(R.id.builder_psw)).setText("short");
        // A short password is refused with a toast while the dialog stays open; the empty password
        // then given is accepted, and the screen closes with wifi_config_success.
        Phone.tap(dialog(R.id.builder_ok));
        assertEquals(text(R.string.text_toast_pwdisshort), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog(R.id.builder_psw)).setText("");
        Phone.tap(dialog(R.id.builder_ok));
        Phone.waitFor(3000, n::isFinishing);
        assertEquals(text(R.string.wifi_config_success), ShadowToast.getTextOfLatestToast());
        // After joining, the reopened screen shows the network picked from the scan.
        assertEquals("Cafe", shown(open(hub, R.id.netSetBtn), R.id.device_wifi_text));
    }

    @Test
    public void storageSetShowsTheCardAndFormatsIt() {
        Activity s = open(hub, R.id.saveSetBtn);
        assertEquals(text(R.string.sdcard_mount_text), shown(s, R.id.sdcard_status_text));
        assertEquals("29.723GB", shown(s, R.id.storage_capacity_text));
        assertEquals("28.723GB", shown(s, R.id.storage_rest_capacity_text));
        assertTrue(s.findViewById(R.id.format_sdcart_btn).isClickable());
        // Two confirmed format taps in a row: the second is turned away with repeatalert while the
        // first is still running. showedToast finds a toast shown at any point, so later toasts
        // don't hide it.
        for (int i = 0; i < 2; i++) {
            Phone.tap(s.findViewById(R.id.format_sdcart_btn));
            Phone.tap(dialog(R.id.btn_yes));
        }
        assertTrue(ShadowToast.showedToast(text(R.string.repeatalert)));
        Phone.waitFor(3000, s::isFinishing);
        assertTrue(ShadowToast.showedToast(text(R.string.success_format_sdcard_text)));
        s = open(hub, R.id.saveSetBtn);
        // Once formatted, the free space is expected to equal the card's full capacity.
        assertEquals("29.723GB", shown(s, R.id.storage_rest_capacity_text));
    }

    @Test
    public void timeSetSendsThePickedTimeAndZone() throws Exception {
        Activity t = open(hub, R.id.timeSetBtn);
        ((Spinner) t.findViewById(R.id.spinner)).setSelection(20);
        // DatePicker months count from 0, so month 0 in updateDate matches "01" in the string
        // parsed below.
        Phone.tap(t.findViewById(R.id.date_editText));
        ((DatePicker) dialog(R.id.datePicker)).updateDate(2030, 0, 2);
        ((TimePicker) dialog(R.id.timePicker)).setHour(9);
        ((TimePicker) dialog(R.id.timePicker)).setMinute(30);
        Phone.tap(dialog(R.id.ensure));
        // The camera's reply may come (and its toast show) while a tap's looper runs: ask for the toasts shown.
        Phone.tap(t.findViewById(R.id.time_set_btn));
        assertTrue(ShadowToast.showedToast(text(R.string.alert_cmdsending)));
        Phone.tap(t.findViewById(R.id.time_set_btn));
        assertTrue(ShadowToast.showedToast(text(R.string.repeatalert)));
        Phone.waitFor(3000, t::isFinishing);
        assertEquals(text(R.string.success_modify_toast), ShadowToast.getTextOfLatestToast());
        // The zone sent is the text of timezone_item at index 20, the position picked on the
        // spinner.
        assertEquals(t.getResources().getStringArray(R.array.timezone_item)[20], camera.setting("timezone"));
        // SimpleDateFormat parses in the default zone, so set is the picked time as the phone
        // reads it.
        long set = new SimpleDateFormat("yyyy.MM.dd.HH.mm").parse("2030.01.02.09.30").getTime();
        // timeoffset is taken as the camera's time minus the phone's now, so now plus the offset
        // must land within a minute of the picked time.
        assertEquals(set, System.currentTimeMillis() + Long.parseLong(camera.setting("timeoffset")), 60000);
    }

    @Test
    public void timeSetSyncSendsTheZonesTimeOnSummerTime() {
        // A phone in a zone on summer time today.
        TimeZone phone = TimeZone.getDefault(), berlin = TimeZone.getTimeZone("Europe/Berlin");
        // Berlin is used when it is on summer time today, otherwise Sydney, whose summer falls in
        // the other half of the year.
        TimeZone.setDefault(berlin.inDaylightTime(new Date()) ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
        try {
            Activity t = open(hub, R.id.timeSetBtn);
            ((Spinner) t.findViewById(R.id.spinner)).setSelection(20);
            Phone.tap(t.findViewById(R.id.time_set_quick_btn));
            Phone.waitFor(3000, t::isFinishing);
            // The quick button sends entry 20's offset in seconds, 16200, where
            // timeSetSendsThePickedTimeAndZone sees the entry's text.
            assertEquals("16200", camera.setting("timezone"));
            // The camera's clock shows GMT+04:30's time, which is that far from the phone's.
            long ahead = 16200000 - TimeZone.getDefault().getOffset(System.currentTimeMillis());
            // With the phone at +02:00 (7200000 ms), ahead is 16200000 - 7200000 = 9000000 ms,
            // which is 2.5 hours; a minute's tolerance covers the time between the sync and this
            // read.
            assertEquals(ahead, Long.parseLong(camera.setting("timeoffset")), 60000);
        } finally {
            // The default zone is put back even if an assertion fails, so later tests run in the
            // zone they started with.
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void ptzSetSavesReturnToPresetAndInterval() {
        Activity p = open(hub, R.id.ptzSetBtn);
        assertFalse(on(p, R.id.Switch_attentionpoint));
        assertEquals(0, ((Spinner) p.findViewById(R.id.spinner_adjusttime)).getSelectedItemPosition());
        Phone.tap(p.findViewById(R.id.Switch_attentionpoint));
        ((Spinner) p.findViewById(R.id.spinner_adjusttime)).setSelection(3);
        // The switch is tapped once from off and the spinner moved to position 3; both are
        // expected back after reopening.
        assertEquals(text(R.string.success_modify_toast), closes(p, R.id.ensureBtn));
        p = open(hub, R.id.ptzSetBtn);
        assertTrue(on(p, R.id.Switch_attentionpoint));
        assertEquals(3, ((Spinner) p.findViewById(R.id.spinner_adjusttime)).getSelectedItemPosition());
    }

    @Test
    public void rtmpSetSavesTheStream() {
        Activity r = open(hub, R.id.rtmpBtn);
        assertFalse(on(r, R.id.Switch_rtmp));
        Phone.tap(r.findViewById(R.id.Switch_rtmp));
        type(r, R.id.et_rtmp_server, "rtmp://live.example/app");
        type(r, R.id.et_stream_name, "door");
        type(r, R.id.et_user_name, "me");
        type(r, R.id.et_password, "pw1");
        Phone.tap(r.findViewById(R.id.img_menu));
        // Row 1 of the resolution popup shows as 160*120 in tv_resolution, before and after
        // saving.
        pick((ListView) dialog(R.id.utils_popup_list), 1);
        assertEquals("160*120", shown(r, R.id.tv_resolution));
        assertEquals(text(R.string.success_modify_toast), closes(r, R.id.ensureBtn));
        r = open(hub, R.id.rtmpBtn);
        assertTrue(on(r, R.id.Switch_rtmp));
        // Switch_abr was never tapped, so it keeps its off state through the save.
        assertFalse(on(r, R.id.Switch_abr));
        assertEquals("rtmp://live.example/app", shown(r, R.id.et_rtmp_server));
        assertEquals("door", shown(r, R.id.et_stream_name));
        assertEquals("me", shown(r, R.id.et_user_name));
        assertEquals("pw1", shown(r, R.id.et_password));
        assertEquals("160*120", shown(r, R.id.tv_resolution));
    }

    @Test
    public void osdSetSavesTheNameOnThePicture() {
        Activity o = open(hub, R.id.osdBtn);
        assertEquals("IPC-1", shown(o, R.id.et_osd));
        // Spaces, quotes and a hyphen check that the name comes back exactly as typed.
        type(o, R.id.et_osd, "Front-door 'A'");
        assertEquals(text(R.string.success_modify_toast), closes(o, R.id.ensureBtn));
        assertEquals("Front-door 'A'", shown(open(hub, R.id.osdBtn), R.id.et_osd));
    }

    @Test
    public void guestPasswordActivitySetsTheGuestPassword() {
        // The guest screen opens from the password screen, not from the hub.
        Activity g = open(open(hub, R.id.passwordSetBtn), R.id.gustMgrBtn);
        type(g, R.id.enter_password_edt, "visitor9");
        type(g, R.id.ensure_password_edt, "visitor8");
        Phone.tap(g.findViewById(R.id.guest_password_btn));
        // Mismatched entries are refused with a toast and the screen stays open, so the second
        // entry is corrected and saved on the same screen.
        assertEquals(text(R.string.new_password_fail_toast), ShadowToast.getTextOfLatestToast());
        type(g, R.id.ensure_password_edt, "visitor9");
        assertEquals(text(R.string.success_modify_toast), closes(g, R.id.guest_password_btn));
        // The camera now refuses the guest password as the new admin password.
        Activity m = open(open(hub, R.id.passwordSetBtn), R.id.passwordMgrBtn);
        type(m, R.id.old_password_edt, "admin");
        type(m, R.id.new_password_edt, "visitor9");
        type(m, R.id.password_again_edt, "visitor9");
        Phone.tap(m.findViewById(R.id.manager_password_btn));
        // The refusal comes from the camera, so a fixed wait gives its reply time to arrive; the
        // screen stays open, so closes is not used.
        Phone.wait(500);
        assertEquals(text(R.string.guestpwd_adminpwd_same), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerPasswordActivityChangesTheAdminPassword() {
        Activity m = open(open(hub, R.id.passwordSetBtn), R.id.passwordMgrBtn);
        type(m, R.id.old_password_edt, "wrong");
        type(m, R.id.new_password_edt, "door42");
        type(m, R.id.password_again_edt, "door42");
        Phone.tap(m.findViewById(R.id.manager_password_btn));
        // A wrong old password is refused with a toast, leaving the screen open for the corrected
        // entry.
        assertEquals(text(R.string.password_fail_toast), ShadowToast.getTextOfLatestToast());
        type(m, R.id.old_password_edt, "admin");
        assertEquals(text(R.string.success_restart), closes(m, R.id.manager_password_btn));
        // The app links again with the new password, and the screen takes it as the old one.
        Phone.waitFor(8000, () -> MainActivity.list.get(0).getStatus() == 3);
        m = open(open(hub, R.id.passwordSetBtn), R.id.passwordMgrBtn);
        type(m, R.id.old_password_edt, "door42");
        type(m, R.id.new_password_edt, "door43");
        type(m, R.id.password_again_edt, "door43");
        assertEquals(text(R.string.success_restart), closes(m, R.id.manager_password_btn));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics, which reads the picture files
    public void cameraSetActivityShowsTheCameraAndClosesWhenItDrops() {
        assertEquals(ID, shown(hub, R.id.cameraID));
        assertEquals("Door", shown(hub, R.id.cameraName));
        Phone.tap(hub.findViewById(R.id.infoBtn));
        String info = ((TextView) dialog(R.id.utils_popup_text)).getText().toString();
        // info is passed as the failure message, so a miss shows the popup text that was read.
        assertTrue(info, info.contains(ID) && info.contains("1.1.1.1"));
        Phone.tap(dialog(R.id.utils_popup_ok));
        // The camera restarts and drops the link.
        Phone.tap(hub.findViewById(R.id.btn_reboot));
        Phone.tap(dialog(R.id.btn_yes));
        // After the reboot is confirmed, the hub is expected to finish on its own and toast
        // network_disconnect.
        Phone.waitFor(4000, hub::isFinishing);
        assertEquals(text(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
    }
}
