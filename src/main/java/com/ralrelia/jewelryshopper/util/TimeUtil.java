package com.ralrelia.jewelryshopper.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示格式。All times are milliseconds since the epoch, shown in the device's time zone.
 */
public class TimeUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * e.g. "2017-07-05 19:07".
     */
    public static String getTimeString(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * e.g. "07月05日 10:00", for panic-buying periods.
     */
    public static String getDateString(long time) {
        return format("MM月dd日 HH:mm", time);
    }

    /**
     * "HH:mm" today, "昨天" yesterday, "MM-dd" earlier this year and "yyyy-MM-dd" before that.
     * With showTime the hour and minute follow the older forms too, e.g. "昨天 09:30".
     */
    public static String getTimeShowString(long time, boolean showTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);

        String day;
        int dayDiff = dayDiff(time, now.getTimeInMillis());
        if (dayDiff == 0) {
            return format("HH:mm", time);
        } else if (dayDiff == 1) {
            day = "昨天";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            day = format("MM-dd", time);
        } else {
            day = format("yyyy-MM-dd", time);
        }
        return showTime ? String.format("%s %s", day, format("HH:mm", time)) : day;
    }

    /**
     * True when startTime falls on the calendar day after currentTime's day.
     */
    public static boolean isTomorrow(long currentTime, long startTime) {
        return dayDiff(currentTime, startTime) == 1;
    }

    /**
     * Calendar days from the day of `from` to the day of `to`, e.g. 23:59 to 00:01 the next day
     * gives 1.
     */
    private static int dayDiff(long from, long to) {
        long millis = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
        return (int) Math.round(millis / (double) DAY_MILLIS);
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
