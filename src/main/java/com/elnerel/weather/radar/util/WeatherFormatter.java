package com.elnerel.weather.radar.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.LiveBackgroundRes;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.WindSpeed;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x1;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x3;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x4;
import com.elnerel.weather.radar.widgets.WidgetProvider_5x1;
import com.elnerel.weather.radar.widgets.WidgetProvider_5x2;
import com.elnerel.weather.radar.widgets.WidgetProvider_5x3;
import com.elnerel.weather.radar.widgets.WidgetProvider_5x4;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x1;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x2;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x3;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x4;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_5x1;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_5x2;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_5x3;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_5x4;
import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, widgets and services: unit conversion and formatting,
 * icon and background mapping, settings lookups, widget refreshes and small UI utilities.
 * Forecast values arrive in Dark Sky units: °F, mph, mbar and in/h.
 */
public class WeatherFormatter {

    // The eight widget providers of each family; every one takes part in a full widget refresh.
    private static final Class<?>[] WIDGET_PROVIDERS = {
            WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class, WidgetProvider_4x4.class,
            WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class
    };

    // Indexed by the moon phase split into eighths, starting at the new moon.
    private static final int[] MOON_ICONS = {
            R.drawable.ic_moon_0, R.drawable.ic_moon_1, R.drawable.ic_moon_2, R.drawable.ic_moon_3,
            R.drawable.ic_moon_4, R.drawable.ic_moon_5, R.drawable.ic_moon_6, R.drawable.ic_moon_7
    };

    private static final int[] MOON_NAMES = {
            R.string.moon_new_moon, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
            R.string.moon_waxing_gibbous, R.string.moon_full_moon, R.string.moon_waning_gibbous,
            R.string.moon_last_quarter, R.string.moon_waning_crescent
    };

    // Eight compass points, clockwise from north, 45 degrees apart.
    private static final int[] WIND_DIRECTIONS = {
            R.string.wind_direction_n, R.string.wind_direction_ne, R.string.wind_direction_e,
            R.string.wind_direction_se, R.string.wind_direction_s, R.string.wind_direction_sw,
            R.string.wind_direction_w, R.string.wind_direction_nw
    };

    // The forecast's English summaries that have a translation; other texts are shown as given.
    private static final Map<String, Integer> SUMMARY_TEXTS = new HashMap<>();

    static {
        SUMMARY_TEXTS.put("Clear", R.string.summary_clear);
        SUMMARY_TEXTS.put("Partly Cloudy", R.string.summary_partly_cloudy);
        SUMMARY_TEXTS.put("Mostly Cloudy", R.string.summary_mostly_cloudy);
        SUMMARY_TEXTS.put("Overcast", R.string.summary_overcast);
        SUMMARY_TEXTS.put("Foggy", R.string.summary_foggy);
        SUMMARY_TEXTS.put("Windy", R.string.summary_windy);
        SUMMARY_TEXTS.put("Breezy", R.string.summary_breezy);
        SUMMARY_TEXTS.put("Humid", R.string.summary_humid);
        SUMMARY_TEXTS.put("Drizzle", R.string.summary_drizzle);
        SUMMARY_TEXTS.put("Light Rain", R.string.summary_light_rain);
        SUMMARY_TEXTS.put("Rain", R.string.summary_rain);
        SUMMARY_TEXTS.put("Heavy Rain", R.string.summary_heavy_rain);
        SUMMARY_TEXTS.put("Light Snow", R.string.summary_light_snow);
        SUMMARY_TEXTS.put("Snow", R.string.summary_snow);
        SUMMARY_TEXTS.put("Heavy Snow", R.string.summary_heavy_snow);
        SUMMARY_TEXTS.put("Sleet", R.string.summary_sleet);
    }

    // Request code of the overlay-permission screen; MainActivity and NavigationMenuRadar check it.
    private static final int REQUEST_OVERLAY_PERMISSION = 1102;

    private static final String ONGOING_JOB_TAG = "job_ongoing_notification_tag";
    private static final String[] DAILY_JOB_TAGS = {"DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"};

    // The one progress dialog of showLoading/hideLoading.
    private static MaterialDialog loadingDialog;

    // ---------------------------------------------------------------------------------------
    // Unit conversion

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /** Inches to millimetres. */
    public static double toMm(double inches) {
        return inches * 25.4;
    }

    /** Millibar (hPa) to millimetres of mercury. */
    public static double toMmHg(double mbar) {
        return mbar * 0.750062;
    }

    /** Millibar (hPa) to inches of mercury. */
    public static double toInHg(double mbar) {
        return mbar * 0.0295300;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFeetPerSecond(double mph) {
        return mph * 5280 / 3600;
    }

    // ---------------------------------------------------------------------------------------
    // Unit settings

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean isTwelveHourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** "hh:mm a" or "HH:mm", after the 12-hour setting. */
    public static String getTimePattern(Context context) {
        return isTwelveHourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * The chosen DATE_FORMAT pattern; with none or the system marker, the system's date pattern,
     * or the locale's medium date pattern when the system has none.
     */
    public static String getDateFormat(Context context) {
        String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return dateFormat;
        }
        String systemFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (!TextUtils.isEmpty(systemFormat)) {
            return systemFormat;
        }
        Locale locale = LocaleHelper.getLocale(context.getResources());
        return ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale)).toPattern();
    }

    public static String getUnitLabel(Context context, WindSpeed unit) {
        return WindSpeed.getList(context).get(unit.ordinal());
    }

    public static String getUnitLabel(Context context, Pressure unit) {
        return Pressure.getList(context).get(unit.ordinal());
    }

    public static String getUnitLabel(Context context, Precipitation unit) {
        return Precipitation.getList(context).get(unit.ordinal());
    }

    /**
     * mph in the WIND_SPEED_UNIT unit (default km/h), rounded, with its label. A stored value that
     * names no unit shows mph.
     */
    public static String formatWindSpeed(Context context, double mph) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            return Math.round(toKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(toMetersPerSecond(mph)) + " " + context.getString(R.string.distance_ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(toKnots(mph)) + " " + context.getString(R.string.distance_knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(toFeetPerSecond(mph)) + " " + context.getString(R.string.distance_fts);
        }
        return Math.round(mph) + " " + context.getString(R.string.distance_mi);
    }

    /**
     * mbar in the PRESSURE_UNIT unit (default mbar), rounded, with its label. hPa and mbar are the
     * same scale.
     */
    public static String formatPressure(Context context, double mbar) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return Math.round(toMmHg(mbar)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return Math.round(toInHg(mbar)) + " " + context.getString(R.string.unit_inHg);
        } else if (unit.equals(Pressure.hPa.toString())) {
            return Math.round(mbar) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(mbar) + " " + context.getString(R.string.unit_mbar);
    }

    // ---------------------------------------------------------------------------------------
    // Weather texts

    /** Compass point the wind blows from, for a bearing in degrees (0 = north). */
    public static String getWindDirection(double bearing, Context context) {
        double degrees = (bearing % 360 + 360) % 360;
        int index = (int) Math.round(degrees / 45) % 8;
        return context.getString(WIND_DIRECTIONS[index]);
    }

    /** Level of a UV index: below 3 low, below 6 moderate, below 8 high, below 11 very high. */
    public static String formatUvIndex(Context context, double uvIndex) {
        if (uvIndex < 3) {
            return context.getString(R.string.uv_index_low);
        } else if (uvIndex < 6) {
            return context.getString(R.string.uv_index_moderate);
        } else if (uvIndex < 8) {
            return context.getString(R.string.uv_index_high);
        } else if (uvIndex < 11) {
            return context.getString(R.string.uv_index_very_high);
        }
        return context.getString(R.string.uv_index_extreme);
    }

    /** Name of the phase; the forecast gives 0 for new moon, 0.25 first quarter, 0.5 full. */
    public static String formatMoonPhase(double phase, Context context) {
        return context.getString(MOON_NAMES[moonPhaseIndex(phase)]);
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_ICONS[moonPhaseIndex(phase)];
    }

    // Nearest eighth of the cycle; a phase close to 1 wraps to the new moon.
    private static int moonPhaseIndex(double phase) {
        int index = (int) Math.round(phase * 8) % 8;
        return index < 0 ? index + 8 : index;
    }

    /** "snow" and "sleet" have their own label; no type or any other shows rain. */
    public static String getPrecipTypeLabel(Context context, String precipType) {
        if ("snow".equals(precipType)) {
            return context.getString(R.string.precip_type_snow);
        } else if ("sleet".equals(precipType)) {
            return context.getString(R.string.precip_type_sleet);
        }
        return context.getString(R.string.precip_type_rain);
    }

    public static int getPrecipIcon(String precipType) {
        if ("snow".equals(precipType)) {
            return R.drawable.ic_precip_snow;
        } else if ("sleet".equals(precipType)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    /** Translated summary when the text is one of SUMMARY_TEXTS, else the text as given. */
    public static String translateSummary(String summary, Context context) {
        Integer textRes = SUMMARY_TEXTS.get(summary);
        return textRes != null ? context.getString(textRes) : summary;
    }

    // ---------------------------------------------------------------------------------------
    // Icons and backgrounds

    /** Drawable for the forecast's icon code; "" and unknown codes get the default icon. */
    public static int getWeatherIcon(String icon) {
        if (icon == null) {
            return R.drawable.ic_weather_default;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            case "hail":
                return R.drawable.ic_hail;
            case "thunderstorm":
                return R.drawable.ic_thunderstorm;
            case "tornado":
                return R.drawable.ic_tornado;
            default:
                return R.drawable.ic_weather_default;
        }
    }

    /**
     * As getWeatherIcon(icon), except that a summary containing "Humid" shows the humidity icon.
     * One drawable set serves both sizes, so large picks nothing further.
     */
    public static int getWeatherIcon(String summary, String icon, boolean large) {
        if (summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getWeatherIcon(icon);
    }

    /**
     * Home background for an icon code, or for "ADD_LOCATION_BACKGROUND" and
     * "DEFAULT_BACKGROUND"; codes without a background of their own get the default one.
     */
    public static int getBackgroundRes(String name) {
        if (name == null) {
            return R.drawable.bg_default;
        }
        switch (name) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            case "ADD_LOCATION_BACKGROUND":
                return R.drawable.bg_add_location;
            default:
                return R.drawable.bg_default;
        }
    }

    /** The live background is on in builds whose BuildFlags.VD (video) flag is set. */
    public static boolean isLiveBackgroundEnabled() {
        return BuildFlags.VD;
    }

    /**
     * Live background for a background name. The app ships no videos, so every name gets the
     * home colour and no video (0).
     */
    public static LiveBackgroundRes getLiveBackgroundRes(String name, Context context) {
        return new LiveBackgroundRes(ContextCompat.getColor(context, R.color.color_bg_partly_cloudy_day), 0);
    }

    /** Still image behind the widget previews of the widget guide. */
    public static int getPreviewBackground() {
        return R.drawable.bg1;
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    // ---------------------------------------------------------------------------------------
    // Dates and times

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** millis in the device's time zone. */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    /** Short weekday and the date in the DATE_FORMAT setting, in the device's time zone. */
    public static String formatDate(Context context, long millis) {
        return formatWeekdayAndDate(context, millis, TimeZone.getDefault());
    }

    /** Full weekday name of a forecast time in seconds, in the forecast's time zone. */
    public static String formatDayName(long seconds, String timeZoneId, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", LocaleHelper.getLocale(context.getResources()));
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(seconds * 1000L));
    }

    /** Short weekday and the date in the DATE_FORMAT setting, for a forecast time in seconds. */
    public static String formatDayDate(long seconds, String timeZoneId, Context context) {
        return formatWeekdayAndDate(context, seconds * 1000L, TimeZone.getTimeZone(timeZoneId));
    }

    private static String formatWeekdayAndDate(Context context, long millis, TimeZone timeZone) {
        int offset = timeZone.getOffset(millis);
        String weekday = DateFormatter.formatDateLocalized(context, millis, offset, "EEE");
        String date = DateFormatter.formatDateWithPreference(context, millis, offset);
        return date.startsWith(weekday) ? date : weekday + ", " + date;
    }

    // ---------------------------------------------------------------------------------------
    // Text utilities

    /** First letter in upper case, e.g. "français" gives "Français". */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Search form of a name or a typed keyword: accents removed (đ becomes d), lower case,
     * single spaces. Stored names and typed keywords are compared in this form.
     */
    public static String normalizeKeyword(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
        return plain.toLowerCase(Locale.ENGLISH).trim().replaceAll("\\s+", " ");
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean hasContent(TextView textView) {
        return !TextUtils.isEmpty(textView.getText());
    }

    /** True when the laid-out text is cut by its ellipsis; false before layout. */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    // ---------------------------------------------------------------------------------------
    // Network, parsing and files

    /** URL-encodes (UTF-8) a request string for the proxy's param= or an address inside it. */
    public static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime has UTF-8.
            throw new IllegalStateException(e);
        }
    }

    /** The proxy's body is passed on as it comes. */
    public static String formatResponse(String response) {
        return response;
    }

    /** Forecast JSON to a WeatherEntity; null for an empty or unreadable body. */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (JsonParseException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /** Whole asset as UTF-8 text; "" when it cannot be read. */
    public static String readAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /** Local-city records of a country (asset "Local_Cities_<CODE>", as Famous_Cities). */
    public static String loadLocalCitiesData(Context context, String countryCode) {
        return readAssetFile(context, "Local_Cities_" + countryCode.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Key of R.array.key_language_support spoken in a country: a key with that region (e.g.
     * "pt-BR") first, else the country's most likely language (Android 7+), else the language of
     * a locale of that country; "en" when none is supported.
     */
    public static String getLanguageForCountry(Context context, String countryCode) {
        String[] keys = context.getResources().getStringArray(R.array.key_language_support);
        for (String key : keys) {
            String[] parts = key.split("-");
            if (parts.length > 1 && parts[1].equalsIgnoreCase(countryCode)) {
                return key;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Locales such as "en_AT" or "es_US" make the scan below unreliable where this exists:
            // "und_AT" gives "de", "und_US" gives "en".
            String likely = ULocale.addLikelySubtags(new ULocale("und_" + countryCode.toUpperCase(Locale.ENGLISH))).getLanguage();
            for (String key : keys) {
                if (new Locale(key).getLanguage().equals(new Locale(likely).getLanguage())) {
                    return key;
                }
            }
            return "en";
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getCountry().equalsIgnoreCase(countryCode)) {
                continue;
            }
            for (String key : keys) {
                // new Locale() maps old and new language codes alike, e.g. "id" and "in".
                if (new Locale(key).getLanguage().equals(locale.getLanguage())) {
                    return key;
                }
            }
        }
        return "en";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------------------------------
    // Device state and permissions

    /** GPS or network location is switched on. */
    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /** Overlay ("draw over other apps") permission; granted at install before Android 6. */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /** Opens the overlay-permission screen; the result comes back with request code 1102. */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    // ---------------------------------------------------------------------------------------
    // Feature settings

    /** Full or short (region, country) name for the detected address; no screen sets it yet. */
    public static boolean isFullAddress(Context context) {
        return SharedPreference.getBoolean(context, "KEY_FULL_ADDRESS", false);
    }

    public static boolean isUsingCurrentLocation(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /** The periodic ongoing-notification job is scheduled. */
    public static boolean isOngoingNotificationScheduled(Context context) {
        return !JobManager.instance().getAllJobRequestsForTag(ONGOING_JOB_TAG).isEmpty();
    }

    /** KEY_DAILY_NOTIFICATION is stored as the text "true" or "false". */
    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    /** One of the three daily-notification jobs is scheduled. */
    public static boolean isDailyNotificationRunning(Context context) {
        for (String tag : DAILY_JOB_TAGS) {
            if (!JobManager.instance().getAllJobRequestsForTag(tag).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The daily weather news (weather alert overlay) is switched on. */
    public static boolean isWeatherAlertEnabled(Context context) {
        return NewsHelper.isDailyNewsEnabled(context);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /** The pro version is a separate paid build; this build answers with its own flag. */
    public static boolean isProVersion() {
        return BuildFlags.isFullVersion;
    }

    /**
     * Failed ads are retried with the backup unit ids only for live units; test builds load the
     * test unit whatever id is asked for.
     */
    public static boolean shouldRetryLoadAds() {
        return !BuildFlags.TEST_ADS;
    }

    // ---------------------------------------------------------------------------------------
    // Widgets and change notifications

    /** At least one app widget of this app is placed. */
    public static boolean isWidgetEnabled(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Sends APPWIDGET_UPDATE to every placed widget of the 16 providers. */
    public static void updateWidgets(Context context) {
        WidgetAddressNavigator navigator = new WidgetAddressNavigator();
        for (Class<?> provider : WIDGET_PROVIDERS) {
            navigator.updateWidgets(context, provider);
        }
    }

    /** Makes the widget's daily and hourly lists reload from their factories. */
    public static void notifyWidgetListChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
    }

    /** The saved addresses changed: widgets page through them, so they are redrawn. */
    public static void notifyAddressListChanged(Context context) {
        updateWidgets(context);
    }

    /**
     * A setting the widgets show changed (units, time format, dark background, language): they
     * are redrawn. Open screens hear unit changes through the weather observers.
     */
    public static void notifySettingsChanged(Context context) {
        updateWidgets(context);
    }

    /** Minute tick: the widget clocks and the ongoing notification's time are redrawn. */
    public static void onTimeTick(Context context) {
        updateWidgets(context);
        if (isOngoingNotificationEnabled(context)) {
            NotificationScheduler.startOngoingNotification(context);
        }
    }

    public static void openCalendar(Context context) {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        startExternalActivity(context, new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    public static void openAlarm(Context context) {
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? AlarmClock.ACTION_SHOW_ALARMS : AlarmClock.ACTION_SET_ALARM;
        startExternalActivity(context, new Intent(action));
    }

    // Started from widget broadcasts, so in a new task; a device without such an app does nothing.
    private static void startExternalActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs, keyboard and views

    /** Indeterminate "please wait" dialog, built but not shown. */
    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /** Shows the shared progress dialog, replacing one still open. */
    public static void showLoading(Context context, String message) {
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void toggleKeyboard(Activity activity, boolean show) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (show) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sizes a view to percentages of the screen, e.g. 90 and -1 for a dialog 90 % as wide as the
     * screen; a negative percentage leaves that side as it is.
     */
    public static void resizeView(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (widthPercent >= 0) {
            params.width = metrics.widthPixels * widthPercent / 100;
        }
        if (heightPercent >= 0) {
            params.height = metrics.heightPixels * heightPercent / 100;
        }
        view.setLayoutParams(params);
    }
}
