/*
 * Runs the gesture lock end to end: the pattern is set from the settings tab, then checked on
 * later launches through LockActivity, and the lock state is read back from the "lock"
 * SharedPreferences. draw turns dot indices into touch events placed on the pattern view's 3×3
 * grid, and setLock draws the same pattern twice on LockSetupActivity. The saved camera lets the
 * test prove that "forgot" wipes the cameras from both the database and MainActivity.list.
 */
package com.lansaTro.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DBHelper;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.gusturelock.LockActivity;
import com.lansaTro.gusturelock.LockSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private final SharedPreferences lock = RuntimeEnvironment.getApplication().getSharedPreferences("lock", Context.MODE_PRIVATE);

    /** Set in the settings tab, asked for on the next start, forgotten (wiping the cameras), set again and cancelled. */
    @Test
    public void lockIsSetAskedForgottenAndCancelled() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The database is closed before the launch, so the app reads this row through its own
        // connection.
        db.DeviceInsert("0", "INEW-000010-NUZZM", "admin", "Door", "");
        db.closeDatabase();

        MainActivity main = Phone.start();
        setLock(main);
        // The pattern 0-1-2-5 is stored as the digits of its dots, and a new lock starts with 5
        // tries.
        assertEquals("0125", lock.getString("lock_key", null));
        assertEquals(5, lock.getInt("lock_count", 0));

        // Next start: the lock screen; a wrong pattern counts down, the right one opens the app.
        Activity locked = Phone.follow(Phone.start());
        assertTrue(locked instanceof LockActivity);
        // A wrong pattern costs one try, and the toast ends with the number left.
        draw(locked, 0, 1, 2);
        assertEquals(4, lock.getInt("lock_count", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("4"));
        draw(locked, 0, 1, 2, 5);
        assertTrue(locked.isFinishing());
        // The right pattern closes the lock screen and resets the count to 5.
        assertEquals(5, lock.getInt("lock_count", 0));

        // Next start: "forgot" asks, then wipes the lock and every camera.
        main = Phone.start();
        locked = Phone.follow(main);
        // The camera must still be there just before "forgot" is used.
        assertEquals(1, Utils.dbhelper.GetAllDevices().size());
        assertTrue(locked.findViewById(R.id.forget_pwd).isShown());
        Phone.tap(locked.findViewById(R.id.forget_pwd));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertTrue(locked.isFinishing());
        assertNull(lock.getString("lock_key", null));
        assertTrue(Utils.dbhelper.GetAllDevices().isEmpty());
        assertTrue(MainActivity.list.isEmpty());

        // Set again, then "cancel lock" clears it.
        setLock(main);
        Phone.tap(main.findViewById(R.id.guestureCancelBtn));
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertNull(lock.getString("lock_key", null));
    }

    /** Settings tab, "set lock", the pattern 0-1-2-5 drawn twice. */
    private static void setLock(MainActivity main) {
        Phone.tap(main.findViewById(R.id.ll_setting));
        Phone.tap(main.findViewById(R.id.guestureLockSetBtn));
        Activity setup = Phone.follow(main);
        assertTrue(setup instanceof LockSetupActivity);
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
    }

    /** A finger through the given dots (row * 3 + column) of the activity's pattern view. */
    private static void draw(Activity activity, int... cells) {
        View v = activity.findViewById(activity instanceof LockActivity ? R.id.lock_pattern : R.id.lock_setup_pattern);
        // size is one cell of the 3×3 grid: the smaller of the padded width and height divided by
        // 3, which keeps the grid square. left and top centre the grid in the space left over. For
        // example, a 300×360 padded area gives a size of 100 and moves the grid 30 down.
        float size = Math.min(v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(), v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        float left = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() - 3 * size) / 2;
        float top = v.getPaddingTop() + (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom() - 3 * size) / 2;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are cells, and the extra step repeats the last
        // cell for the release. For {0,1,2,5} this gives DOWN at 0, MOVE to 1, 2 and 5, then UP at
        // 5, each event 50 ms after the one before.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot c sits at column c % 3 and row c / 3; adding 0.5 aims at the centre of its cell.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, left + size * (c % 3 + 0.5f), top + size * (c / 3 + 0.5f), 0));
        }
        Phone.wait(100);
    }
}
