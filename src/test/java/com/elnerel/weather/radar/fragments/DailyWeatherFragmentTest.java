/*
 * Robolectric test of the more-days view with Fahrenheit stored. It opens the home screen on Paris
 * and taps the more-days link. It then checks that the daily fragment names the place and lists
 * eight rows, each showing the rounded maximum and minimum of the matching day in the stub
 * weather. Finally it checks that back returns to the pager with the place title and an empty back
 * stack.
 */
package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.PARIS;
import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.DataDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyWeatherFragmentTest {

    @Test
    public void moreDaysListsEveryDayInTheChosenUnit() throws Exception {
        // Stored before the activity is built, so the chosen unit applies from the first draw.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", RuntimeEnvironment.getApplication());
        MainActivity activity = HomeScreen.paris();
        List<DataDay> days = HomeScreen.weather().getDaily().getData();

        HomeScreen.click(HomeScreen.page(activity).getView().findViewById(R.id.llMoreDay));
        assertEquals(PARIS, text(activity.dailyWeatherFragment.getView(), R.id.tv_address_name));
        assertEquals(8, ((ListView) activity.dailyWeatherFragment.getView().findViewById(R.id.lvDay)).getCount());
        for (int i = 0; i < 8; i++) {
            View row = HomeScreen.row(activity.dailyWeatherFragment, R.id.lvDay, i);
            // Each row shows Math.round of the day's value, so for example 71.6 appears as "72"
            // and 71.4 as "71".
            assertEquals(String.valueOf(Math.round(days.get(i).getTemperatureMax())), text(row, R.id.tvMaxTemperature));
            assertEquals(String.valueOf(Math.round(days.get(i).getTemperatureMin())), text(row, R.id.tvMinTemperature));
        }

        // Back returns to the page.
        activity.onBackPressed();
        // Idling runs the fragment pop that back started, before the pager and toolbar are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(PARIS, text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
