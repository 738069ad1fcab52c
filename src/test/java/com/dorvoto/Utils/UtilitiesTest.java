/*
 * Pins the time format: whole seconds, truncated, as m:ss, with h:mm:ss only from one hour up, so
 * 999 ms gives 0:00 and 3725000 ms gives 1:02:05.
 */
package com.dorvoto.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void timesShowMinutesAndSecondsWithHoursOnlyWhenThereAreAny() {
        Utilities utils = new Utilities();
        assertEquals("0:00", utils.milliSecondsToTimer(999));
        assertEquals("1:05", utils.milliSecondsToTimer(65000));
        assertEquals("59:59", utils.milliSecondsToTimer(3599999));
        assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
    }
}
