package com.elnerel.weather.radar;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the background work that the system would start: android-job requests, as its
 * PlatformJobService does, and JobIntentService work. As a JobScheduler shadow it keeps the work
 * that enqueueWork hands over (Robolectric's own drops it); use with
 * {@code @Config(shadows = SystemWork.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the scheduled android-job request with the tag as PlatformJobService does. */
    public static Job.Result runJob(String tag) {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat(SystemWork.class), request.getJobId());
        common.markStarting(request);
        return common.executeJobRequest(request, null);
    }

    @Resetter
    public static void reset() {
        synchronized (WORK) {
            WORK.clear();
        }
    }

    /**
     * Runs (onHandleWork on a worker thread, the main looper running) and removes the work
     * enqueued for the service; returns how many items ran.
     */
    public static int run(Class<? extends JobIntentService> service) throws Exception {
        List<Intent> intents = new ArrayList<>();
        synchronized (WORK) {
            for (Iterator<Object[]> it = WORK.iterator(); it.hasNext(); ) {
                Object[] item = it.next();
                if (item[0].equals(service.getName())) {
                    intents.add((Intent) item[1]);
                    it.remove();
                }
            }
        }
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : intents) {
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(service).create();
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(controller.get(), intent);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            TestSupport.waitFor(() -> !worker.isAlive(), 30);
            controller.destroy();
        }
        return intents.size();
    }
}
