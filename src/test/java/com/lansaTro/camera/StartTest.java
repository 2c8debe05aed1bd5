/*
 * Checks that a launch from the launcher ends on MainActivity, showing the camera list fragment
 * and its visible list.
 */
package com.lansaTro.camera;

import android.app.Fragment;

import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.fragment.MainFragment1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher's splash asks for permissions and goes on to MainActivity with the camera list tab. */
    @Test
    public void startGoesFromTheSplashToTheCameraList() {
        MainActivity main = Phone.start();
        // fl_content holds the tab fragment.
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shown instanceof MainFragment1);
        assertTrue(shown.isVisible());
        assertTrue(main.findViewById(R.id.devicesListView).isShown());
    }
}
