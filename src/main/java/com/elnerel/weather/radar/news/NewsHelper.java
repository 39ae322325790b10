package com.elnerel.weather.radar.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elnerel.weather.radar.models.Event;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

/**
 * Daily weather news: once a day a card with today's weather of the first address is drawn over
 * other apps (NewsService). It needs the overlay permission. The feature is on by default;
 * MainActivity asks for the permission at launch and turns it off after two refusals.
 */
public class NewsHelper {

    private static final String KEY_DAILY_NEWS = "KEY_DAILY_WEATHER_NEWS";
    static final String KEY_LAST_NEWS_DAY = "KEY_LAST_WEATHER_NEWS_DAY";

    /**
     * Offers the news again on each unlock while the app runs; from O on, unlocks reach only
     * receivers registered at runtime.
     */
    public static void init(Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                start(context);
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public static void start(Context context) {
        if (isDailyNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
            startNewsService(context);
        }
    }

    public static boolean isDailyNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_DAILY_NEWS, true);
    }

    /** The drawers resync their toggle on WEATHER_NEWS_STATUS_CHANGED. */
    public static void setDailyNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_DAILY_NEWS, enabled);
        if (!enabled) {
            context.stopService(new Intent(context, NewsService.class));
        }
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /** Does nothing once today's news has been shown. */
    public static void startNewsService(Context context) {
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd");
        if (today.equals(SharedPreference.getString(context, KEY_LAST_NEWS_DAY, ""))) {
            return;
        }
        Intent intent = new Intent(context, NewsService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
