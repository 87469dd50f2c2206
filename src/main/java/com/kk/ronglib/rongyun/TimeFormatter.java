/*
 * Turns a chat message time into a short row label by comparing its calendar day and year with the
 * device's current date. Labels use Chinese-locale patterns.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat row times: HH:mm for today, "昨天 HH:mm" for yesterday, MM-dd HH:mm this year, else
 * yyyy-MM-dd HH:mm.
 */
public class TimeFormatter {

    public static String formatTime(long timeMillis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMillis));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday is checked before the year, so a time on the last day of the previous year
        // still reads as yesterday. For example, at 10:00 on 1 January, a message from 31 December
        // at 22:15 gives "昨天 22:15".
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hm;
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Both dates are in the same year, so subtracting day-of-year counts calendar days. A
            // time later than now gives a negative difference and falls through to the month-day
            // form.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hm;
            }
            if (days == 1) {
                return "昨天 " + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }
}
