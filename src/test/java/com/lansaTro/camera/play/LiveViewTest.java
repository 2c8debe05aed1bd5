package com.lansaTro.camera.play;

import android.view.View;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.view.PlayThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lansaTro.camera.play.Viewing.*;
import static org.junit.Assert.*;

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
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
    }

    @After
    public void leave() {
        if (play != null) Phone.close(play);
    }

    static boolean playing() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof PlayThread && t.isAlive()) return true;
        return false;
    }

    /** The picture comes (spinner gone, controls on) and its decoder stops at once when the screen goes. */
    @Test
    public void livePicture() {
        assertTrue(play.findViewById(R.id.play_shotBtn_out).isClickable());
        assertTrue(playing());
        long t = System.currentTimeMillis();
        Phone.close(play);
        assertTrue(System.currentTimeMillis() - t < 1000);
        assertFalse(playing());
        play = null;
    }
}
