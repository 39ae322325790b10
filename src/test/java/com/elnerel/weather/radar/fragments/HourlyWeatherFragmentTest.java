/*
 * Tests the hours shown for a day tapped in the home page's daily list. The first tap makes one
 * type "5" request for that day and caches the result, and a second tap reads the cache. With no
 * network and nothing cached, the tap shows a toast and sends no request. HomeScreen.count counts
 * recorded requests by type, so the counts prove when no request went out.
 */
package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.PARIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HourlyWeatherFragmentTest {

    @Test
    public void tappingADayShowsItsHoursFromOneTimeMachineRequestThenFromTheCache() throws Exception {
        MainActivity activity = HomeScreen.paris();
        // Day 2's timestamp is both the last path segment of the day's request and the key under
        // which its hours are cached.
        long day2 = HomeScreen.weather().getDaily().getData().get(2).getTime();
        RecyclerView days = HomeScreen.page(activity).getView().findViewById(R.id.rvDay);

        tapDay(days, 2);
        // hourCount returns -1 until the fragment, its list and the list's adapter all exist, so
        // this waits for the 24 hours to load.
        TestSupport.waitFor(() -> hourCount(activity) == 24, 20);
        assertEquals(1, HomeScreen.count("5"));
        // The request carries type 5 and ends with Paris's coordinates followed by day 2's time.
        assertTrue(HomeScreen.REQUESTS.stream().anyMatch(r -> r.contains("&type=5&") && r.endsWith("/48.8566,2.3522," + day2)));
        assertNotNull(ApplicationModules.getInstants().getHourlyWeatherData(activity, day2, PARIS));

        activity.onBackPressed();
        tapDay(days, 2);
        // The hours appear at once and the request count stays at 1, so this time they came from
        // the cache.
        assertEquals(24, hourCount(activity));
        assertEquals(1, HomeScreen.count("5"));

        // Another day with no network and nothing cached: no request, a toast says so.
        activity.onBackPressed();
        // Clearing the active network makes the app see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDay(days, 3);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // Still one type "5" request, so the offline tap sent nothing.
        assertEquals(1, HomeScreen.count("5"));
    }

    private static void tapDay(RecyclerView days, int position) {
        // The day's view holder must already be laid out; if it is not, the lookup yields null and
        // the click throws.
        HomeScreen.click(days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week));
    }

    private static int hourCount(MainActivity activity) {
        // Each step is null-checked, so hourCount can be polled before the hourly screen exists.
        View screen = activity.hourlyWeatherFragment == null ? null : activity.hourlyWeatherFragment.getView();
        ListView list = screen == null ? null : screen.findViewById(R.id.lvHour);
        return list == null || list.getAdapter() == null ? -1 : list.getCount();
    }
}
