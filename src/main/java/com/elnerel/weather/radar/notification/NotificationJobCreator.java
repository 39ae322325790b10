/*
 * Maps scheduled job tags to Job instances: the three daily tags to DailyNotificationJob and the
 * ongoing tag to OngoingNotificationJob. Any other tag gets null, so no job runs for it.
 */
package com.elnerel.weather.radar.notification;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_3":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_1":
                return new DailyNotificationJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
        }
        return null;
    }
}
