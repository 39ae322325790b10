/*
 * Every enqueue call is recorded in one static list as a pair of the service class name and the
 * work Intent, and the shadow's own handling still runs afterwards. run pulls a service's items
 * oldest first and gives each one a fresh service instance and a thread of its own. runJob builds
 * PlatformJobService and executes the first stored request for a tag on the calling thread. Each
 * access to the list holds its lock, and the resetter empties it after each test.
 */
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
import java.util.List;

/**
 * Runs the background work the system would start: android-job requests, as its
 * PlatformJobService does, and JobIntentService work. As the JobScheduler shadow (use with
 * {@code @Config(shadows = SystemWork.class)}) it keeps the work enqueueWork hands over.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Pairs of service class name and work Intent, in enqueue order.
     */
    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            // Recorded before delegating, so the parent shadow's bookkeeping still takes place.
            WORK.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        synchronized (WORK) {
            WORK.clear();
        }
    }

    public static Job.Result runJob(String tag) {
        // Uses the first request for the tag. iterator().next() throws NoSuchElementException if
        // none is scheduled.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat(SystemWork.class), request.getJobId());
        common.markStarting(request);
        // The job runs on the calling thread, and its Result is returned unchanged.
        return common.executeJobRequest(request, null);
    }

    /** Runs the service's work items one by one (onHandleWork on a worker thread) until none is left. */
    public static int run(Class<? extends JobIntentService> service) throws Exception {
        // onHandleWork is protected in JobIntentService, so it is called by reflection after
        // setAccessible.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        int count = 0;
        // Each round takes one item until next returns null, so the count is the number of items
        // run: two enqueued intents return 2.
        for (Intent work; (work = next(service.getName())) != null; count++) {
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(service).create();
            Intent intent = work;
            // onHandleWork runs off the main thread. Meanwhile waitFor keeps turning the main
            // looper, so anything the work posts there runs, and it fails if the thread is still
            // alive after 30 seconds.
            Thread worker = new Thread(() -> {
                try {
                    onHandleWork.invoke(controller.get(), intent);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            TestSupport.waitFor(() -> !worker.isAlive(), 30);
            // Destroyed after each item, so every item gets a new instance.
            controller.destroy();
        }
        return count;
    }

    /**
     * Removes and returns the oldest item for the service, or returns null if none is stored.
     * Removing during the for-each loop works only because the method returns right after it.
     */
    private static Intent next(String service) {
        synchronized (WORK) {
            for (Object[] item : WORK) {
                if (item[0].equals(service)) {
                    WORK.remove(item);
                    return (Intent) item[1];
                }
            }
        }
        return null;
    }
}
