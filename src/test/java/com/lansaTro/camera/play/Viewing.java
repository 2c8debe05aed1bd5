/*
 * Static helpers shared by the play tests: home seeds the app's database with cameras, starts
 * MainActivity and blocks until every listed camera reports status 3, while row, press and touch
 * drive the list and views as a finger would and added diffs a folder against an earlier listing.
 * Tests call home first, because the other helpers read the screen it returns.
 */
package com.lansaTro.camera.play;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.db.DeviceInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** What the viewing tests share: saved cameras, the list, a person's touches. */
class Viewing {
    /**
     * The IDs the tests log in to; StandInCamera.get takes the same strings.
     */
    static final String HALL = "INEW-000010-NUZZM", YARD = "INEW-000020-PQRST";

    /** The phone on Wi-Fi, the cameras saved as the app saves them (ID, password), the app started, all of them online. */
    static MainActivity home(String... idsAndPasswords) {
        Phone.onWifi();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // Arguments come in ID and password pairs, so i steps by 2 and the name is numbered by
        // pair: the third and fourth arguments become Camera 2. An odd count makes i + 1 run past
        // the end.
        for (int i = 0; i < idsAndPasswords.length; i += 2)
            db.DeviceInsert("0", idsAndPasswords[i], idsAndPasswords[i + 1], "Camera " + (i / 2 + 1), "");
        db.closeDatabase();
        MainActivity main = Phone.start();
        Phone.waitFor(5000, () -> {
            for (DeviceInfo d : MainActivity.list) if (d.getStatus() != 3) return false;
            return true;
        });
        return main;
    }

    /** A view in the given row of the camera list. */
    static View row(MainActivity main, int row, int id) {
        ListView list = main.findViewById(R.id.devicesListView);
        // getChildAt counts only rows that are laid out, so the row asked for must be on screen.
        return list.getChildAt(row).findViewById(id);
    }

    /** A tap that only works where the app lets it, as on a phone. */
    static void press(View v) {
        // Fails on a hidden or unclickable control instead of tapping a view a person could not
        // reach.
        assertTrue(v.isShown() && v.isClickable());
        Phone.tap(v);
    }

    /** One touch event on v at (x, y), ms after now. */
    static void touch(View v, int action, float x, float y, long ms) {
        long t = android.os.SystemClock.uptimeMillis();
        // The down time is now and the event time is ms later, so calls passed 0, 10, 20 read as
        // one gesture; the event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t + ms, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** New files in a folder since the names given. */
    static List<File> added(String folder, List<File> before) {
        File[] now = new File(folder).listFiles();
        // listFiles gives null for a folder that does not exist yet, which is read as empty;
        // removeAll matches entries by File equality.
        List<File> out = new ArrayList<>(now == null ? Collections.<File>emptyList() : Arrays.asList(now));
        out.removeAll(before);
        return out;
    }
}
