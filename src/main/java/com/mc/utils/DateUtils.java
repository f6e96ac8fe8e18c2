/*
 * Formats and parses dates with three fixed patterns, one per enum constant, plus static helpers
 * for the current time, day arithmetic and random date-times. Each call builds a new
 * SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.mc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Date helpers; each constant formats and parses with its own pattern.
 */
public enum DateUtils {

    COMMON("yyyy-MM-dd"),
    COMMON_FULL("yyyy-MM-dd HH:mm:ss"),
    COMPAT("yyyyMMddHHmmss");

    private final String pattern;

    DateUtils(String pattern) {
        this.pattern = pattern;
    }

    public String getDateText(Date date) {
        return format(date, pattern);
    }

    /**
     * @return the parsed date, or null when the text does not match the pattern (nor yyyy-MM-dd)
     */
    public Date getTextDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // When parsing fails, the date-only pattern is tried. For example, COMMON_FULL given
            // text with only year, month and day fails for lack of the time part, and the fallback
            // returns midnight of that day.
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(COMMON.pattern).parse(text.trim());
            } catch (ParseException ex) {
                return null;
            }
        }
    }

    public static long nowInMillis() {
        return System.currentTimeMillis();
    }

    public static int nowInSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static Date getDate() {
        return new Date();
    }

    public static Date dateIncByDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries the change across month and year boundaries, and a negative count moves
        // the date back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A random instant from startYear-01-01 00:00:00 to endYear-12-31 23:59:59, formatted with the pattern.
     */
    public static String generateRandomDateTime(int startYear, int endYear, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // clear resets all fields, including milliseconds, which set does not touch; both bounds
        // use the default time zone.
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        long start = calendar.getTimeInMillis();
        calendar.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        long end = calendar.getTimeInMillis();
        // The upper bound of nextLong is exclusive, hence end + 1 so the end instant itself can be
        // drawn; it throws when startYear is after endYear.
        long millis = ThreadLocalRandom.current().nextLong(start, end + 1);
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
