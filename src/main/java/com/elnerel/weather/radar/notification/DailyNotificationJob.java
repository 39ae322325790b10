/*
 * Schedules and runs the three daily weather notifications through the job library, each one
 * identified by its tag. scheduleDailyNotification registers a tag at an hour of the day and
 * requires a network. When the job fires, onRunDailyJob turns the tag back into that hour and
 * hands it to DailyNotificationService.
 */
package com.elnerel.weather.radar.notification;

import android.content.Intent;

import com.elnerel.weather.radar.service.DailyNotificationService;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    // Runs once a day inside a five minute window starting at the given hour.
    public static void scheduleDailyNotification(String tag, int time) {
        JobRequest.Builder builder = new JobRequest.Builder(tag)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED).setRequirementsEnforced(true);
        // The window bounds are milliseconds after midnight; for example, time 18 gives 64,800,000
        // to 65,100,000.
        schedule(builder, TimeUnit.HOURS.toMillis(time),
                TimeUnit.HOURS.toMillis(time) + TimeUnit.MINUTES.toMillis(5));
    }


    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Intent serviceWeather = new Intent(getContext(), DailyNotificationService.class);
        String tag = params.getTag();
        // Tags map to hours 6, 12 and 18; any other tag falls back to 6.
        int hourOfDay = 6;
        switch (tag) {
            case "DailyNotificationJob_1":
                hourOfDay = 6;
                break;
            case "DailyNotificationJob_3":
                hourOfDay = 18;
                break;
            case "DailyNotificationJob_2":
                hourOfDay = 12;
                break;
        }
        serviceWeather.putExtra("HOUR_OF_DAY", hourOfDay);
        // A JobIntentService ignores startService from O on; it takes work through enqueueWork.
        DailyNotificationService.enqueueWork(getContext(), DailyNotificationService.class, 122, serviceWeather);
        return DailyJobResult.SUCCESS;
    }
}
