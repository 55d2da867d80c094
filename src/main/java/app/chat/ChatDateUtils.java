package app.chat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the chat code. One pattern serves the wire (the date field of a chat frame
 * header) and the message_date_time column, so what one writer formats every reader parses:
 * "yyyy-MM-dd HH:mm:ss". The display forms are the time of day, a day heading and a short date.
 */
public class ChatDateUtils {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    static final String DATE_PATTERN = "yyyy-MM-dd";
    static final String TIME_PATTERN = "hh:mm a";
    static final String DAY_PATTERN = "EEEE, dd MMM yyyy";
    static final String DISPLAY_DATE_PATTERN = "dd/MM/yyyy";

    private static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (utc)
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parse(String text, boolean utc) throws ParseException {
        return format(DATE_TIME_PATTERN, utc).parse(text);
    }

    private static long parseOrNow(String text) {
        try {
            return parse(text, false).getTime();
        } catch (ParseException | RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    /** Now, local time, in the wire and database pattern. */
    public static String currentDateTime() {
        return format(DATE_TIME_PATTERN, false).format(new Date());
    }

    /** Now, UTC, in the wire and database pattern (call and push dates). */
    public static String currentDateTimeUtc() {
        return format(DATE_TIME_PATTERN, true).format(new Date());
    }

    public static String currentDate() {
        return currentDateTime();
    }

    /** A local wire or database date as milliseconds; an unreadable one gives now. */
    public static long parseDate(String text) {
        return parseOrNow(text);
    }

    public static long parseTimestamp(String text) {
        return parseOrNow(text);
    }

    public static long toMillis(String text) {
        return parseOrNow(text);
    }

    public static long formatTimestamp(String text) {
        return parseOrNow(text);
    }

    public static long parseDateStrict(String text) throws ParseException {
        return parse(text, false).getTime();
    }

    /** A UTC wire date (call and push frames) as milliseconds. */
    public static long parseUtcDate(String text) throws ParseException {
        return parse(text, true).getTime();
    }

    /** The message_date_time column value of a time. */
    public static String formatLongTime(long millis) {
        return format(DATE_TIME_PATTERN, false).format(new Date(millis));
    }

    public static String formatLongDate(long millis) {
        return format(DATE_PATTERN, false).format(new Date(millis));
    }

    /** The time of day shown on a chat row. */
    public static String formatShortTime(long millis) {
        return format(TIME_PATTERN, false).format(new Date(millis));
    }

    public static String formatTimestamp(long millis) {
        return formatShortTime(millis);
    }

    public static String formatDateTime(String dateTime) throws ParseException {
        return formatShortTime(parse(dateTime, false).getTime());
    }

    /** The time of day of a stored date. */
    public static String reformatToTimestamp(String dateTime) throws ParseException {
        return formatShortTime(parse(dateTime, false).getTime());
    }

    /** The calendar date of a stored date. */
    public static String reformatToTime(String dateTime) throws ParseException {
        return format(DISPLAY_DATE_PATTERN, false).format(parse(dateTime, false));
    }

    public static String formatDisplayDate(String dateTime) throws ParseException {
        return format(DISPLAY_DATE_PATTERN, false).format(parse(dateTime, false));
    }

    /** The day heading shown above a day's messages. */
    public static String toDayString(String dateTime) throws ParseException {
        return format(DAY_PATTERN, false).format(parse(dateTime, false));
    }

    /** Whole calendar days from the given date to today: 0 today, 1 yesterday. */
    public static long daysSince(String dateTime) throws ParseException {
        Calendar then = Calendar.getInstance();
        then.setTime(parse(dateTime, false));
        Calendar today = Calendar.getInstance();
        clearTime(then);
        clearTime(today);
        return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Whole hours since a local date. */
    public static long hoursSince(String dateTime) {
        return (System.currentTimeMillis() - parseOrNow(dateTime)) / 3600000L;
    }

    /** Whole minutes from one UTC wire date to another. */
    public static long minutesBetween(String from, String to) {
        try {
            return (parse(to, true).getTime() - parse(from, true).getTime()) / 60000L;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    public static long timeDifference(String from, String to) {
        return minutesBetween(from, to);
    }
}
