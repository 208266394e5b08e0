/*
 * Date arithmetic for call timestamps: whole-unit spans between millisecond times, and checks for
 * whether a calendar falls on today or yesterday.
 */
package com.obvavel.telephony.roamapp.util;

import java.util.Calendar;

public class CallDateUtils {

    /**
     * The time from one timestamp to another in the given unit: 0 seconds, 1 minutes, 2 hours,
     * 3 days.
     */
    public static long getTimeSpan(long from, long to, int unit) {
        // Milliseconds become whole seconds, and the order of the two times does not matter.
        long span = Math.abs(to - from) / 1000;
        long[] divisors = {1, 60, 3600, 86400};
        // Integer division truncates, so 90500 ms with unit 1 gives 90 s / 60 = 1 minute; a unit
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return span / divisors[unit];
    }

    public static boolean isToday(Calendar calendar) {
        return isSameDay(calendar, Calendar.getInstance());
    }

    public static boolean isYesterday(Calendar calendar) {
        Calendar yesterday = Calendar.getInstance();
        // Adding to DAY_OF_YEAR also carries into the year, so on 1 January yesterday lands on the
        // previous year's last day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(calendar, yesterday);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Both year and day of year must match; each calendar's fields are read in its own time
        // zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
