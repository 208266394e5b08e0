/*
 * Turns an epoch-millisecond timestamp into display text in three tiers: today, yesterday and
 * older. The pattern for each tier comes from string resources, so it can vary by locale.
 * formatDate shows a fixed word for yesterday, while formatTime formats yesterday with its own
 * pattern.
 */
package com.obvavel.telephony.roamapp.helper;

import android.content.Context;

import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.util.CallDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date formatter utility.
 */

public class DateFormatter {

    public static String formatDate(Context context, long timeMillis) {
        SimpleDateFormat format = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        if (CallDateUtils.isToday(calendar)) {
            format = new SimpleDateFormat(context.getString(R.string.today_format));
        } else if (CallDateUtils.isYesterday(calendar)) {
            // Returns early with the resource text alone, so no pattern is applied and the time of
            // day is dropped.
            return context.getString(R.string.yesterday);

        } else {
            format = new SimpleDateFormat(context.getString(R.string.history_date_format));
        }
        return format.format(calendar.getTime());
    }

    public static String formatTime(Context context, long timeMillis) {
        SimpleDateFormat format = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        if (CallDateUtils.isToday(calendar)) {
            format = new SimpleDateFormat(context.getString(R.string.time_today_format));
        } else if (CallDateUtils.isYesterday(calendar)) {
            format = new SimpleDateFormat(context.getString(R.string.time_yesterday_format));
        } else {
            format = new SimpleDateFormat(context.getString(R.string.time_date_format));
        }
        return format.format(calendar.getTime());
    }
}
