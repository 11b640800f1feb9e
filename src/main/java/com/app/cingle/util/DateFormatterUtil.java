package com.app.cingle.util;

import android.content.Context;

import com.app.cingle.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: the server's "yyyy-MM-dd HH:mm:ss" format both ways, a day key that stays the same
 * all day, and the short texts shown in the notification and chat lists.
 */
public class DateFormatterUtil {

    /**
     * Style of formatDateDetail: 0 gives a short text relative to today, any other style the full
     * date and time.
     */
    public static final int DETAIL_SHORT = 0;

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateFormatterUtil() {
    }

    /**
     * The date in the server's format, e.g. "2019-03-05 21:07:45".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(date);
    }

    /**
     * The day only, e.g. "2019-03-05": the same text for every moment of one day.
     */
    public static String formatDate2(Date date) {
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(date);
    }

    /**
     * True when the time in milliseconds falls on the current local day.
     */
    public static boolean isDateToday(long millis) {
        return isSameDay(Calendar.getInstance(), toCalendar(new Date(millis)));
    }

    /**
     * Parses a server date "yyyy-MM-dd HH:mm:ss" (local time).
     */
    public static Date YYYYMMDDToDate(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
    }

    /**
     * DETAIL_SHORT: the time for today, "Yesterday", the day and month within this year, else the
     * full date. Any other style: the full date and time.
     */
    public static String formatDateDetail(Context context, int style, Date date) {
        if (style != DETAIL_SHORT) {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date);
        }
        Calendar now = Calendar.getInstance();
        Calendar then = toCalendar(date);
        if (isSameDay(now, then)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, then)) {
            return context.getString(R.string.date_yesterday);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    /**
     * How long ago the date was: "Just now", minutes, hours, or days.
     */
    public static String getHourOrDaysAgo(Context context, Date date) {
        long diff = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (diff < MINUTE) {
            return context.getString(R.string.date_just_now);
        }
        if (diff < HOUR) {
            int minutes = (int) (diff / MINUTE);
            return context.getResources().getQuantityString(R.plurals.date_minutes_ago, minutes, minutes);
        }
        if (diff < DAY) {
            int hours = (int) (diff / HOUR);
            return context.getResources().getQuantityString(R.plurals.date_hours_ago, hours, hours);
        }
        int days = (int) (diff / DAY);
        return context.getResources().getQuantityString(R.plurals.date_days_ago, days, days);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
