/*
 * Tests the home weather page built through the HomeScreen helpers. Each test checks how the page
 * gets its forecast: it can fetch and show the forecast for Paris, show a cached forecast under 15
 * minutes old without a request, ignore a truncated body, and fetch again once the cache is stale.
 * A last test drives WeatherFetcher directly and checks that an hourly request and a forecast
 * request issued back to back both reply. HomeScreen.count counts the recorded requests of a given
 * type, and HomeScreen.weather reads the cached forecast, so the assertions compare the screen
 * against that cache.
 */
package com.elnerel.weather.radar.fragments;

import static com.elnerel.weather.radar.HomeScreen.PARIS;
import static com.elnerel.weather.radar.HomeScreen.text;
import static com.elnerel.weather.radar.HomeScreen.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class HomeWeatherFragmentTest {
    /**
     * Application context used for the preferences and the weather cache that the page reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pageShowsAndCachesTheForecastOfItsLocation() throws Exception {
        // Stored before the page is built, so temperatures are shown raw in Fahrenheit; that is
        // why the maximum and minimum below are only rounded and not converted.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        View page = HomeScreen.page(HomeScreen.paris()).getView();

        // Exactly one type "2" request, the forecast fetch, must have been made for the page.
        assertEquals(1, HomeScreen.count("2"));
        // The request path ends in Paris's latitude and longitude, joined by a comma.
        assertTrue(HomeScreen.REQUESTS.get(0).endsWith("/48.8566,2.3522"));
        DataDay today = weather().getDaily().getData().get(0);
        assertEquals(String.valueOf(Math.round(today.getTemperatureMax())), text(page, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(today.getTemperatureMin())), text(page, R.id.tvMinTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        // The hourly list has 49 rows, and the daily list and daily chart have 8 entries each.
        assertEquals(49, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
        LineChart chart = page.findViewById(R.id.line_chart_hourly);
        // The hourly chart is filled later, so the test polls; an x maximum of 48 means 49 points
        // indexed 0 to 48.
        TestSupport.waitFor(() -> chart.getData() != null && chart.getData().getXMax() == 48, 10);
    }

    @Test
    public void cacheUnder15MinutesIsShownWithoutARequestAndABadBodyLeavesIt() throws Exception {
        // The forecast built from 77, 86, 68 and 1013 is saved now, so the cache counts as fresh
        // when the page opens.
        ApplicationModules.getInstants().saveWeatherData(context, PARIS,
                WeatherFormatter.parseWeatherEntity(HomeScreen.forecast(77, 86, 68, 1013)));
        // Kept as the baseline for telling a refetch from a cache hit.
        long saved = weather().getUpdatedTime();
        HomeWeatherFragment fragment = HomeScreen.page(HomeScreen.paris());
        View page = fragment.getView();

        // Celsius by default: 77 F is 25 C, 86 F is 30 C, 68 F is 20 C, a dew point of 50 F is 10 C.
        assertEquals("25", text(page, R.id.tvTemperature));
        assertEquals("30", text(page, R.id.tvMaxTemperature));
        assertEquals("20", text(page, R.id.tvMinTemperature));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        assertEquals("10", text(page, R.id.tvDewPoint));
        // The chance of rain shows the precipitation type in parentheses before the percentage.
        assertEquals("(" + context.getString(R.string.precip_type_rain) + ") 35%", text(page, R.id.tv_chance_of_rain));
        assertEquals("1013 mbar", text(page, R.id.tvPressure));
        // The detail grid is always shown; the "Details" row only when a value is cut off.
        assertTrue(page.findViewById(R.id.tvPressure).isShown());
        // The detail grid is visible, but the "Details" row stays hidden because no value is cut
        // off.
        assertEquals(View.GONE, page.findViewById(R.id.ll_detail_weather_detail).getVisibility());
        // With a cache under 15 minutes old, a pull to refresh must make no type "2" request.
        fragment.onRefresh();
        assertEquals(0, HomeScreen.count("2"));

        // A cut-off forecast body is not parsed and nothing is cached.
        fragment.onSuccess(RequestType.WEATHER_REQUEST, "{\"timezone\":\"Europe/Paris\",\"hourly\":{\"data\":[", "");
        // The cache's timestamp is unchanged, so the truncated body replaced nothing.
        assertEquals(saved, weather().getUpdatedTime());
        assertEquals("25", text(page, R.id.tvTemperature));

        // Older than 15 minutes: a pull fetches the forecast anew.
        WeatherEntity stale = weather();
        // Sixteen minutes is one past the 15-minute limit.
        stale.setUpdatedTime(saved - 16 * 60 * 1000);
        // The cache is a JSON object string keyed by place name in this preference, so rewriting
        // it is how the age is changed.
        SharedPreference.setString(context, "com.elnerel.weather.radarWEATHER_DATA",
                new JSONObject().put(PARIS, new Gson().toJson(stale)).toString());
        fragment.onRefresh();
        // The wait ends only when a newly fetched forecast has replaced the stale one.
        TestSupport.waitFor(() -> weather().getUpdatedTime() > saved, 20);
        assertEquals(1, HomeScreen.count("2"));
        DataDay fetched = weather().getDaily().getData().get(0);
        // Without the Fahrenheit setting the fetched maximum is shown converted to Celsius.
        assertEquals(String.valueOf(Math.round(WeatherFormatter.toCelsius(fetched.getTemperatureMax()))),
                text(page, R.id.tvMaxTemperature));
    }

    @Test
    public void aForecastIsFetchedWhileAnHourlyOneIsInFlight() throws Exception {
        // The stub must be running because this test calls the network directly rather than
        // through a page.
        WebServices.start();
        // Each callback appends its request type with "ok" or "failed", so the list tells which
        // requests ended and how.
        List<String> replies = new ArrayList<>();
        WeatherFetcher fetcher = new WeatherFetcher(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType type, String response, String extra) {
                replies.add(type + " ok");
            }

            @Override
            public void onError(RequestType type, int code, String message) {
                replies.add(type + " failed");
            }
        });
        // The hourly request is sent first, with the current time in seconds, and is still in
        // flight when the forecast request follows.
        fetcher.requestHourlyWeather(48.8566, 2.3522, System.currentTimeMillis() / 1000);
        fetcher.getWeatherData(48.8566, 2.3522, 0L);
        TestSupport.waitFor(() -> replies.size() == 2, 20);
        // The two replies can arrive in either order; both must succeed, so neither request
        // cancels the other.
        assertTrue(replies.toString(), replies.contains("WEATHER_REQUEST ok") && replies.contains("WEATHER_REQUEST_HOURLY ok"));
    }
}
