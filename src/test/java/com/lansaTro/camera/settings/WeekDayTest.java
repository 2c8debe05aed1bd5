/*
 * Pins how WeekDay.getCmd writes a day's periods. cmd turns quarter-hour slot numbers into hour
 * and minute pairs for day 1, and the command text again counts in slots. Each test checks the
 * text after periods are merged, sorted, turned round or dropped.
 */
package com.lansaTro.camera.settings;

import com.lansaTro.camera.db.WeekDay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** WeekDay.getCmd: a day's three periods (quarter hours, ends exclusive) as RecordTimeSetActivity sends them. */
public class WeekDayTest {

    /** Monday with three periods given as quarter-hour slots. */
    static String cmd(int... slots) {
        WeekDay day = new WeekDay(1);
        day.setChecked(true);
        // Slot s is hour s / 4 and minute s % 4 * 15, so slot 5 is 01:15 and slot 40 is 10:00.
        day.setPeriod1(slots[0] / 4, slots[0] % 4 * 15, slots[1] / 4, slots[1] % 4 * 15);
        day.setPeriod2(slots[2] / 4, slots[2] % 4 * 15, slots[3] / 4, slots[3] % 4 * 15);
        day.setPeriod3(slots[4] / 4, slots[4] % 4 * 15, slots[5] / 4, slots[5] % 4 * 15);
        return day.getCmd();
    }

    @Test
    public void overlappingPeriodsMergeAndTheOthersKeepTheirPlace() {
        assertEquals("-week1 0~4,5~10", cmd(0, 3, 2, 4, 5, 10));
        assertEquals("-week1 0~3,5~12", cmd(0, 3, 5, 10, 8, 12));
        assertEquals("-week1 5~10,20~30", cmd(20, 30, 5, 7, 6, 10));
    }

    @Test
    public void periodsInsideAnotherOrChainedOrTouchingBecomeOne() {
        assertEquals("-week1 0~10", cmd(0, 10, 2, 4, 5, 6));
        assertEquals("-week1 0~10", cmd(0, 3, 2, 6, 5, 10));
        assertEquals("-week1 0~8", cmd(0, 4, 4, 8, 0, 0));
    }

    @Test
    public void separatePeriodsAreSortedAndAReversedOneTurned() {
        assertEquals("-week1 0~4,8~12,32~40", cmd(32, 40, 0, 4, 8, 12));
        assertEquals("-week1 8~12", cmd(12, 8, 0, 0, 0, 0));
    }

    @Test
    public void anUncheckedOrEmptyDayIsNone() {
        WeekDay day = new WeekDay(0);
        day.setPeriod1(8, 0, 12, 0);
        assertEquals("-week0 none", day.getCmd());
        // Periods whose start equals their end, such as 0~0, 4~4 and 9~9, are empty, so a checked
        // day with only those still gives none.
        assertEquals("-week1 none", cmd(0, 0, 4, 4, 9, 9));
    }
}
