/*
 * Checks that NotificationPermissionChecker reports notifications as enabled while the app's
 * post-notification app op is in its default mode, and as disabled once that op is set to
 * MODE_IGNORED for the app's uid and package.
 */
package com.elnerel.weather.radar.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionCheckerTest {

    @Test
    public void followsTheAppOpsSwitchForNotifications() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new NotificationPermissionChecker(context).isNotificationEnabled());

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        // A new checker is built after the change, so its answer is read under the mode just set.
        assertFalse(new NotificationPermissionChecker(context).isNotificationEnabled());
    }
}
