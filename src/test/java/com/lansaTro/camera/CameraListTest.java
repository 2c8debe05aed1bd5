/*
 * Drives the app's camera list tab under Robolectric against StandInCamera instances, starting
 * each test from a fresh launch. A test saves camera rows (id, password, name) in the database,
 * starts the app, and waits for each DeviceInfo in MainActivity.list to reach a status before it
 * reads or taps the list rows. In these tests status 3 goes with the online text, 2 with the
 * invalid-password text and -1 with the offline text. MainActivity.list is static and shared by
 * every test, so start resets it and the @After method closes each device left in it.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansaTro.camera.activity.CameraEditActivity;
import com.lansaTro.camera.activity.CameraSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.OfflineHelpActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Utils;
import com.seldeto.api.StandInCamera;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera list tab (MainFragment1, DeviceAdapter2) against the stand-in cameras, from the start. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * HALL and YARD reach status 3 with the passwords the tests save for them; UNKNOWN is the id
     * that must stay at -1.
     */
    static final String HALL = "INEW-000010-NUZZM", YARD = "INEW-000020-PQRST", UNKNOWN = "INEW-000099-ABCDE";
    MainActivity main;

    /** Saves the cameras (id, password, name) as the app does, then starts the app from the launcher. */
    void start(String... cameras) {
        MainActivity.list = null; // a fresh process: the list is read from the DB again
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The arguments are read in threes; a count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException on the last group. For example, start(HALL, "admin",
        // "Hall") inserts one row, with "0" as the first argument.
        for (int i = 0; i < cameras.length; i += 3) db.DeviceInsert("0", cameras[i], cameras[i + 1], cameras[i + 2]);
        // The rows are inserted before the launch because the list, reset above, is filled from
        // the database when the app starts.
        main = Phone.start();
    }

    /**
     * Both cameras get passwords their StandInCamera accepts, and both must be at status 3 before
     * any row is read.
     */
    void startHallAndYard() {
        start(HALL, "admin", "Hall", YARD, "123456", "Yard");
        waitOnline(HALL, YARD);
    }

    @After
    public void end() {
        // A test that never started the app leaves list null, and nothing is closed.
        if (MainActivity.list != null) for (DeviceInfo d : MainActivity.list) d.close();
    }

    static DeviceInfo device(String id) {
        // A linear search by id that returns null when the id is absent, so waitStatus on an id
        // that is not in the list throws NullPointerException.
        for (DeviceInfo d : MainActivity.list) if (d.getDeviceId().equals(id)) return d;
        return null;
    }

    static void waitStatus(int status, String... ids) {
        // The ids are waited on one after another, each in its own Phone.waitFor call.
        for (String id : ids) Phone.waitFor(13000, () -> device(id).getStatus() == status);
    }

    static void waitOnline(String... ids) {
        waitStatus(3, ids);
    }

    /** The row of the list that shows the given name. */
    View row(String name) {
        // The short pause lets queued list updates reach the views before the children are read.
        Phone.wait(100);
        ListView list = main.findViewById(R.id.devicesListView);
        // Only the attached children are searched, so a row that is not shown returns null;
        // deleteAsksThenRemovesTheCamera relies on that null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.cameraTxt))) return row;
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    String state(String name) {
        return text(row(name), R.id.stateTxt);
    }

    String string(int id) {
        return main.getString(id);
    }

    static void yes() {
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics, which reads the picture files
    public void startConnectsEachCameraAndShowsItsPicture() {
        startHallAndYard();
        // The widths 320 and 640 tell each camera's own snapshot apart from the 160-wide
        // placeholder, so the wait ends only when both rows show their own pictures.
        Phone.waitFor(5000, () -> picture(row("Hall")) == 320 && picture(row("Yard")) == 640);
        assertEquals(string(R.string.main_online_text), state("Hall"));
        assertEquals(string(R.string.main_online_text), state("Yard"));
    }

    /** Width of the bitmap a row shows (the placeholder is 160 wide). */
    static int picture(View row) {
        // The cast assumes a BitmapDrawable; any other drawable type throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.cameraImg)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void wrongPasswordOffersTheEditScreenWhichSavesAndReconnects() {
        // HALL is saved with a password its camera rejects, so it settles at status 2 while YARD
        // still reaches 3.
        start(HALL, "wrong", "Hall", YARD, "123456", "Yard");
        waitOnline(YARD);
        waitStatus(2, HALL);
        assertEquals(string(R.string.main_invalid_text), state("Hall"));
        // On a row with status 2, a tap on the play area asks in a dialog, and confirming it leads
        // to CameraEditActivity.
        Phone.tap(row("Hall").findViewById(R.id.rl_play));
        yes();
        Activity edit = Phone.follow(main);
        assertTrue(edit instanceof CameraEditActivity);
        ((EditText) edit.findViewById(R.id.camera_edt)).setText("Hallway");
        ((EditText) edit.findViewById(R.id.camera_pwd)).setText("admin");
        Phone.tap(edit.findViewById(R.id.camera_edt_btn));
        assertTrue(edit.isFinishing());
        // The query reads DeviceList directly to prove that the edit screen rewrote both the name
        // and the password under the same deviceId.
        Cursor saved = Utils.db.rawQuery("select deviceName, devicePass from DeviceList where deviceId=?", new String[]{HALL});
        assertTrue(saved.moveToFirst());
        assertEquals("Hallway", saved.getString(0));
        assertEquals("admin", saved.getString(1));
        waitOnline(HALL);
        // The row is looked up under its new name, which shows that the list was redrawn from the
        // saved values.
        assertEquals(string(R.string.main_online_text), state("Hallway"));
    }

    @Test
    public void unknownCameraStaysOfflineAndOpensOfflineHelp() {
        start(HALL, "admin", "Hall", UNKNOWN, "admin", "Shed");
        waitOnline(HALL);
        // The extra second gives UNKNOWN time to change; its status must still be -1 afterwards.
        Phone.wait(1000);
        assertEquals(-1, device(UNKNOWN).getStatus());
        assertEquals(string(R.string.main_offline_text), state("Shed"));
        Phone.tap(row("Shed").findViewById(R.id.rl_play));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineHelpActivity.class.getName(), next.getComponent().getClassName());
        // Shed is the second saved camera, so its row index is 1.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    /** Screen off stops the heartbeats; the camera restarts meanwhile; a pull on the list brings it back. */
    @Test
    public void pullToRefreshReconnectsTheList() {
        startHallAndYard();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Once the screen-off broadcast arrives, HALL's heartThread must end.
        Phone.waitFor(3000, () -> !device(HALL).heartThread.isAlive());
        // The link index is taken before the reboot; a different value later proves that a new
        // link was made rather than the old one being kept.
        int link = device(HALL).getIndex();
        StandInCamera.get(HALL).reboot();
        Phone.wait(2500);
        assertEquals(3, device(HALL).getStatus()); // without a heartbeat nothing noticed
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        pull(pull);
        // All three must hold together: a new link, status 3 again, and the spinner finished.
        Phone.waitFor(6000, () -> device(HALL).getIndex() != link && device(HALL).getStatus() == 3 && !pull.isRefreshing());
        assertEquals(3, device(YARD).getStatus());
    }

    /** A finger drawn down over the list: the spinner shows and, once in place, asks for the refresh. */
    static void pull(SwipeRefreshLayout v) {
        long t = SystemClock.uptimeMillis();
        // All the events share the time stamp t. The finger moves from y 10 to 410 in 20-pixel
        // steps (21 moves, 400 pixels in all), far enough for SwipeRefreshLayout to start a
        // refresh on release.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 410; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        assertTrue(v.isRefreshing());
        // Robolectric draws no frames, so the spinner's move into place never ends: end it as its last frame does.
        try {
            // Reflection is needed because onAnimationEnd is protected on View; only children with
            // an animation set are ended.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < v.getChildCount(); i++)
                if (v.getChildAt(i).getAnimation() != null) end.invoke(v.getChildAt(i));
        } catch (Exception e) {
            // Any reflection failure becomes a test failure instead of being ignored.
            throw new AssertionError(e);
        }
    }

    @Test
    public void deleteAsksThenRemovesTheCamera() {
        startHallAndYard();
        Phone.tap(row("Hall").findViewById(R.id.deleteBtn));
        assertEquals(string(R.string.alert_deletedevice), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
        yes();
        // The size is checked right after the confirmation with no wait, so the removal must
        // already have happened when the tap returns.
        assertEquals(1, MainActivity.list.size());
        assertFalse(Utils.dbhelper.DeviceIsFind(HALL));
        assertTrue(Utils.dbhelper.DeviceIsFind(YARD));
        assertEquals(null, row("Hall"));
    }

    @Test
    public void alarmSwitchSends580AndTheRowFollowsTheCamera() {
        startHallAndYard();
        // HALL's row must first show the blue icon before the switch is tapped.
        Phone.waitFor(2000, () -> icon(row("Hall")) == R.drawable.fangyu_blue);
        Phone.tap(row("Hall").findViewById(R.id.alertBtn));
        // The camera's m1_enable setting turning to "0" shows that the switch reached HALL; YARD's
        // row must keep its blue icon.
        Phone.waitFor(3000, () -> "0".equals(StandInCamera.get(HALL).setting("m1_enable")));
        assertEquals(R.drawable.fangyu_gray, icon(row("Hall")));
        assertEquals(R.drawable.fangyu_blue, icon(row("Yard")));
    }

    static int icon(View row) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) row.findViewById(R.id.img_mdstatus)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartbeatKeepsCamerasOnlineAndReconnectsOneThatWasSilent() {
        startHallAndYard();
        // With HALL no longer answering, the heartbeat must bring it down to -1 while YARD stays
        // at 3. Once it answers again, it must come back to 3 with no action from the test.
        StandInCamera.get(HALL).setAnswering(false);
        waitStatus(-1, HALL);
        assertEquals(string(R.string.main_offline_text), state("Hall"));
        assertEquals(3, device(YARD).getStatus());
        StandInCamera.get(HALL).setAnswering(true);
        waitOnline(HALL);
    }

    @Test
    public void rebootFromCameraSettingsDropsTheCameraAndItComesBack() {
        startHallAndYard();
        Phone.tap(row("Hall").findViewById(R.id.setBtn));
        Activity set = Phone.follow(main);
        assertTrue(set instanceof CameraSetActivity);
        // The reboot is confirmed in a dialog. HALL must first drop to -1 and then return to 3 on
        // its own.
        Phone.tap(set.findViewById(R.id.btn_reboot));
        yes();
        waitStatus(-1, HALL);
        waitOnline(HALL);
    }
}
