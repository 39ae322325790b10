/*
 * Checks through Robolectric that the weather detail dialogs opened from the main page show the
 * saved forecast in the units chosen in the preferences, and that a summary too long for its line
 * makes the "Details" row appear. Each test stores its preferences and a Paris forecast before
 * HomeScreen builds the activity, so the page draws from them. The open helper taps a button and
 * returns the view of the newest plain dialog, whose fields the text helper then reads by id.
 */
package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.PARIS;
import static com.elnerel.weather.radar.HomeScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailDialogsTest {

    @Test
    public void detailDialogsShowTheValuesInTheChosenUnits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Pressure and wind units are set before the page is built, and the assertions below
        // expect inHg and m/s.
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        // The 12-hour switch is stored as the string "true"; with it, the hour fields take the
        // form matched below: two digits, a colon, two digits, then AM or PM.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        // The forecast is built from 77, 86, 68 and 1013; the 25 and 30 read below are 77 °F and
        // 86 °F in Celsius, for example (77 − 32) × 5 / 9 = 25.
        ApplicationModules.getInstants().saveWeatherData(context, PARIS,
                WeatherFormatter.parseWeatherEntity(HomeScreen.forecast(77, 86, 68, 1013)));
        MainActivity activity = HomeScreen.paris();
        View page = HomeScreen.page(activity).getView();
        // The "Details" rows stay hidden while every value fits.
        assertEquals(View.GONE, page.findViewById(R.id.ll_detail_currently).getVisibility());

        View current = open(page.findViewById(R.id.tv_detail_currently));
        assertEquals("25", text(current, R.id.tvTemperature));
        assertEquals("30", text(current, R.id.tvMaxTemperature));
        assertTrue(text(current, R.id.tvHour).matches("\\d\\d:\\d\\d [AP]M"));
        // The rain probability is prefixed by the rain label in brackets, so the expected text is
        // built from the same string resource.
        assertEquals("(" + activity.getString(R.string.precip_type_rain) + ") 35%", text(current, R.id.tv_rain_probability));
        // The wind row holds the speed, 10 mph is 4.5 m/s, and the direction.
        assertTrue(text(current, R.id.tvWind).startsWith("4 m/s "));

        // 1013 hPa is 29.9 inHg.
        View detail = open(page.findViewById(R.id.tv_detail_weather_detail));
        assertEquals("30 inHg", text(detail, R.id.tvPressure));
        assertEquals("25", text(detail, R.id.tvWillHome));
        assertTrue(text(detail, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));

        // Opens the daily list; the detail button on its first row then opens that day's dialog.
        HomeScreen.click(page.findViewById(R.id.llMoreDay));
        View item = open(HomeScreen.row(activity.dailyWeatherFragment, R.id.lvDay, 0).findViewById(R.id.tv_detail_weather_item));
        assertEquals("30 inHg", text(item, R.id.tvPressure));
        // In the day's dialog the wind field holds only the speed, with no direction after it.
        assertEquals("4 m/s", text(item, R.id.tvWidSpeed));

        // The same dialogs then showing an hour show its temperature again.
        WeatherDetailDialogs dialogs = new WeatherDetailDialogs();
        // Each call passes either a daily or an hourly item and sets the other to null; the day is
        // shown first on the same instance.
        dialogs.showForecastItemDialog(activity, HomeScreen.weather().getDaily().getData().get(0), null, 0, "Europe/Paris", "0.5");
        dialogs.showForecastItemDialog(activity, null, HomeScreen.weather().getHourly().getData().get(0), 0, "Europe/Paris", "0.5");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvTemperature).getVisibility());
    }

    /** A summary too long for its line is cut off, and the current conditions' "Details" row appears. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured for real
    public void aCutOffSummaryShowsTheDetailsRow() throws Exception {
        // 400 copies of "Clear" replace the summary, so it cannot fit on one line.
        ApplicationModules.getInstants().saveWeatherData(RuntimeEnvironment.getApplication(), PARIS, WeatherFormatter.parseWeatherEntity(
                HomeScreen.forecast(77, 86, 68, 1013).replace("Clear", String.join(" ", java.util.Collections.nCopies(400, "Clear")))));
        View page = HomeScreen.page(HomeScreen.paris()).getView();
        // The row appears only after the text has been laid out, so the test waits for it, with 5
        // as the limit, instead of asserting at once.
        TestSupport.waitFor(() -> page.findViewById(R.id.ll_detail_currently).getVisibility() == View.VISIBLE, 5);
    }

    /** The detail dialogs are plain Dialogs; the app's other dialogs (news, pro version) are not. */
    private static View open(View button) {
        HomeScreen.click(button);
        // Only dialogs of exactly the Dialog class pass the filter, so subclasses are skipped, and
        // reduce keeps the last one shown. If the tap opened no such dialog, get throws and the
        // test fails.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).reduce((a, b) -> b).get();
        assertTrue(dialog.isShowing());
        // The decor view is returned so the text helper can find the dialog's fields by id.
        return dialog.getWindow().getDecorView();
    }
}
