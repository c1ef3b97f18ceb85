package com.syvavia.eko.Utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Today gives the time, this year the day and month, earlier dates the full date.
     */
    public static String HomeViewDateFormat(long ms) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar now = Calendar.getInstance();
        if (DateUtils.isToday(ms)) return formatDay(ms);
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) return format("d MMM", ms);
        return format("d MMM yyyy", ms);
    }

    public static String formatFullDateTime(long ms) {
        return format("d MMM yyyy, HH:mm", ms);
    }

    // dayStartMs is local midnight of the day that the header stands for
    public static String formatDateChat(long dayStartMs) {
        if (DateUtils.isToday(dayStartMs)) return "Today";
        if (DateUtils.isToday(dayStartMs + DateUtils.DAY_IN_MILLIS)) return "Yesterday";
        return format("EEEE, d MMMM yyyy", dayStartMs);
    }

    public static String formatDay(long ms) {
        return format("HH:mm", ms);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
