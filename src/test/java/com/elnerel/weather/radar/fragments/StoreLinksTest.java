/*
 * Tests the drawer and home-screen links: share, rate, more apps, the full version and problem
 * reports. Each click is checked through the next activity recorded by the activity's shadow, so
 * the queue is cleared after launch and each assertion takes the intent started by the click just
 * before it.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.elnerel.weather.radar.HomeLaunch;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.util.AppStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

    @Test
    public void drawerSharesRatesOpensMoreAppsTheProVersionAndReportsAProblem() throws Exception {
        AppStoreHelper.appDetailsQuery = "";
        MainActivity activity = HomeLaunch.launch().get();
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.Share");
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        // The package manager gets a share activity that accepts plain-text SEND, so the app has a
        // share target to send to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, sendText);
        ShadowActivity shadow = shadowOf(activity);
        // Clearing the queue drops the activities started during launch, so the next read is the
        // share click's.
        shadow.clearNextStartedActivities();
        View drawer = activity.findViewById(R.id.navigation_drawer);

        drawer.findViewById(R.id.llShare).performClick();
        // The started intent wraps the real one in EXTRA_INTENT, so the share's package and text
        // are read from the inner intent.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        // The shared text is the store page link built from the app's package id.
        assertEquals("http://play.google.com/store/apps/details?id=com.elnerel.weather.radar", share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.findViewById(R.id.llRate).performClick();
        assertEquals("market://details?id=com.elnerel.weather.radar", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.iv_rate_home).performClick();
        // Both the drawer's rate row and the home screen's rate icon open the same market details
        // link.
        assertEquals("market://details?id=com.elnerel.weather.radar", shadow.getNextStartedActivity().getDataString());

        drawer.findViewById(R.id.llMoreApp).performClick();
        // The more-apps link is started later, so the test polls before reading it.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null, 15);
        assertEquals("market://developer?id=ExampleDeveloper", shadow.getNextStartedActivity().getDataString());

        // The full-version row is visible here, and its click opens the app's market details link.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_get_full_version).getVisibility());
        drawer.findViewById(R.id.ll_get_full_version).performClick();
        assertEquals("market://details?id=com.elnerel.weather.radar", shadow.getNextStartedActivity().getDataString());

        drawer.findViewById(R.id.ll_report_problem).performClick();
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The problem report is also wrapped in EXTRA_INTENT; it goes to one feedback address with
        // the app's name in the subject.
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.lbl_report_problem) + " " + activity.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
