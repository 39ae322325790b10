package com.elnerel.weather.radar.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language chosen in the drawer: "auto" (the system language) or a key of
 * R.array.key_language_support such as "fr" or "pt-BR".
 */
public class LocaleHelper {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static final String AUTO = "auto";

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, AUTO);
    }

    /** Stored only; screens pick it up when they are created again (the app restarts). */
    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    /**
     * Puts the chosen language into the context's resources and the default locale, and returns a
     * context whose resources use it (the same context before Android 4.2).
     */
    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context) {
        Locale locale = getChosenLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    /** Locale the resources currently use. */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().locale;
    }

    // "auto" follows the system language; "pt-BR" gives language pt, region BR.
    @SuppressWarnings("deprecation")
    private static Locale getChosenLocale(Context context) {
        String language = getLanguage(context);
        if (AUTO.equalsIgnoreCase(language)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }
}
