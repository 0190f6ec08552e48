/*
 * Unit tests for TimeUtils' formatting of signed second counts and its parsing of the stored
 * date-time text.
 */
package com.quavonia.contractiontimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

public class TimeUtilsTest {

    @Test
    public void formatsSignedSecondsWithHoursWhenNeeded() {
        assertEquals("00:59", TimeUtils.formatDiffSeconds(59, false));
        assertEquals("-01:15", TimeUtils.formatDiffSeconds(-75, false));
        // 3725 s is 1 h 2 min 5 s, so hours appear only once the value reaches an hour.
        assertEquals("01:02:05", TimeUtils.formatDiffSeconds(3725, false));
        // 90000 s is 25 hours, shown as 25, with a sign.
        assertEquals("-25:00:00", TimeUtils.formatDiffSeconds(-90000, false));
        // The true flag shows hours even under an hour: 125 s gives 00:02:05.
        assertEquals("00:02:05", TimeUtils.formatDiffSeconds(125, true));
    }

    @Test
    public void parsesTheStoredFormatOnly() {
        Date date = TimeUtils.parseDateTime("20261217 09:08:07");
        assertEquals("20261217 09:08:07", TimeUtils.toDBDateTime(date));
        assertEquals("2026-12-17", TimeUtils.formatDate(date));
        assertNull(TimeUtils.parseDateTime(null));
        // Only "yyyyMMdd HH:mm:ss" parses; null and a dashed date both give null.
        assertNull(TimeUtils.parseDateTime("2026-12-17 09:08:07"));
    }
}
