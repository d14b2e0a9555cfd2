/*
 * Checks that CallStatistics, given a list of calls, counts them by type, sums talk time per type
 * and picks the longest incoming and outgoing call. The call helper sets only type and duration,
 * so the statistics are tested on those two fields alone.
 */
package com.pa.calllog.tracker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pa.calllog.tracker.model.CallLogItem.CallType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallStatisticsTest {

    private static CallLogItem call(CallType type, long duration) {
        CallLogItem item = new CallLogItem();
        item.setType(type);
        item.setDuration(duration);
        return item;
    }

    @Test
    public void countsDurationsAndLongestCallsByType() {
        CallLogItem longIncoming = call(CallType.CALL_INCOMING, 600);
        CallLogItem longOutgoing = call(CallType.CALL_OUTGOING, 125);
        CallStatistics statistics = new CallStatistics(Arrays.asList(
                call(CallType.CALL_INCOMING, 30), longIncoming, longOutgoing,
                call(CallType.CALL_OUTGOING, 5), call(CallType.CALL_MISSED, 58)));

        assertEquals(5, statistics.getTotalCalls());
        assertEquals(2, statistics.getIncomingCalls());
        assertEquals(2, statistics.getOutgoingCalls());
        assertEquals(1, statistics.getMissedCalls());
        // Incoming talk time is 30 + 600 = 630 s, which is 10 min 30 s.
        assertEquals("00:10:30", statistics.getIncomingDurationText());
        // Outgoing talk time is 125 + 5 = 130 s, which is 2 min 10 s.
        assertEquals("00:02:10", statistics.getOutgoingDurationText());
        // a missed call's duration is not talk time
        assertEquals("00:12:40", statistics.getTotalDurationText());
        // assertSame requires the very item passed in, not an equal copy.
        assertSame(longIncoming, statistics.getLongestIncoming());
        assertSame(longOutgoing, statistics.getLongestOutgoing());
        assertEquals("00:02:05", statistics.getLongestOutgoingText());
    }
}
