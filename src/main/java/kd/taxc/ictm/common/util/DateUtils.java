/*
 * Date helpers built on Calendar and commons-lang3: year extraction, strict parsing of two
 * patterns, formatting that passes null through, and year boundaries derived by truncating and
 * shifting.
 */
package kd.taxc.ictm.common.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 日期工具
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static int getYear(Date date) {
        // Calendar.getInstance uses the default time zone, so the year is the one in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Reads "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; a blank string gives null.
     */
    public static Date stringToDate(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        try {
            // Tries the date-time pattern first, then date-only; strict parsing rejects an
            // impossible day of month instead of rolling it into the next month, and the
            // ParseException is rethrown unchecked.
            return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(dateStr.trim(), DATE_TIME_PATTERN, DATE_PATTERN);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + dateStr, e);
        }
    }

    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    /**
     * 当年 1 月 1 日零点
     */
    public static Date getFirstDateOfYear(Date date) {
        return org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.YEAR);
    }

    /**
     * 当年 12 月 31 日零点
     */
    public static Date getLastDateOfYear(Date date) {
        // For any date in a year, the first day of the next year minus one day gives 31 December
        // at 00:00, so times later on that day lie after this value.
        return addDay(addYear(getFirstDateOfYear(date), 1), -1);
    }

    public static Date addYear(Date date, int years) {
        return org.apache.commons.lang3.time.DateUtils.addYears(date, years);
    }

    public static Date addDay(Date date, int days) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, days);
    }
}
