/*
 * A single test that only prints and saves; it asserts nothing beyond Phone.start reaching
 * MainActivity.
 */
package com.lansaTro.camera;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the launcher opens WelcomeActivity, the phone answers its permission dialogs and the
 * splash goes on to MainActivity. Prints the screen's activity and texts and saves a picture of it
 * as target/start-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity main = Phone.start();
        Phone.wait(3000);
        System.out.println("On screen: " + main.getClass().getName());
        System.out.println("Texts: " + Phone.texts(main));
        File png = new File("target/start-screen.png");
        Phone.screenshot(main, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
