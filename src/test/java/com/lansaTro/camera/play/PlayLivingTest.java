package com.lansaTro.camera.play;

import android.content.Intent;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlayLivingActivity;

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
        assertFalse(LiveViewTest.playing());
    }
}
