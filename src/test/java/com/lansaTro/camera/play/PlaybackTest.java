/*
 * Checks the recording calendar and the hour replay screen against the recordings StandInCamera
 * reports. openCalendar starts from the main list and waits until the first hour cell's background
 * is no longer the plain hour drawable; the helpers read cells by position from the hour and date
 * layouts and compare backgrounds by the drawable resource each was created from. Replay is
 * reached by pressing a day and then an hour, and its time label and spinner are polled after each
 * action. Both screens are closed after each test.
 */
package com.lansaTro.camera.play;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansaTro.camera.Phone;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.MainActivity;
import com.lansaTro.camera.activity.PlaybackActivity;
import com.lansaTro.camera.activity.PlayRecordingActivity;
import com.seldeto.api.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.lansaTro.camera.play.Viewing.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SD card's recordings: the calendar of a camera (PlaybackActivity) and replaying one hour (PlayRecordingActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    PlaybackActivity calendar;
    PlayRecordingActivity replay;

    /** The calendar of the first camera, from its play button in the list, once the camera has answered (856). */
    void openCalendar() {
        MainActivity main = home(HALL, "admin");
        Phone.tap(row(main, 0, R.id.playBtn));
        calendar = (PlaybackActivity) Phone.follow(main);
        // R.drawable.hour is the cell's background before the camera's answer is shown; any other
        // background means the answer has been applied.
        Phone.waitFor(2000, () -> background(hour(0)) != R.drawable.hour);
    }

    @After
    public void leave() {
        if (replay != null) Phone.close(replay);
        // Replay was opened from the calendar and is closed first; it stays null in tests that
        // never open it.
        Phone.close(calendar);
    }

    TextView hour(int h) {
        return (TextView) ((ViewGroup) calendar.findViewById(R.id.hour_layout)).getChildAt(h);
    }

    /** The cell of day d of the month shown: the first cell with its number that takes a tap. */
    TextView day(int d) {
        ViewGroup grid = calendar.findViewById(R.id.date_layout);
        // Row 0 is skipped, and from row 1 each row is read as seven cells; because of the &&
        // check, parseInt only runs on cells that take a tap.
        for (int r = 1; r < grid.getChildCount(); r++)
            for (int c = 0; c < 7; c++) {
                TextView cell = (TextView) ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
                if (cell.hasOnClickListeners() && Integer.parseInt(cell.getText().toString()) == d) return cell;
            }
        throw new AssertionError("no day " + d);
    }

    static int background(View v) {
        // Compares by the resource id the drawable was loaded from, as recorded by Robolectric's
        // shadow.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Today's hours show what the camera recorded: past hours normal, this hour an alarm, later ones nothing. */
    @Test
    public void playbackList() {
        // The alarm is raised before the calendar opens, so the current hour already holds an
        // event when the hours are fetched.
        StandInCamera.get(HALL).raiseMotionAlarm();
        openCalendar();
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        // For example at 14:05, hours 0 to 13 expect the normal drawable, 14 the event drawable
        // and 15 to 23 the null drawable.
        for (int i = 0; i < 24; i++)
            assertEquals("hour " + i, i < h ? R.drawable.alert_normal_hour : i == h ? R.drawable.alert_event_hour : R.drawable.alert_null_hour,
                    background(hour(i)));
        assertEquals(R.drawable.alert_event_day_select, background(day(now.get(Calendar.DAY_OF_MONTH))));
        // The month has no zero padding: March reads YEAR-3, from Calendar's zero-based month plus
        // one.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), ((TextView) calendar.findViewById(R.id.date_text)).getText().toString());
    }

    /** Last month's first day, hour 0: it plays, pauses (848), goes on (850), seeks (842 at the new time) and shows the end (3330). */
    @Test
    public void replay() {
        openCalendar();
        // Last month, day 1, then half a second for that day's hours to load before hour 0 is
        // pressed.
        press(calendar.findViewById(R.id.pre_btn));
        press(day(1));
        Phone.wait(500);
        press(hour(0));
        replay = (PlayRecordingActivity) Phone.follow(calendar);
        TextView at = replay.findViewById(R.id.tv_nowtime);
        View spinner = replay.findViewById(R.id.progressBar1);
        // A label starting 00:0 means playback is within its first ten minutes.
        Phone.waitFor(3000, () -> !spinner.isShown() && at.getText().toString().startsWith("00:0"));
        press(replay.findViewById(R.id.play_record_playBtn));
        assertTrue(replay.findViewById(R.id.play_pause_img).isShown());
        Phone.wait(300);
        String paused = at.getText().toString();
        Phone.wait(1000);
        assertEquals(paused, at.getText().toString());
        press(replay.findViewById(R.id.play_pause_img));
        Phone.waitFor(3000, () -> !spinner.isShown() && !at.getText().toString().equals(paused));

        SeekBar seek = replay.findViewById(R.id.play_record_seek);
        // Half the bar's width lands near the middle of the hour, so the label must read minute 29
        // or 30 against the 59:59 total.
        drag(seek, seek.getWidth() / 2);
        Phone.waitFor(3000, () -> !spinner.isShown() && at.getText().toString().matches("(29|30):\\d\\d/59:59"));
        drag(seek, seek.getWidth());
        Phone.waitFor(2000, () -> replay.getString(R.string.playrecord_videoend).equals(ShadowToast.getTextOfLatestToast()));
        // After the end the play button no longer takes a press.
        assertFalse(replay.findViewById(R.id.play_record_playBtn).isClickable());
    }

    /** Day 31 picked, then the next month, which is shorter: its last day is the one selected and asked for. */
    @Test
    public void shorterMonth() {
        Calendar m = Calendar.getInstance();
        int back = 0, days;
        // Steps back month by month, at least two, until m has 31 days and days, the length of the
        // month after m, does not. Example from June: May has 31 so the loop goes on, and it stops
        // at back 3 with m on March and days 30 for April; the test then goes back three months to
        // March, picks day 31, and moves on to April, whose day 30 must be the one selected.
        do {
            days = m.getActualMaximum(Calendar.DAY_OF_MONTH);
            m.add(Calendar.MONTH, -1);
            back++;
        } while (back < 2 || days == 31 || m.getActualMaximum(Calendar.DAY_OF_MONTH) < 31);
        openCalendar();
        for (int i = 0; i < back; i++) press(calendar.findViewById(R.id.pre_btn));
        press(day(31));
        Phone.wait(500);
        press(calendar.findViewById(R.id.next_btn));
        // Copies days into an effectively final local so that the lambda can read it.
        int last = days;
        Phone.waitFor(2000, () -> background(day(last)) == R.drawable.alert_normal_day_select);
    }

    /** A finger moves the thumb of the seek bar to x and lets go. */
    static void drag(SeekBar seek, float x) {
        // The drag starts 20 pixels left of x and ends on x, 50 ms per step, so the thumb moves
        // before it is released there.
        touch(seek, MotionEvent.ACTION_DOWN, x - 20, 10, 0);
        touch(seek, MotionEvent.ACTION_MOVE, x, 10, 50);
        touch(seek, MotionEvent.ACTION_UP, x, 10, 100);
    }
}
