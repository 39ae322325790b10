/*
 * Formats instants as text for display, shifting them by a fixed offset in milliseconds or by a
 * named zone and printing them with Joda-Time patterns. Two methods use the user's DATE_FORMAT
 * preference and otherwise fall back to the device's system date format. Every method catches any
 * exception, logs it and returns an empty string, so a bad pattern yields "" instead of a crash.
 */
package com.elnerel.weather.radar.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    public static String formatDateWithOffset(long timeMillis, int offset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            // The offset is in milliseconds: 3600000 prints the instant as UTC+01:00, so 0 ms with
            // pattern HH:mm gives 01:00.
            DateTimeZone jodaTimeZone = DateTimeZone.forOffsetMillis(offset);

            return formatter.print(new DateTime(timeMillis, jodaTimeZone));
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }

    public static String formatDateLocalized(Context context, long timeMillis, int offset, String pattern) {
        try {
            // Works like formatDateWithOffset, but month and day names follow the locale from
            // LocaleHelper; for example, EEE gives a localized weekday abbreviation.
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern)
                    .withLocale(LocaleHelper.getLocale(context.getResources()));
            DateTimeZone jodaTimeZone = DateTimeZone.forOffsetMillis(offset);

            return formatter.print(new DateTime(timeMillis, jodaTimeZone));
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }

    public static String formatDateWithPreference(Context context, long timeMillis, int offset) {
        try {
            DateTimeZone jodaTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(timeMillis, jodaTimeZone);

            // check preference
            String dateFormat = SharedPreference.getString(context,
                    "DATE_FORMAT", "");

            // The stored preference is used as a Joda pattern unless it is empty or equals the
            // marker SYSTEM_DATE_FORMAT, compared ignoring case.
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat)
                        .withLocale(LocaleHelper.getLocale(context.getResources()));
                return formatter.print(dateTime);
            }

            // fall back to the system date format setting
            String pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

            java.text.DateFormat formatter;
            // An empty system setting falls back to Android's medium date format; otherwise the
            // setting is used as a SimpleDateFormat pattern.
            if(TextUtils.isEmpty(pattern))
                formatter = DateFormat.getMediumDateFormat(context.getApplicationContext());
            else
                formatter = new SimpleDateFormat(pattern, LocaleHelper.getLocale(context.getResources()));

            // These java.text formatters use the device default time zone and receive only the
            // instant, so in this branch the offset does not change the printed date.
            return formatter.format(dateTime.getMillis()).trim();
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }


    public static String formatNowLocalized(Context context, int offset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern)
                    .withLocale(LocaleHelper.getLocale(context.getResources()));

            DateTimeZone jodaTimeZone = DateTimeZone.forOffsetMillis(offset);

            // Reads the clock on each call; offset and pattern work as in formatDateLocalized.
            return formatter.print(new DateTime(System.currentTimeMillis(), jodaTimeZone));
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }

    public static String formatNowWithOffset(int offset, String pattern) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);

            DateTimeZone jodaTimeZone = DateTimeZone.forOffsetMillis(offset);

            return formatter.print(new DateTime(System.currentTimeMillis(), jodaTimeZone));
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return "";
    }

    public static String formatDateInTimeZone(Context context, long timeMillis, String timeZone) {
        try {
            // The zone is looked up by ID through java.util.TimeZone, which returns GMT for an
            // unknown ID.
            DateTimeZone jodaTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(timeMillis, jodaTimeZone);

            // check preference
            String dateFormat = SharedPreference.getString(context,
                    "DATE_FORMAT", "");

            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter formatter =
                        DateTimeFormat.forPattern(dateFormat).withLocale(LocaleHelper.getLocale(context.getResources()));
                return formatter.print(dateTime);
            }

            // fall back to the system date format setting
            String pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

            java.text.DateFormat formatter;
            if(TextUtils.isEmpty(pattern))
                formatter = DateFormat.getMediumDateFormat(context.getApplicationContext());
            else
                formatter = new SimpleDateFormat(pattern, LocaleHelper.getLocale(context.getResources()));

            // As in formatDateWithPreference, this branch prints in the device default zone, not
            // in timeZone.
            return formatter.format(dateTime.getMillis()).trim();
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return "";
    }

    public static String formatDateHeader(Context context, int offset) {
        StringBuilder out = new StringBuilder();

        String dow = formatDateLocalized(context, System.currentTimeMillis(), offset, "EEE");
        String date = formatDateWithPreference(context, System.currentTimeMillis(), offset);

        // The weekday is added only when the date does not already begin with it. With dow Mon, a
        // date of Jan 5 becomes Mon, Jan 5, while Mon, Jan 5 is kept as is.
        if(!date.startsWith(dow)) {
            out.append(dow);
            out.append(", ");
        }

        out.append(date);

        return out.toString().trim();
    }
}
