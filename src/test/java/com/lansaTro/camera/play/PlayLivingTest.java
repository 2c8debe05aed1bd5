/*
 * Starts PlayLivingActivity directly with a position extra of 0, the first camera in
 * MainActivity.list, and checks that it decodes and that closing it leaves no PlayThread alive.
 * The second test goes full screen as soon as the camera's IFframe is set, then turns and redraws
 * the screen, and expects playback to carry on.
 */
package com.lansaTro.camera.play;

import android.content.Intent;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlayLivingActivity;
import com.lansaTro.camera.db.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lansaTro.camera.play.Viewing.*;
import static org.junit.Assert.*;

/** PlayLivingActivity, the other live screen, started as its manifest entry allows, with PlayActivity's extras. */
@RunWith(RobolectricTestRunner.class)
public class PlayLivingTest {

    @Test
    public void livePicture() {
        MainActivity main = home(HALL, "admin");
        main.startActivity(new Intent(main, PlayLivingActivity.class).putExtra("position", 0));
        PlayLivingActivity play = (PlayLivingActivity) Phone.follow(main);
        assertTrue(play.findViewById(R.id.progressBar).isShown());
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
        assertTrue(play.findViewById(R.id.play_shotBtn).isClickable());
        Phone.close(play);
        // Reuses LiveViewTest's scan for live PlayThread instances.
        assertFalse(LiveViewTest.playing());
    }

    /** Full screen as soon as the first frame (flags 129) has come, before any key frame (flags 1): the picture goes on in landscape. */
    @Test
    public void fullScreenBeforeKeyFrame() {
        MainActivity main = home(HALL, "admin");
        main.startActivity(new Intent(main, PlayLivingActivity.class).putExtra("position", 0));
        PlayLivingActivity play = (PlayLivingActivity) Phone.follow(main);
        DeviceInfo camera = MainActivity.list.get(0);
        // A non-null IFframe is the moment the test acts on, before the spinner has gone.
        Phone.waitFor(4000, () -> camera.IFframe != null);
        press(play.findViewById(R.id.btn_full));
        Phone.turn(play);
        // Drawing after the turn lays out the landscape screen, and the spinner must still go away
        // there.
        Phone.draw(play);
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
        assertTrue(LiveViewTest.playing());
        Phone.close(play);
    }
}
