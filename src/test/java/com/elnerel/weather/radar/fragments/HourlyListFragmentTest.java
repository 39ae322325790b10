/*
 * Opens the "more hours" list from the Paris home page and checks every row against the cached
 * hourly forecast. The temperature, wind speed and pressure must appear in the default units of
 * Celsius, km/h and mbar.
 */
package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.util.WeatherFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourlyListFragmentTest {

    @Test
    public void moreHoursListsEveryHourInTheDefaultUnits() throws Exception {
        MainActivity activity = HomeScreen.paris();
        // The hours are read from the cache, and row i is compared with hour i, so the list must
        // keep the cache's order.
        List<DataHour> hours = HomeScreen.weather().getHourly().getData();

        HomeScreen.click(HomeScreen.page(activity).getView().findViewById(R.id.llMoreHour));
        // 49 rows, the same count as the home page's hourly strip.
        assertEquals(49, ((ListView) activity.hourlyListFragment.getView().findViewById(R.id.lvHour)).getCount());
        for (int i = 0; i < 49; i++) {
            View row = HomeScreen.row(activity.hourlyListFragment, R.id.lvHour, i);
            DataHour hour = hours.get(i);
            // Celsius, km/h and mbar when no unit is chosen, as in the daily rows.
            assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(hour.getTemperature()))), text(row, R.id.tvTemperature));
            // The wind text is a label string, a space, the rounded km/h value and " km/h".
            assertEquals(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherFormatter.toKmh(hour.getWindSpeed())) + " km/h", text(row, R.id.tvWidSpeed));
            assertEquals(Math.round(hour.getPressure()) + " mbar", text(row, R.id.tvPressure));
        }
    }
}
