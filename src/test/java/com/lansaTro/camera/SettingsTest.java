/*
 * Opens the settings tab and SystemSetActivity, then runs the same menu checks on each screen: the
 * banner picture, the hidden update button, help, about and the messages entry. It also checks
 * that the version-check address points at localhost.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaTro.camera.activity.AboutActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.NoticeActivity;
import com.lansaTro.camera.activity.SupportCenterActivity;
import com.lansaTro.camera.activity.SystemSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings tab and SystemSetActivity: banner picture, no update entry, help, about and messages open. */
    @Test
    public void settingsShowTheBannerAndOpenTheirScreens() {
        MainActivity main = Phone.start();
        Phone.tap(main.findViewById(R.id.ll_setting));
        menu(main);
        // SystemSetActivity is built directly, not reached through a tap.
        menu(Robolectric.buildActivity(SystemSetActivity.class).setup().get());
        // The update check stays off and its address names no outside host.
        assertEquals("localhost", Uri.parse(main.getString(R.string.url_version)).getHost());
    }

    private static void menu(Activity screen) {
        Phone.wait(100);
        View banner = screen.findViewById(R.id.viewflow);
        assertTrue(banner.isShown());
        // The banner's height must be 61 % of its width, rounded down by the integer division; a
        // width of 1000 needs a height of 610.
        assertEquals(banner.getWidth() * 61 / 100, banner.getHeight());
        ImageView page = (ImageView) banner.findViewById(R.id.image);
        assertEquals(R.drawable.system_set_viewflow, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertFalse(screen.findViewById(R.id.checkUpdateBtn).isShown());

        Phone.tap(screen.findViewById(R.id.helpBtn));
        Activity help = Phone.follow(screen);
        assertTrue(help instanceof SupportCenterActivity);
        // More than four texts shows that the help screen was filled with content.
        assertTrue(Phone.texts(help).size() > 4);
        Phone.tap(help.findViewById(R.id.support_back));
        assertTrue(help.isFinishing());

        Phone.tap(screen.findViewById(R.id.aboutBtn));
        Activity about = Phone.follow(screen);
        assertTrue(about instanceof AboutActivity);
        // The about screen must show the version text "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        // The messages screen (issue of the alarm pushes) is asked for; it is not run here.
        Phone.tap(screen.findViewById(R.id.noticeManagerBtn));
        assertEquals(NoticeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
