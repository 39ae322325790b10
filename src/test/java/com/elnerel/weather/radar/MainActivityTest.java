/*
 * Checks how MainActivity fills its location pager: one page per saved address plus an ad page,
 * copies at both ends, and a toolbar title that follows the current page. Further tests build a
 * one-address adapter by hand, close the activity during the splash, and launch with no network.
 * Addresses come from HomeScreen.place, and HomeScreen.text reads a TextView under a root view by
 * its id.
 */
package com.elnerel.weather.radar;

import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.lockscreen.LocationPagerAdapter;
import com.elnerel.weather.radar.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsAPagePerSavedLocationPlusTheAdPage() throws Exception {
        MainActivity activity = HomeScreen.launch(HomeScreen.place(HomeScreen.PARIS, 48.8566, 2.3522),
                HomeScreen.place("Tokyo, Tokyo, Japan", 35.6762, 139.6503));
        View toolbar = activity.findViewById(R.id.toolbar);
        ViewPager pager = activity.findViewById(R.id.pager);
        LocationPagerAdapter adapter = (LocationPagerAdapter) pager.getAdapter();
        // Paris, Tokyo and the ad page, with a copy at each end of the circular pager.
        assertEquals(3, adapter.getAddressCount());
        // 3 entries plus 2 end copies give 5 items. Items 0 and 4 are the copies, so the first
        // real page, Paris, is item 1.
        assertEquals(5, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        // Swiping starts only after both the splash and the loading spinner are gone, waiting up
        // to 20 seconds.
        TestSupport.waitFor(() -> activity.findViewById(R.id.rl_splash).getVisibility() == View.GONE
                && activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE, 20);

        // Swiping on: the title follows the page, up to the ad page.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo, Tokyo, Japan", text(toolbar, R.id.tvTitle));
        // Item 3 is the ad page, whose title is the advertisement string instead of an address.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.txt_advertisement), text(toolbar, R.id.tvTitle));
    }

    /** Closed during the splash, the home screen starts none of the steps that follow it. */
    @Test
    public void closingDuringTheSplashStopsItsTimer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Counts the dialogs shown so far. After destroy, ten seconds of looper time must not add
        // any, so anything the splash would show later makes the test fail.
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSingleAddressIsOnePageThatRefreshesAndTakesItsAddress() throws Exception {
        MainActivity activity = HomeScreen.paris();
        Address tokyo = HomeScreen.place("Tokyo, Tokyo, Japan", 35.6762, 139.6503);
        ViewPager pager = activity.findViewById(R.id.pager);
        // One address is one page, 0, with no copies at the ends.
        LocationPagerAdapter adapter = new LocationPagerAdapter(activity.getSupportFragmentManager(),
                new ArrayList<>(Collections.singletonList(tokyo)));
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // Page 0 is refreshed, then the test waits up to 20 seconds for weather stored under
        // Tokyo's address.
        adapter.refreshFragment(0);
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(activity, tokyo.getFormatted_address()) != null, 20);
        // updateAddress(0) is then expected to set Tokyo's address as the toolbar title.
        adapter.updateAddress(0);
        assertEquals(tokyo.getFormatted_address(), text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
    }

    @Test
    public void offlineLaunchShowsTheNetworkDialogAndOnlyTheAdPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the launch run offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first AlertDialog still showing. get() throws NoSuchElementException if there is
        // none.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().get();
        assertEquals(context.getString(R.string.msg_network_setttings), text(dialog.getWindow().getDecorView(), android.R.id.message));
        // A fresh install turns the current location on; without network it stays unnamed, before the ad page.
        assertEquals(2, ((LocationPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getAddressCount());
    }
}
