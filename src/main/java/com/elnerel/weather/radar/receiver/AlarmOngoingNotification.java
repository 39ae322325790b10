/*
 * Broadcast receiver that enqueues the ongoing-notification job each time it fires, but only while
 * the ongoing notification is switched on in preferences; any exception is logged and dropped, so
 * onReceive never throws.
 */
package com.elnerel.weather.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                OngoingNotificationService.enqueueWork(context, new Intent());

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
