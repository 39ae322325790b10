/*
 * Starts or stops the weather lock screen as the screen state changes, using audio focus to detect
 * calls. When the lock screen is enabled, each broadcast requests audio focus with a listener. On
 * a loss, a duckable loss or a gain, the listener starts the lock-screen service if any address is
 * saved and then requests focus again without a listener. On a transient loss it waits 100 ms and
 * stops the lock screen if the phone is ringing or in a call.
 */
package com.elnerel.weather.radar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive and cleared by the first focus callback that uses it, so focus is
     * requested again without a listener at most once per broadcast.
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the feature off, any running lock screen is stopped and no audio focus is
        // requested.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherFormatter.stopLockScreen(context);
            return;
        }

        //Get the lock state
        String action = intent.getAction();
        DebugLog.loge("action: " + action);

        //Start the service from the audio focus callback
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The application context is passed because the focus listener keeps it and may fire after
        // onReceive has returned.
        requestFocus(context.getApplicationContext(), action);

    }

    //Start service and request audio focus once more
    private void releaseFocusAndStartService(Context context, String action) {
        if (context == null)
            return;
        try {
            DebugLog.loge("");
            Intent service = new Intent(context, ServiceLockScreen.class);
            // The service starts only when at least one address is saved; audio focus is still
            // requested again either way.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(service);
                } else {
                    // From O on, a background app has to use startForegroundService instead.
                    context.startForegroundService(service);
                }
            }

            if (audioManager != null) {
                audioManager.requestAudioFocus(null, 0, AudioManager.AUDIOFOCUS_GAIN);
                audioManager = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public void requestFocus(Context context, String newAction) {
        AudioManager.OnAudioFocusChangeListener listener
                = focusChange -> onFocusChange(context, newAction, focusChange);
        audioManager.requestAudioFocus(listener, 0, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onFocusChange(Context context, String newAction, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            releaseFocusAndStartService(context, newAction);

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Each event gets a new single-thread executor; shutdown still lets the delayed task
            // that is already scheduled run, and then the thread ends.
            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // short delay before checking the audio mode
            scheduledExecutorService.schedule(() -> onDeferredFocus(context), 100L, TimeUnit.MILLISECONDS);
            scheduledExecutorService.shutdown();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            releaseFocusAndStartService(context, newAction);

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            releaseFocusAndStartService(context, newAction);
        }
    }

    private void onDeferredFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DebugLog.loge("onAudioFocusChange " + "defer mode = " + audioManager.getMode());
        // Ringtone or in-call mode means a call took the focus, so the lock screen is stopped; in
        // any other mode it is left alone.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherFormatter.stopLockScreen(context);
                break;
            default:
                break;
        }
    }
}
