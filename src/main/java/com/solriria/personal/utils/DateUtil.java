/*
 * Converts between millisecond timestamps, Date objects and date strings with SimpleDateFormat in
 * the default locale and time zone. getJetLag turns a timestamp into a relative age label by
 * comparing it with now; getLongTime and the string form of getMM_DD_HH_mm parse by trying
 * patterns from longest to shortest. Most methods build a fresh formatter per call; only
 * getJetLag's yyyy-MM-dd formatter is kept, one per thread.
 */
package com.solriria.personal.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DateUtil {

    private static final long minuteLevelValue = 60000;
    private static final long hourLevelValue = 3600000;
    private static final long dayLevelValue = 86400000;
    private static final long monthLevelValue = 2592000000L;
    private static final long yearLevelValue = 31536000000L;
    private static final long secondLevelValue = 1000;
    private static final long DayTimeLong = 86400000;

    /**
     * One instance per thread, because a SimpleDateFormat keeps mutable state and can't be shared
     * across threads.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    /**
     * Year, month and day are read by formatting the current time in the default zone and parsing
     * the digits back to an int.
     */
    public static int getYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = sdf.format(new Date());
        return Integer.parseInt(year);
    }

    public static int getMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.getDefault());
        String month = sdf.format(new Date());
        return Integer.parseInt(month);
    }

    public static int getDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());
        String day = sdf.format(new Date());
        return Integer.parseInt(day);
    }


    /**
     * 计算时差
     *
     * @param time 毫秒时间戳
     * @return String
     */
    public static String getJetLag(long time) {
        String jetLag = "";
        Date currentDate = new Date(time);
        Calendar calendar = Calendar.getInstance();
        String today = Objects.requireNonNull(dateFormatThreadLocal.get()).format(calendar.getTime());
        String commitTime = Objects.requireNonNull(dateFormatThreadLocal.get()).format(currentDate);

        // Same local calendar date: the label is in minutes or whole hours, never days.
        if (today.equals(commitTime)) {    //时间为今天
            int hour = (int) ((calendar.getTimeInMillis() - currentDate.getTime()) / hourLevelValue);
            if (hour == 0) {
                // Integer division truncates: 59 minutes 59 seconds gives hour 0 and 59分钟, and
                // anything under a minute, including a time slightly in the future, is raised to
                // 1分钟.
                jetLag = (Math.max((calendar.getTimeInMillis() - currentDate.getTime()) / minuteLevelValue, 1)) + "分钟";
            } else {
                jetLag = ">" + hour + "小时";
            }
        } else {    //时间为今天以前
            // Whole local days since the epoch: each time is shifted by the zone's offset first.
            TimeZone zone = TimeZone.getDefault();
            // With a +8 hour zone, a time at local 00:30 has 8 hours added before dividing, so it
            // lands on the same day number as local 23:30 of that day, not the previous one.
            int todayD = (int) ((calendar.getTimeInMillis() + zone.getOffset(calendar.getTimeInMillis())) / dayLevelValue);  //当前时间的天数
            long commitD = (currentDate.getTime() + zone.getOffset(currentDate.getTime())) / dayLevelValue;  //评论时间的天数
            int day = (int) (todayD - commitD);
            if (day == 0) {
                int hour = (int) ((calendar.getTimeInMillis() - currentDate.getTime()) / hourLevelValue);
                if (hour == 0) {
                    jetLag = (Math.max((calendar.getTimeInMillis() - currentDate.getTime()) / minuteLevelValue, 1)) + "分钟";
                } else {
                    jetLag = ">" + hour + "小时";
                }
            } else if (day == 1) {
                jetLag = "昨天";
            }

            // Two or more days gives >N天; a future date makes day negative and matches no branch,
            // so the result stays empty.
            if (day >= 2) {
                jetLag = ">" + day + "天";
            }

        }
        return jetLag;
    }

    public static String getYYYY_MM_dd_HH_mm(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String getYYYY_MM_dd_HH_mm_ss(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static String getHHmm(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    public static String getMM_DD_HH_mm(String str) {
        // Strips a fractional-second ".0" suffix so the text fits the seconds pattern.
        str = str.replace(".0", "");
        String result = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            result = dateFormat.format(secondsFormat.parse(str));
        } catch (ParseException e) {
        }
        // The seconds pattern failed (result still null), so try the pattern without seconds.
        if (TextUtils.isEmpty(result)) {
            SimpleDateFormat minutesFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            try {
                result = dateFormat.format(minutesFormat.parse(str));
            } catch (ParseException e) {
            }
        }

        // If neither pattern parses, the cleaned input string is returned instead of null.
        return result != null ? result : str;
    }

    public static String getYYYY_MM_DD(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    public static String getMM_DD_HH_mm(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    public static long getLongTime(String stringTime) {
        // Slashes become dashes so slash-separated dates fit the same patterns.
        String tempString = stringTime.replace(".0", "").replace("/", "-");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat minutesFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long stamp = 0;
        // Order matters: parse(String) accepts a matching prefix, so trying yyyy-MM-dd first would
        // accept a full date-time and drop its time.
        try {
            Date date = simpleDateFormat.parse(tempString);
            stamp = date.getTime();
        } catch (ParseException e) {
            try {
                Date date = minutesFormat.parse(tempString);
                stamp = date.getTime();
            } catch (ParseException e1) {
                try {
                    Date date = dateFormat.parse(tempString);
                    stamp = date.getTime();
                } catch (ParseException e2) {
                    try {
                        // A bare HH:mm parses to that time on the epoch's day in the local zone,
                        // not today.
                        Date date = timeFormat.parse(tempString);
                        stamp = date.getTime();
                    } catch (ParseException e3) {
                    }
                }
            }
        }

        // Stays 0 when no pattern matches, which reads as the epoch.
        return stamp;
    }


    /**
     * 返回 X小时 | X天 X小时 | X天 X小时 X分钟
     */
    public static String formatDayHoursMinutesDuring(long diff) {
        long days, hours, minutes;
        // Example: 90061000 ms (1 day, 1 hour, 1 minute, 1 second) gives days 1, hours 1, minutes
        // 1, so "1天1小时1分钟"; seconds are dropped.
        days = diff / DayTimeLong;
        hours = (diff % DayTimeLong) / hourLevelValue;
        minutes = (diff % hourLevelValue) / minuteLevelValue;
        String dhms = "";
        if (days > 0) {
            dhms += days + "天";
        }
        if (hours > 0) {
            dhms += hours + "小时";
        }
        if (minutes > 0) {
            dhms += minutes + "分钟";
        }
        // Zero parts are skipped, so a span under one minute, or a negative one, returns an empty
        // string.
        return dhms;
    }

    /**
     * 相差的天数
     *
     * @param beginTime "yyyy-MM-dd HH:mm:ss"
     */
    public static long formatDayNumber(String beginTime) {
        long currentTime = new Date(System.currentTimeMillis()).getTime();
        long beginTimeStamp = getLongTime(beginTime);
        long diff = beginTimeStamp - currentTime;
        // Future begin times give positive counts and past ones negative, truncated toward zero:
        // 36 hours ahead is 1. An unparseable string becomes 0, which gives a large negative
        // count.
        return diff / DayTimeLong;
    }

    public static String formatZoomTime(Object time) {

        // Accepts a Long of epoch milliseconds or a yyyy-MM-dd HH:mm:ss string; null, any other
        // type, or an unparseable string returns an empty string.
        if (time == null)
            return "";

        Date d = null;
        if (time instanceof Long) {
            d = new Date((Long) time);
        } else if (time instanceof String) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // The string is read as Shanghai wall-clock time, then rendered in the device
                // zone: 08:00:00 there shows as 00:00:00 on a UTC device.
                parser.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                d = parser.parse((String) time);
            } catch (ParseException e) {
                e.printStackTrace(System.err);
                return "";
            }
        } else {
            return "";
        }

        if (d == null)
            return "";

        TimeZone tz = TimeZone.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(tz);
        return formatter.format(d);
    }
}
