package com.belvivik.belvivik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting for feeds, map runs and forecast times
 */
public class DateFormatter {

    /**
     * Returns the time in milliseconds, or null when the text does not parse.
     */
    public Long parseDate(String text, String pattern, Locale locale) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats the time in the device zone
     */
    public String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Formats the time in GMT
     */
    public String formatDateGmt(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
