/*
 * Covers alarm pushes end to end: before each test CAM1 is saved as Door with its push flags set,
 * and start launches the app and waits until StandInPushServer lists CAM1 as subscribed for
 * NoticeUtil.DPS_token and the camera reports status 3. Alarms raised on StandInCamera go through
 * the push server to the app, and each test checks where they land: the count in the messages tab
 * title, NoticeActivity, posted notifications and the notices in the database. Subscription state
 * is read on both sides, the server's subscribed set and the far and local flags DBHelper keeps
 * per camera, so the test can see that they agree. Pushes arrive asynchronously, so every check
 * polls.
 */
package com.lansaTro.camera.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.PhoneVideoView;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.AlertSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.NoticeActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.fragment.MainFragment2;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.utils.NoticeUtil;
import com.seldeto.api.StandInCamera;
import com.torbemex.ppcs_api.DPS_Service;
import com.torbemex.ppcs_api.StandInPushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm pushes from the stand-in camera through the stand-in push server to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String CAM1 = "INEW-000010-NUZZM", CAM2 = "INEW-000020-PQRST";
    Application app;
    /**
     * Opened before each test and left open, since the tests read and edit subscription flags and
     * notices through it.
     */
    DBHelper db;

    /** CAM1 saved as "Door" and its push switch turned on (subscribed at the start). */
    @Before
    public void savedCamera() {
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
        db.openDatabase();
        db.DeviceInsert("0", CAM1, "admin", "Door", "");
        db.editSubInfo(CAM1, true, false);
    }

    MainActivity start() {
        MainActivity main = Phone.start();
        // Eight seconds covers both the subscription made at start and the first camera reaching
        // status 3.
        Phone.waitFor(8000, () -> StandInPushServer.subscribed(CAM1, NoticeUtil.DPS_token) && MainActivity.list.get(0).getStatus() == 3);
        return main;
    }

    View messages(MainActivity main) {
        // Switches to the messages tab and, after 300 ms for the switch, returns the root view of
        // the MainFragment2 found among the fragment manager's fragments.
        Phone.tap(main.findViewById(R.id.ll_address));
        Phone.wait(300);
        for (Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof MainFragment2) return f.getView();
        throw new AssertionError("no messages tab");
    }

    static String title(View screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }

    /** Waits until the messages tab counts n. */
    static void count(View screen, int n) {
        // The count ends the title in parentheses: after two alarms the title ends with (2).
        Phone.waitFor(6000, () -> title(screen).endsWith("(" + n + ")"));
    }

    Activity noticeActivity(MainActivity main) {
        Phone.tap(main.findViewById(R.id.ll_setting));
        Phone.tap(main.findViewById(R.id.noticeManagerBtn));
        // NoticeActivity is reached through the settings tab and its notice manager button.
        Activity notices = Phone.follow(main);
        Phone.wait(300);
        return notices;
    }

    /** The alarm notification posted for camera id, or null. */
    Notification notification(String id) {
        Notification shown = null;
        // Matches by a title made of the camera ID, a colon and the motion alarm text; when
        // several match the last one wins, and null means none.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if ((id + ":" + app.getString(R.string.text_push_md)).equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        return shown;
    }

    static StandInCamera camera(String id) {
        return StandInCamera.get(id);
    }

    /** The retry loop at the start, AlertSetActivity's push switch, NoticeActivity's buttons. */
    @Test
    public void subscribeAndUnsubscribe() {
        NoticeUtil notice = NoticeUtil.getInstance(app, null);
        db.DeviceInsert("0", CAM2, "123456", "Yard", "");
        // CAM2 starts subscribed on the server with flags (false, true); after start the server
        // must have dropped it and both of its flags must read false, while both of CAM1's read
        // true.
        notice.WiPN_Subscribe(CAM2, NoticeUtil.DPS_token);
        db.editSubInfo(CAM2, false, true);
        MainActivity main = start();
        Phone.waitFor(3000, () -> !StandInPushServer.subscribed(CAM2, NoticeUtil.DPS_token)
                && db.getSubInfo(CAM1).getFarsub() && !db.getSubInfo(CAM2).getFarsub());
        assertTrue(db.getSubInfo(CAM1).getLocalsub());
        assertFalse(db.getSubInfo(CAM2).getLocalsub());

        // AlertSetActivity is built directly with position 0, the first camera, instead of being
        // reached through the screens.
        Activity alert = Robolectric.buildActivity(AlertSetActivity.class,
                new Intent(main, AlertSetActivity.class).putExtra("position", 0)).setup().get();
        Phone.wait(500);
        // The first tap turns the switch off, unsubscribing CAM1 and clearing both flags; the
        // second turns it on again and restores both.
        Phone.tap(alert.findViewById(R.id.switch_accept_push));
        Phone.waitFor(3000, () -> !StandInPushServer.subscribed(CAM1, NoticeUtil.DPS_token) && !db.getSubInfo(CAM1).getLocalsub());
        assertFalse(db.getSubInfo(CAM1).getFarsub());
        Phone.tap(alert.findViewById(R.id.switch_accept_push));
        Phone.waitFor(3000, () -> StandInPushServer.subscribed(CAM1, NoticeUtil.DPS_token) && db.getSubInfo(CAM1).getFarsub());
        assertTrue(db.getSubInfo(CAM1).getLocalsub());

        Activity notices = noticeActivity(main);
        Phone.tap(notices.findViewById(R.id.button1));
        // The six IDs that button1 subscribes; none of them is a saved camera.
        String[] ids = {"PPCS-014676-FGETY", "PPCS-014677-LUSJX", "PPCS-014678-BGKBY", "PPCS-014679-LMFVB", "PPCS-014680-FBHBB", "PPCS-014126-KMUWU"};
        Phone.waitFor(3000, () -> {
            for (String id : ids) if (!StandInPushServer.subscribed(id, NoticeUtil.DPS_token)) return false;
            return true;
        });
        Phone.tap(notices.findViewById(R.id.button3));
        // button3 answers with a toast, and only the end of its text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("--subscrib checking..."));
    }

    /** An alarm reaches the messages tab, NoticeActivity and a notification that opens the messages tab. */
    @Test
    public void receiveAnAlarm() {
        MainActivity main = start();
        View screen = messages(main);
        camera(CAM1).raiseMotionAlarm();
        count(screen, 1);
        // The message line uses the camera's saved name, Door, while the notification title uses
        // its ID.
        assertTrue(Phone.texts(main).contains("Door:" + app.getString(R.string.text_push_md_md)));

        Notification shown = notification(CAM1);
        assertTrue(shown != null);
        // Going home first hides the messages tab, so seeing it again proves that the
        // notification's intent opened it.
        Phone.tap(main.findViewById(R.id.ll_home));
        assertFalse(screen.isShown());
        try {
            // send() fires the PendingIntent; Robolectric records the started activity instead of
            // delivering it, so the test passes it to the running main screen through onNewIntent.
            shown.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, open);
        Phone.wait(100);
        assertTrue(screen.isShown());

        Activity notices = noticeActivity(main);
        assertTrue(Phone.texts(notices).contains("Door:" + app.getString(R.string.text_push_md_md)));
    }

    /** The alarms DPS_Service drops: a repeat, an old one, one with the camera's push turned off here, one from a camera not saved. */
    @Test
    public void alarmsAreDroppedAsTheCodeSays() throws Exception {
        MainActivity main = start();
        View screen = messages(main);
        Date t = camera(CAM1).raiseMotionAlarm();
        count(screen, 1);
        // After the first alarm come four more: the same time again, one eight days old, one after
        // CAM1's flags are changed, and one from CAM2, which was subscribed but never saved; only
        // the first may be stored.
        StandInPushServer.alarm(CAM1, t, 1, 1);
        // 8 * 24 * 3600 * 1000L is eight days in milliseconds, and the L keeps the product in
        // long.
        StandInPushServer.alarm(CAM1, new Date(t.getTime() - 8 * 24 * 3600 * 1000L), 1, 1);
        db.editSubInfo(CAM1, false, true);
        camera(CAM1).raiseMotionAlarm();
        NoticeUtil.getInstance(app, null).WiPN_Subscribe(CAM2, NoticeUtil.DPS_token);
        camera(CAM2).raiseMotionAlarm();
        // The wait ends once the server no longer lists CAM2, and 300 ms more passes before the
        // notices are counted.
        Phone.waitFor(6000, () -> !StandInPushServer.subscribed(CAM2, NoticeUtil.DPS_token));
        Phone.wait(300);
        assertEquals(1, db.GetAllNotices().size());
        assertTrue(title(screen).endsWith("(1)"));
    }

    /** A tap on a notice fetches its clip from the camera and plays it; delete one, delete all; the push switch. */
    @Test
    public void messagesPlayClipsAndDelete() throws Exception {
        MainActivity main = start();
        View screen = messages(main);
        Date t = camera(CAM1).raiseMotionAlarm();
        count(screen, 1);
        ListView list = (ListView) screen.findViewById(R.id.list_order_logistics);
        Phone.tap(list.getChildAt(0).findViewById(R.id.push_img));
        // The clip is named from the alarm time as yyyyMMddHHmmss plus .mp4 in Manager.Path_push;
        // the first tap fetches it and the second plays it.
        File clip = new File(Manager.Path_push, new SimpleDateFormat("yyyyMMddHHmmss").format(t) + ".mp4");
        Phone.waitFor(6000, () -> clip.length() > 0 && list.getChildAt(0).findViewById(R.id.img_play).isShown());
        Phone.tap(list.getChildAt(0).findViewById(R.id.push_img));
        VideoView video = (VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.utils_video);
        // PhoneVideoView is the shadow that records the path given to the VideoView.
        assertEquals(clip.getPath(), Shadow.<PhoneVideoView>extract(video).getVideoPath());
        assertTrue(video.isPlaying());
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.utils_video_close));

        // One second apart, so the second alarm's time differs from the first at the seconds
        // precision of the clip names.
        Phone.wait(1000);
        camera(CAM1).raiseMotionAlarm();
        count(screen, 2);
        // Deleting row 0 leaves one notice, both in the title count and in the database.
        Phone.tap(list.getChildAt(0).findViewById(R.id.deleteBtn));
        count(screen, 1);
        assertEquals(1, db.GetAllNotices().size());
        Phone.tap(screen.findViewById(R.id.deleteall));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        count(screen, 0);

        // checkBox1 turns pushes off: once the server's queue for the token is empty the count
        // must still be 0, and a second tap turns them on again so the next alarm counts.
        Phone.tap(screen.findViewById(R.id.checkBox1));
        camera(CAM1).raiseMotionAlarm();
        Phone.waitFor(3000, () -> StandInPushServer.queued(NoticeUtil.DPS_token) == 0);
        Phone.wait(500);
        assertTrue(title(screen).endsWith("(0)"));
        Phone.tap(screen.findViewById(R.id.checkBox1));
        camera(CAM1).raiseMotionAlarm();
        count(screen, 1);
    }

    /** BOOT_COMPLETED starts DPS_Service through Alarm_Receiver, pushes arrive, and its 30-second alarm starts it again. */
    @Test
    public void bootStartsThePushService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.waitFor(3000, () -> !Phone.starts().isEmpty());
        // The first service started after the boot broadcast must be DPS_Service.
        assertEquals(DPS_Service.class.getName(), Phone.starts().get(0).getComponent().getClassName());
        NoticeUtil.getInstance(app, null).WiPN_Subscribe(CAM1, NoticeUtil.DPS_token);
        camera(CAM1).raiseMotionAlarm();
        Phone.waitFor(6000, () -> notification(CAM1) != null);
        // The running-service notification is looked up by the id R.drawable.imgflow_3 and must
        // carry the app's name as its title.
        Notification running = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.drawable.imgflow_3);
        assertEquals(app.getString(R.string.lbl_app_name), running.extras.getString(Notification.EXTRA_TITLE));

        int before = Phone.starts().size();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm must lead to another start, seen as the list of starts
        // growing.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Phone.waitFor(3000, () -> Phone.starts().size() > before);
    }
}
