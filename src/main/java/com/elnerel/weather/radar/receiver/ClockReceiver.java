/*
 * Reacts to clock ticks and to a custom refresh action. Every broadcast runs the weather time-tick
 * update on a new thread, and the ongoing-notification job is enqueued only for the
 * REFRESH_ONGOING_NOTIFICATION action.
 */
package com.elnerel.weather.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        // A new thread keeps this work off the main thread, which is where onReceive runs.
        new Thread(() -> refreshWeatherOnTick(context)).start();

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new Thread(() -> refreshWeatherOnTimeTick(context)).start();
        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.enqueueWork(context, new Intent());
        }
    }

    private static void refreshWeatherOnTick(Context context) {
        WeatherFormatter.onTimeTick(context);
    }

    private static void refreshWeatherOnTimeTick(Context context) {
        WeatherFormatter.onTimeTick(context);
    }
}
