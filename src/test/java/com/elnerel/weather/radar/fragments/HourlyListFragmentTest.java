package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.util.WeatherFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourlyListFragmentTest {
    private static final String PARIS = "Paris, Ile-de-France, France";

    @Test
    public void moreHoursListsEveryHourInTheDefaultUnits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = HomeScreen.launch(HomeScreen.place(PARIS, 48.8566, 2.3522));
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(context, PARIS) != null, 20);
        List<DataHour> hours = ApplicationModules.getInstants().getWeatherData(context, PARIS).getHourly().getData();

        HomeScreen.page(activity, PARIS).getView().findViewById(R.id.llMoreHour).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.contentFragment.getView().findViewById(R.id.lvHour);
        assertEquals(49, list.getAdapter().getCount());
        for (int i = 0; i < 49; i++) {
            View row = list.getAdapter().getView(i, null, list);
            DataHour hour = hours.get(i);
            // Celsius, km/h and mbar, as every other screen shows them when no unit is chosen.
            assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(hour.getTemperature()))), text(row, R.id.tvTemperature));
            assertEquals(context.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherFormatter.toKmh(hour.getWindSpeed())) + " km/h", text(row, R.id.tvWidSpeed));
            assertEquals(Math.round(hour.getPressure()) + " mbar", text(row, R.id.tvPressure));
        }
    }
}
