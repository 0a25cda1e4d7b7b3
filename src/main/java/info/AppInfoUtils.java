/*
 * Calendar text helpers: Russian month and weekday name tables, fixed-width date formatters, a
 * position-based parser and the app's label and version text. Every formatter uses Locale.US, so
 * digits stay ASCII whatever the device locale is.
 */
package info;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Locale;

import ru.QuareRen.android.JustCalendar.AppClass;

/**
 * Month and weekday names, date text and the app's own info.
 */
public final class AppInfoUtils {

    /**
     * Index 0 is January, matching the zero-based Calendar.MONTH.
     */
    private static final String[] MONTHS = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
            "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
    private static final String[] SHORT_MONTHS = {"янв", "фев", "мар", "апр", "май", "июн",
            "июл", "авг", "сен", "окт", "ноя", "дек"};
    /** Indexed by Calendar.DAY_OF_WEEK (1 = Sunday). */
    private static final String[] WEEKDAYS = {"", "Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"};

    /** Full weekday names by Calendar.DAY_OF_WEEK (the app is Russian whatever the device locale). */
    public static String[] weekdays = {"", "Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг",
            "Пятница", "Суббота"};
    /** Month names in the genitive ("января"); filled by the first reader. */
    public static String[] genitiveMonths;

    private AppInfoUtils() {
    }

    public static String[] getMonthNames() {
        // Each call returns a fresh copy, so changing the result never touches the table.
        return MONTHS.clone();
    }

    public static String[] getShortMonthNames() {
        return SHORT_MONTHS.clone();
    }

    public static String[] getWeekdayNames() {
        return WEEKDAYS.clone();
    }

    /** "yyyy-MM-dd", the form parseDate reads. */
    public static String formatDate(Calendar c) {
        // Calendar.MONTH is zero-based, hence the + 1. Day 5 of MONTH 2 in year Y prints as
        // "Y-03-05", with Y padded to four digits.
        return String.format(Locale.US, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** "dd.MM.yyyy", or ifNull for a null date. */
    public static String formatDate(String ifNull, Calendar c) {
        if (c == null) return ifNull;
        return String.format(Locale.US, "%02d.%02d.%04d",
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    /** "dd.MM.yyyy HH:mm", or ifNull for a null date. */
    public static String formatDateTime(String ifNull, Calendar c) {
        if (c == null) return ifNull;
        return formatDate(ifNull, c) + String.format(Locale.US, " %02d:%02d",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public static Calendar parseDate(String text) {
        // Fills a new Calendar in the default time zone.
        return parseDate(text, Calendar.getInstance());
    }

    /** Sets into from "yyyy-MM-dd[ HH:mm[:ss]]"; the missing time parts become 0. */
    public static Calendar parseDate(String text, Calendar into) {
        int hour = 0, minute = 0, second = 0;
        // Fields are read by position, not by separators. Hours and minutes are read only from 16
        // characters on, and seconds from 19, so a 16-character text gives :00 seconds. A text
        // shorter than 10 characters, or one with non-digits in these places, throws.
        if (text.length() >= 16) {
            hour = Integer.parseInt(text.substring(11, 13));
            minute = Integer.parseInt(text.substring(14, 16));
        }
        if (text.length() >= 19) second = Integer.parseInt(text.substring(17, 19));
        // "kk" writes midnight as 24
        if (hour == 24) hour = 0;
        into.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
                Integer.parseInt(text.substring(8, 10)), hour, minute, second);
        // set(...) leaves MILLISECOND as into had it, such as the current instant's value from
        // Calendar.getInstance. Zeroing it makes equal texts give equal times.
        into.set(Calendar.MILLISECOND, 0);
        return into;
    }

    /** Sets the time of day to 00:00:00.000. */
    public static Calendar clearTime(Calendar c) {
        // Setting HOUR_OF_DAY rather than HOUR also clears afternoon times.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static String getVersionName() {
        Context ctx = AppClass.instance;
        try {
            // A missing package and a null versionName both give "", so the info text never shows
            // "null".
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppInfoText() {
        Context ctx = AppClass.instance;
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()) + ", версия " + getVersionName()
                + "\nПроизводственный календарь России, дни рождения, заметки и будильник.";
    }
}
