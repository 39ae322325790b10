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
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.DataDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyWeatherFragmentTest {
    private static final String PARIS = "Paris, Ile-de-France, France";

    @Test
    public void moreDaysListsEveryDayInTheChosenUnit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        MainActivity activity = HomeScreen.launch(HomeScreen.place(PARIS, 48.8566, 2.3522));
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(context, PARIS) != null, 20);
        List<DataDay> days = ApplicationModules.getInstants().getWeatherData(context, PARIS).getDaily().getData();

        HomeScreen.page(activity, PARIS).getView().findViewById(R.id.llMoreDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.secondaryFragment.getView();
        assertEquals(PARIS, text(screen, R.id.tv_address_name));
        ListView list = screen.findViewById(R.id.lvDay);
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(String.valueOf(Math.round(days.get(i).getTemperatureMax())), text(row, R.id.tvMaxTemperature));
            assertEquals(String.valueOf(Math.round(days.get(i).getTemperatureMin())), text(row, R.id.tvMinTemperature));
        }
    }
}
