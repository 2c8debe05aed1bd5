/*
 * Runs the two other home screens, MainActivity2 and MainActivity3, on the same two saved cameras.
 * Each test builds its screen directly and hands its static list, expected list widget class and
 * expected adapter class to check. check waits for both cameras to reach status 3, then checks the
 * rows, the texts, each button's target screen and the live view. The push-service binder is
 * registered before each test so that binding from these screens succeeds.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;

import com.lansaTro.camera.activity.FindDeviceWifiActivity;
import com.lansaTro.camera.adapter.DeviceAdapter;
import com.lansaTro.camera.adapter.DeviceAdapter2;
import com.lansaTro.camera.activity.FourFramesActivity;
import com.lansaTro.camera.activity.MainActivity2;
import com.lansaTro.camera.activity.MainActivity3;
import com.lansaTro.camera.activity.PlayActivity;
import com.lansaTro.camera.activity.SystemSetActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.view.DragListView;
import com.lansaTro.pullfresh.AbPullToRefreshView;
import com.lansaTro.swipemenulist.SwipeMenuListView;
import com.lansaTro.zxing.activity.CaptureActivity;
import com.torbemex.ppcs_api.DPS_Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherHomeScreensTest {

    /** Two saved cameras, as AddDeviceActivity saves them. */
    @Before
    public void cameras() {
        Phone.onWifi();
        Phone.videoDecoder();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.DeviceInsert("0", "INEW-000010-NUZZM", "admin", "Door", "");
        db.DeviceInsert("0", "INEW-000020-PQRST", "123456", "Garden", "");
        db.closeDatabase();
        // The phone creates the push service these screens bind to and hands them its binder.
        Application app = RuntimeEnvironment.getApplication();
        // Binding to DPS_Service now hands back this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DPS_Service.class),
                Robolectric.buildService(DPS_Service.class).create().get().onBind(null));
    }

    @Test
    public void mainActivity2ListsConnectsAndOpensItsButtons() {
        // MainActivity2 uses a SwipeRefreshLayout and MainActivity3 an AbPullToRefreshView, so
        // each test checks its own refresh widget before the shared checks.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertTrue(home.findViewById(R.id.swipeRefreshLayout) instanceof SwipeRefreshLayout);
        check(home, MainActivity2.list, SwipeMenuListView.class, DeviceAdapter2.class);
    }

    @Test
    public void mainActivity3ListsConnectsAndOpensItsButtons() {
        MainActivity3 home = Robolectric.buildActivity(MainActivity3.class).setup().get();
        assertTrue(home.findViewById(R.id.mPullRefreshView) instanceof AbPullToRefreshView);
        check(home, MainActivity3.list, DragListView.class, DeviceAdapter.class);
        // A row's menu opens its play and settings buttons, usable while the camera is online.
        View row = ((ListView) home.findViewById(R.id.devicesListView)).getChildAt(0);
        Phone.tap(row.findViewById(R.id.menu));
        assertTrue(row.findViewById(R.id.setLayout).isShown());
        assertTrue(row.findViewById(R.id.playBtn).isClickable());
        assertTrue(row.findViewById(R.id.setBtn).isClickable());
    }

    /** The saved cameras listed by the screen's own widget and adapter, both online; each button opens its screen, a camera its live view. */
    private static void check(Activity home, List<DeviceInfo> list, Class<?> listType, Class<?> adapterType) {
        // Both cameras must reach status 3 before the rows are counted, and the short pause
        // afterwards lets the list views catch up.
        Phone.waitFor(5000, () -> list.size() == 2 && list.get(0).getStatus() == 3 && list.get(1).getStatus() == 3);
        Phone.wait(200);
        ListView rows = (ListView) home.findViewById(R.id.devicesListView);
        assertTrue(listType.isInstance(rows));
        assertTrue(adapterType.isInstance(rows.getAdapter()));
        assertEquals(2, rows.getChildCount());
        List<String> texts = Phone.texts(home);
        assertTrue(texts.containsAll(Arrays.asList("Door", "Garden")));
        // Exactly two online labels are expected, one for each camera.
        assertEquals(2, Collections.frequency(texts, home.getString(R.string.main_online_text)));
        opens(home, R.id.btn_adddev, CaptureActivity.class);
        opens(home, R.id.addDeviceBtn, CaptureActivity.class);
        opens(home, R.id.netSearchBtn, FindDeviceWifiActivity.class);
        opens(home, R.id.system_set_btn, SystemSetActivity.class);
        opens(home, R.id.fourframes, FourFramesActivity.class);
        // A tap on an online camera opens its live view, which shows its picture.
        Phone.tap(rows.getChildAt(0).findViewById(R.id.rl_play));
        Activity play = Phone.follow(home);
        assertTrue(play instanceof PlayActivity);
        // The live view counts as showing its picture once its progress bar is hidden.
        Phone.waitFor(4000, () -> !play.findViewById(R.id.progressBar).isShown());
        Phone.close(play);
    }

    private static void opens(Activity home, int button, Class<?> screen) {
        Phone.tap(home.findViewById(button));
        // getNextStartedActivity removes the recorded intent, so each call sees only the screen
        // started by its own tap. The screen is recorded, not launched.
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
