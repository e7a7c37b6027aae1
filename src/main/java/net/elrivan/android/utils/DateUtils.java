/*
 * Formats and strictly parses dates with French locale symbols, and works out ages from a birth
 * date against the device's current time and time zone.
 */
package net.elrivan.android.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, parsing and age helpers.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * @return the date formatted with the pattern, or null for a null date
     */
    public static String toString(Date date, String pattern) {
        if (date == null)
            return null;
        // A new SimpleDateFormat is built on each call because that class is not thread-safe; the
        // French locale fixes month and day names.
        return new SimpleDateFormat(pattern, Locale.FRANCE).format(date);
    }

    /**
     * Strict parsing: the whole text must match the pattern and be a real date.
     *
     * @return the date, or null when the text is empty or does not match
     */
    public static Date toDate(String text, String pattern) {
        if (TextUtils.isEmpty(text))
            return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.FRANCE);
        // Non-lenient, so a 31st of February fails instead of rolling over into March.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return true when a person born on that date has reached the given age today
     */
    public static boolean isOver(Date birth, int years) {
        Calendar anniversary = Calendar.getInstance();
        anniversary.setTime(birth);
        anniversary.add(Calendar.YEAR, years);
        // Adds the years to the birth date in the default calendar. "Not after now" means the
        // anniversary is today or already past.
        return !anniversary.getTime().after(new Date());
    }

    /**
     * @return the age reached during the current calendar year
     */
    public static int getAgeThisYear(Date birth) {
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTime(birth);
        // Compares calendar years only, so someone born in December already counts the coming
        // birthday in January.
        return thisYear - cal.get(Calendar.YEAR);
    }
}
