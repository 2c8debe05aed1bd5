/*
 * Exercises the single-camera live screen: @Before logs in to one saved camera, taps its play row,
 * and waits for the loading spinner to appear and then vanish, so every test begins with a picture
 * already decoding. Effects are checked where they land as well as in the UI: Robolectric's audio
 * listener for sound, StandInCamera counters and settings for talk, pan and picture commands, new
 * files in the app's folders for snapshots and recordings, and the camera's recordConfigration for
 * quality. The play field is closed after each test unless the test has already closed it and
 * cleared it.
 */
package com.lansaTro.camera.play;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.utils.Manager;
import com.lansaTro.camera.view.PlayThread;
import com.seldeto.api.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static com.lansaTro.camera.play.Viewing.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Watching a camera live: from its row in the list to PlayActivity, and what a person does there. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    MainActivity main;
    PlayActivity play;

    @Before
    public void openLive() {
        main = home(HALL, "admin");
        Phone.tap(row(main, 0, R.id.rl_play));
        play = (PlayActivity) Phone.follow(main);
        // Checked before the wait, so the spinner is known to have been shown at all; a screen
        // that never showed it would otherwise pass the wait at once.
        assertTrue(play.findViewById(R.id.progressBar).isShown());
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
    }

    @After
    public void leave() {
        // livePicture closes the screen itself and sets the field to null, and this guard keeps it
        // from being closed a second time.
        if (play != null) Phone.close(play);
    }

    static boolean playing() {
        // Static so that PlayLivingTest can reuse it; it is true while any PlayThread in the JVM
        // is still alive.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof PlayThread && t.isAlive()) return true;
        return false;
    }

    /** The picture comes (spinner gone, controls on) and its decoder stops at once when the screen goes. */
    @Test
    public void livePicture() {
        assertTrue(play.findViewById(R.id.play_shotBtn_out).isClickable());
        assertTrue(playing());
        // Timing the close shows that it does not hang on the decoder: it must return within a
        // second and leave no player thread alive.
        long t = System.currentTimeMillis();
        Phone.close(play);
        assertTrue(System.currentTimeMillis() - t < 1000);
        assertFalse(playing());
        play = null;
    }

    /** Sound on plays the camera's sound on the phone's speaker; off stops it. */
    @Test
    public void sound() {
        AtomicLong heard = new AtomicLong();
        // The listener adds the length of every PCM buffer written to any AudioTrack, so heard
        // counts all sound output from here to the end of the test.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> heard.addAndGet(pcm.length));
        press(play.findViewById(R.id.play_voiceBtn_out));
        // Waits until more than 8000 elements of PCM data, counted by array length, have been
        // written, within three seconds.
        Phone.waitFor(3000, () -> heard.get() > 8000);
        press(play.findViewById(R.id.play_voiceBtn_out));
        // The 200 ms pause lets writes already under way finish before the baseline is read; after
        // that the count must not change for a full second.
        Phone.wait(200);
        long stopped = heard.get();
        Phone.wait(1000);
        assertEquals(stopped, heard.get());
    }

    /** Holding the talk button sends the phone's microphone to the camera in 320-byte frames; letting go ends it. */
    @Test
    public void talk() {
        StandInCamera camera = StandInCamera.get(HALL);
        View talk = play.findViewById(R.id.play_speeker_out);
        assertTrue(talk.isShown());
        // Driven with raw DOWN and UP events because the talk button is held, not clicked: DOWN
        // starts sending and UP ends it.
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Twenty 320-byte frames must reach the camera within two seconds.
        Phone.waitFor(2000, () -> camera.getTalkBytes() >= 320 * 20);
        touch(talk, MotionEvent.ACTION_UP, 10, 10, 0);
        Phone.wait(200);
        long said = camera.getTalkBytes();
        Phone.wait(500);
        assertEquals(said, camera.getTalkBytes());
        // A total that is a multiple of 320 shows that only whole frames were sent, none cut short
        // when the button was let go.
        assertEquals(0, said % 320);
    }

    /** A snapshot saves the picture as a PNG under the screenshot folder and offers to share it. */
    @Test
    public void snapshot() {
        // An empty baseline makes added list every file already in the folder; after the shot,
        // diffing against that list leaves only the new file.
        List<File> before = added(Manager.Path_ScreenShotpic, new ArrayList<>());
        press(play.findViewById(R.id.play_shotBtn_out));
        // The folder is read only after the share dialog appears, so the test relies on the file
        // being written by then.
        Phone.waitFor(2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        File png = added(Manager.Path_ScreenShotpic, before).get(0);
        // The name must end in upper-case .PNG, and decodeFile returning a bitmap shows the bytes
        // form a readable image.
        assertTrue(png.getName().endsWith(".PNG"));
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
    }

    /** Recording writes the stream to an MP4 under the video folder, with a running clock, until it is stopped. */
    @Test
    public void record() {
        List<File> before = added(Manager.Path_record_video, new ArrayList<>());
        CheckBox rec = play.findViewById(R.id.play_cameraBtn_out);
        press(rec);
        // 3200 ms gives the clock time to reach its third second, shown as hours, minutes and
        // seconds.
        Phone.wait(3200);
        assertEquals("00:00:03", ((TextView) play.findViewById(R.id.tv_record_time)).getText().toString());
        press(rec);
        assertFalse(rec.isChecked());
        // Read after stopping: exactly one new file, and it must not be empty.
        List<File> made = added(Manager.Path_record_video, before);
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().endsWith(".mp4"));
        assertTrue(made.get(0).length() > 0);
    }

    /** Another quality asks the camera for it (130) and plays the stream it sends, of another size. */
    @Test
    public void quality() {
        DeviceInfo camera = MainActivity.list.get(0);
        // 160 is the width the screen opens with; after the GD entry is chosen the width must be
        // 80 and the height 48.
        assertEquals(160, camera.recordConfigration.width);
        press(play.findViewById(R.id.image_quality_out));
        // The quality menu is a popup window outside the activity's views, so its entry is found
        // through the application's latest popup.
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image_quality_gd));
        assertEquals(play.getString(R.string.image_quality_GD), ((TextView) play.findViewById(R.id.image_quality_out)).getText().toString());
        // Changing quality shows the spinner again until the new stream has come.
        assertTrue(play.findViewById(R.id.progressBar).isShown());
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
        assertEquals(80, camera.recordConfigration.width);
        assertEquals(48, camera.recordConfigration.height);
    }

    /** A swipe across the picture turns the camera (772); the preset button stores where it looks (776). */
    @Test
    public void ptz() {
        StandInCamera camera = StandInCamera.get(HALL);
        View cover = play.findViewById(R.id.fl_cover);
        // A leftward drag of 150 pixels over 30 ms: x goes 200, 150, 100, 50 at a fixed y, and the
        // camera's pan must become negative.
        touch(cover, MotionEvent.ACTION_DOWN, 200, 100, 0);
        touch(cover, MotionEvent.ACTION_MOVE, 150, 100, 10);
        touch(cover, MotionEvent.ACTION_MOVE, 100, 100, 20);
        touch(cover, MotionEvent.ACTION_UP, 50, 100, 30);
        // The left-direction indicator shows at once after the swipe; at the end of the test it
        // must have gone again.
        assertTrue(play.findViewById(R.id.play_left).isShown());
        Phone.waitFor(1000, () -> camera.getPan() < 0);
        press(play.findViewById(R.id.btn_attentionset));
        Phone.waitFor(1000, () -> play.getString(R.string.success_modify_toast).equals(ShadowToast.getTextOfLatestToast()));
        Phone.waitFor(1000, () -> !play.findViewById(R.id.play_left).isShown());
    }

    /** Flip (516) and picture mode (520) change the camera's picture settings. */
    @Test
    public void flipAndPictureMode() {
        StandInCamera camera = StandInCamera.get(HALL);
        press(play.findViewById(R.id.btn_reversal));
        Phone.waitFor(1000, () -> "on".equals(camera.setting("flip")));
        // The hue button is pressed twice before the camera's videomode reads 1.
        press(play.findViewById(R.id.btn_hue));
        press(play.findViewById(R.id.btn_hue));
        Phone.waitFor(1000, () -> "1".equals(camera.setting("videomode")));
    }

    /** Full screen turns the phone to landscape, where the picture fills the screen with its controls over it. */
    @Test
    public void fullScreen() {
        press(play.findViewById(R.id.btn_full_title));
        // The requested orientation changes first; Phone.turn then applies the landscape
        // configuration, after which the layout is checked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        Phone.turn(play);
        assertFalse(play.findViewById(R.id.titleBar).isShown());
        assertTrue(play.findViewById(R.id.play_layoutbottom).isShown());
        assertTrue(play.findViewById(R.id.playerView).isShown());
        // After 3100 ms the request must be back to SENSOR, so the phone may rotate freely again.
        Phone.wait(3100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, play.getRequestedOrientation());
    }
}
