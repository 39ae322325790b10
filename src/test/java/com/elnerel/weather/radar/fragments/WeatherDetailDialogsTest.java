package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailDialogsTest {
    private static final String PARIS = "Paris, Ile-de-France, France";

    @Test
    public void detailDialogsShowTheValuesInTheChosenUnits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        ApplicationModules.getInstants().saveWeatherData(context, PARIS,
                WeatherFormatter.parseWeatherEntity(HomeScreen.forecast(77, 86, 68, 1013)));
        MainActivity activity = HomeScreen.launch(HomeScreen.place(PARIS, 48.8566, 2.3522));
        View page = HomeScreen.page(activity, PARIS).getView();

        View current = open(page.findViewById(R.id.tv_detail_currently));
        assertEquals("25", text(current, R.id.tvTemperature));
        assertEquals("30", text(current, R.id.tvMaxTemperature));
        assertEquals("20", text(current, R.id.tvMinTemperature));
        assertTrue(text(current, R.id.tvHour).matches("\\d\\d:\\d\\d [AP]M"));
        // The row under the summary holds the wind speed: 10 mph is 4.5 m/s.
        assertEquals("4 m/s", text(current, R.id.tv_rain_probability));

        // 1013 hPa is 29.9 inHg.
        View detail = open(page.findViewById(R.id.tv_detail_weather_detail));
        assertEquals("30 inHg", text(detail, R.id.tvPressure));
        assertEquals("25", text(detail, R.id.tvWillHome));
        assertTrue(text(detail, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        page.findViewById(R.id.llMoreDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = activity.secondaryFragment.getView().findViewById(R.id.lvDay);
        View item = open(days.getAdapter().getView(0, null, days).findViewById(R.id.tv_detail_weather_item));
        assertEquals("30 inHg", text(item, R.id.tvPressure));
        assertEquals("30", text(item, R.id.tvMaxTemperature));
        assertEquals("4 m/s", text(item, R.id.tvWidSpeed));
    }

    private static View open(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail dialogs are plain Dialogs; the app's other dialogs (news, pro version) are not.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog dialog = shown.stream().filter(d -> d.getClass() == Dialog.class).reduce((a, b) -> b).get();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }
}
