/*
 * Refreshes the ongoing weather notification through a periodic job. scheduleOngoingNotification
 * registers a job that needs a network, each run hands work to OngoingNotificationService while
 * the setting is on, and cancelOngoingNotification removes every job with the tag.
 */
package com.elnerel.weather.radar.notification;

import android.content.Intent;

import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext())) {
            Intent serviceWeather = new Intent();
            OngoingNotificationService.enqueueWork(getContext(), serviceWeather);
            return Result.SUCCESS;
        }
        // With the setting off, the run enqueues nothing and reports FAILURE.
        return Result.FAILURE;
    }

    public static void scheduleOngoingNotification() {
        // A 15-minute interval with a 5-minute flex, so each run falls in the last five minutes of
        // its period.
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setRequirementsEnforced(true).build().schedule();
    }

    public static void cancelOngoingNotification() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
