package com.elnerel.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.fragments.HomeWeatherFragment;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.models.weather.WeatherEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webstub.WebServices;

/** Launches the app as a returning user with saved locations, and records the proxy requests it makes. */
public final class HomeScreen {
    public static final String PARIS = "Paris, Ile-de-France, France";
    /** The decoded proxy parameter of each request the app queued, e.g. "version=1&type=2&...". */
    public static final List<String> REQUESTS = new ArrayList<>();

    private HomeScreen() {
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saves the locations (current location off, first-launch prompt done), starts MainActivity and waits for page 1. */
    public static MainActivity launch(Address... saved) throws Exception {
        WebServices.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        Preference.saveDataBase(context, Arrays.asList(saved));
        REQUESTS.clear();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                REQUESTS.add(String.valueOf(Uri.parse(request.getUrl()).getQueryParameter("param")));
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The system hands a receiver of this sticky broadcast the network state once registered.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> text(activity.findViewById(R.id.toolbar), R.id.tvTitle).equals(saved[0].getFormatted_address()), 20);
        return activity;
    }

    /** Launches with Paris saved and waits until the splash is gone and its page has a forecast. */
    public static MainActivity paris() throws Exception {
        MainActivity activity = launch(place(PARIS, 48.8566, 2.3522));
        TestSupport.waitFor(() -> weather() != null && activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE, 20);
        return activity;
    }

    public static WeatherEntity weather() {
        return ApplicationModules.getInstants().getWeatherData(RuntimeEnvironment.getApplication(), PARIS);
    }

    /** The pager's shown page. */
    public static HomeWeatherFragment page(MainActivity activity) {
        return (HomeWeatherFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeWeatherFragment && f.getUserVisibleHint()).findFirst().get();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row i of a list, as the list binds it. */
    public static View row(Fragment screen, int list, int i) {
        ListView view = screen.getView().findViewById(list);
        return view.getAdapter().getView(i, null, view);
    }

    /** A forecast of the Dark Sky form, in F, mph and hPa, now, with one hour and one day. */
    public static String forecast(double temperature, double max, double min, double pressure) {
        long now = System.currentTimeMillis() / 1000;
        String both = "\"time\":" + now + ",\"summary\":\"Clear\",\"icon\":\"clear-day\",\"pressure\":" + pressure
                + ",\"windSpeed\":10,\"dewPoint\":50,\"humidity\":0.5,\"uvIndex\":3,\"precipIntensity\":0.01,";
        String hour = "{" + both + "\"temperature\":" + temperature + ",\"apparentTemperature\":" + temperature
                + ",\"precipProbability\":\"0.35\"}";
        String day = "{" + both + "\"sunriseTime\":" + now + ",\"sunsetTime\":" + now + ",\"moonPhase\":\"0.5\",\"temperatureMin\":"
                + min + ",\"temperatureMax\":" + max + ",\"precipProbability\":\"0.1\"}";
        return "{\"latitude\":\"48.8566\",\"longitude\":\"2.3522\",\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":"
                + hour + ",\"hourly\":{\"data\":[" + hour + "]},\"daily\":{\"data\":[" + day + "]}}";
    }

    public static long count(String type) {
        return REQUESTS.stream().filter(r -> r.contains("&type=" + type + "&")).count();
    }
}
