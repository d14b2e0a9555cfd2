/*
 * Checks CallUtils' period start times and its duration text. The at helper turns each start into
 * a Calendar and asserts that it is local midnight and already past. The tests then compare the
 * periods with one another.
 */
package com.pa.calllog.tracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, calendar.get(Calendar.MINUTE));
        assertEquals(0, calendar.get(Calendar.SECOND));
        assertEquals(0, calendar.get(Calendar.MILLISECOND));
        // The check is strict, so a start equal to the current millisecond fails.
        assertTrue(millis < System.currentTimeMillis());
        return calendar;
    }

    @Test
    public void periodStartsFallOnMidnightOfTheirDayBeforeNow() {
        Calendar today = at(CallUtils.getTodayStart().getTimeInMillis());
        Calendar yesterday = at(CallUtils.getYesterdayStart());
        // Calendar.add moves back one calendar day and stays at local midnight across a
        // daylight-saving change, where subtracting 24 hours would not.
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today, yesterday);

        Calendar week = at(CallUtils.getWeekStart());
        // The week start must fall on the locale's first day of the week and lie less than 7 days
        // back.
        assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
        assertTrue(System.currentTimeMillis() - week.getTimeInMillis() < 7 * 24 * 3600 * 1000L);
        Calendar previousWeek = at(CallUtils.getPreviousWeekStart());
        assertEquals(week.getFirstDayOfWeek(), previousWeek.get(Calendar.DAY_OF_WEEK));
        assertTrue(previousWeek.before(week));

        assertEquals(1, at(CallUtils.getMonthStart()).get(Calendar.DAY_OF_MONTH));
        assertEquals(1, at(CallUtils.getYearStart()).get(Calendar.DAY_OF_YEAR));
        // Only the order is checked: the recent-month start lies before the recent-days start.
        assertTrue(at(CallUtils.getRecentMonthStart()).before(at(CallUtils.getRecentDaysStart())));
    }

    @Test
    public void durationIsHoursMinutesSeconds() {
        assertEquals("00:00:00", CallUtils.formatDuration(0));
        // 65 seconds is 0 h 1 min 5 s.
        assertEquals("00:01:05", CallUtils.formatDuration(65));
        // 7259 seconds is 2 × 3600 + 59, so 2 h 0 min 59 s.
        assertEquals("02:00:59", CallUtils.formatDuration(7259));
    }
}
