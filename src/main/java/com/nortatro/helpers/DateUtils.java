/*
 * Turns a date string or a Date into a short label relative to now: minutes ago, a clock time, a
 * day and month, or a full date. formatParsedDate parses the string with the caller's pattern and
 * hands the result to formatRelativeTime. formatRelativeTime picks the label from the number of
 * whole minutes that have passed.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.util.Log;

import com.nortatro.topwallpapers.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    public static String formatParsedDate(String publishedTime, String format, Context context) {
        String newFormat = "";

        SimpleDateFormat newSdf = new SimpleDateFormat(format);
        // If parsing fails, this current time stays in date, so the caller gets the
        // under-one-minute label rather than an error.
        Date date = new Date();

        try {
            date = newSdf.parse(publishedTime);
            Log.v("date", date.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        newFormat = formatRelativeTime(date, context);

        return newFormat;
    }

    public static String formatRelativeTime(Date date, Context context) {
        SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

        if (date == null) {
            return null;
        }

        long dateMillis = date.getTime();

        Date nowDate = DateUtils.now();
        long nowMillis = nowDate.getTime();

        // Future dates, and times at or before the epoch, give null rather than a label.
        if (dateMillis > nowMillis || dateMillis <= 0) {
            return null;
        }

        final int minutes = minutesAgo(dateMillis);
        String fullDate = fullDateFormat.format(date);

        if (minutes == 0) {
            return "< 1 " + context.getResources().getString(R.string.minute) + " " + context.getResources().getString(R.string.ago);

        } else if (minutes == 1) {
            return "1 " + context.getResources().getString(R.string.minute) + " " + context.getResources().getString(R.string.ago);

        } else if (minutes >= 2 && minutes <= 44) {
            return  minutes + " " + context.getResources().getString(R.string.minutes) + " " + context.getResources().getString(R.string.ago);

        } else if (fullDateFormat.format(date).equals(fullDateFormat.format(nowDate))) {
            return timeFormat.format(date);

        } else if (minutes <= 525599) {
            return dayMonthFormat.format(date);
        }

        return fullDate;
    }

    private static int minutesAgo(long dateMillis) {
        Date nowDate = DateUtils.now();
        long nowMillis = nowDate.getTime();
        long milliSecDiff = nowMillis - dateMillis;
        // Integer division drops the remainder, so 119 seconds gives 1 minute.
        return Math.round(Math.abs(milliSecDiff / 1000L / 60L));
    }
}
