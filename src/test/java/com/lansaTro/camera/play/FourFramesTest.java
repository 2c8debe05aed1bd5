/*
 * Drives FourFramesActivity from MainActivity under Robolectric, ticking cameras into the default
 * group in FourFramesSetActivity and checking which DeviceInfo each pane's FramesView holds. Live
 * playback is judged in two ways: by players(), compared with a count taken before, and by the
 * width each camera's recordConfigration reports once its stream is running. The helpers home and
 * press, and the names HALL and YARD, come from Viewing. leave() closes the activity after each
 * test.
 */
package com.lansaTro.camera.play;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.FourFramesActivity;
import com.lansaTro.camera.activity.FourFramesSetActivity;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.db.DeviceInfo;
import com.lansaTro.camera.fragment.FramesFragment;
import com.lansaTro.camera.utils.Utils;
import com.lansaTro.camera.view.FramesView;
import com.lansaTro.camera.view.PlayThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lansaTro.camera.play.Viewing.*;
import static org.junit.Assert.*;

/** Four cameras at once: FourFramesActivity as MainActivity2/3 start it, its group set in FourFramesSetActivity. */
@RunWith(RobolectricTestRunner.class)
public class FourFramesTest {
    /**
     * Kept in a field so leave() can close it even when an assertion fails partway through.
     */
    FourFramesActivity four;

    @After
    public void leave() {
        if (four != null) Phone.close(four);
    }

    /**
     * Each pane id names a container holding its own R.id.framesview, so the search starts inside
     * that container.
     */
    FramesView pane(int id) {
        return ((ViewGroup) four.findViewById(id)).findViewById(R.id.framesview);
    }

    /**
     * Counts every live PlayThread in the process, including any left over from earlier tests,
     * which is why the tests compare against a count taken first.
     */
    static int players() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof PlayThread && t.isAlive()) n++;
        return n;
    }

    /** Both cameras ticked into the group show live in their panes (quality 3); a double tap opens one large (quality 1). */
    @Test
    public void fourFrames() {
        MainActivity main = home(HALL, "admin", YARD, "123456");
        main.startActivity(new Intent(main, FourFramesActivity.class));
        four = (FourFramesActivity) Phone.follow(main);
        // The group button starts FourFramesSetActivity, which Phone.follow returns as the next
        // screen.
        press(four.findViewById(R.id.fourframe_groupset));
        FourFramesSetActivity set = (FourFramesSetActivity) Phone.follow(four);
        ListView cameras = set.findViewById(R.id.groupset_device);
        // Ticking the first two rows puts both listed cameras in the default group, and the
        // database count confirms this before leaving.
        press(cameras.getChildAt(0).findViewById(R.id.checkBox));
        press(cameras.getChildAt(1).findViewById(R.id.checkBox));
        assertEquals(2, Utils.dbhelper.GroupDevicesFindCount(set.getString(R.string.groupname_default)));

        // The count is taken before going back, because returning to FourFramesActivity is
        // expected to start one player per pane.
        int before = players();
        Phone.back(set);
        DeviceInfo hall = MainActivity.list.get(0), yard = MainActivity.list.get(1);
        assertSame(hall, pane(R.id.view1).getDevice());
        assertSame(yard, pane(R.id.view2).getDevice());
        // The hall pane settles at width 80 and the yard pane at 160, with exactly two more
        // players running than before.
        Phone.waitFor(4000, () -> hall.recordConfigration.width == 80 && yard.recordConfigration.width == 160 && players() == before + 2);

        // Two clicks 100 ms apart make the double tap; afterwards the hall plays at width 320 in
        // the single pane and the total drops by one player.
        View first = pane(R.id.view1);
        first.performClick();
        Phone.wait(100);
        first.performClick();
        Phone.waitFor(4000, () -> hall.recordConfigration.width == 320 && players() == before + 1);
        assertTrue(pane(R.id.fourframe_singleplay).isShown());
        assertSame(hall, pane(R.id.fourframe_singleplay).getDevice());
        assertFalse(first.isShown());
    }

    /** The only camera taken out of the group leaves its pane. */
    @Test
    public void groupEmptied() {
        MainActivity main = home(HALL, "admin");
        main.startActivity(new Intent(main, FourFramesActivity.class));
        four = (FourFramesActivity) Phone.follow(main);
        // The first pass ticks the only camera into the group and the second unticks it, so the
        // group ends empty.
        for (int i = 0; i < 2; i++) {
            press(four.findViewById(R.id.fourframe_groupset));
            FourFramesSetActivity set = (FourFramesSetActivity) Phone.follow(four);
            press(((ListView) set.findViewById(R.id.groupset_device)).getChildAt(0).findViewById(R.id.checkBox));
            Phone.back(set);
        }
        // With the group emptied, the first pane no longer holds the listed camera.
        assertNotSame(MainActivity.list.get(0), pane(R.id.view1).getDevice());
    }

    /** FramesFragment shows the first listed camera live on its own surface; taken away, its player stops. */
    @Test
    public void framesFragment() {
        MainActivity main = home(HALL, "admin");
        int before = players();
        FramesFragment frames = new FramesFragment();
        // commitNow attaches the fragment at once, so its views exist before the wait for its
        // player starts.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, frames).commitNow();
        Phone.waitFor(4000, () -> players() == before + 1 && MainActivity.list.get(0).recordConfigration.width > 0);
        main.getFragmentManager().beginTransaction().remove(frames).commitNow();
        // Removal through commitNow must stop the player right away, since the count is checked
        // with no wait.
        assertEquals(before, players());
    }
}
