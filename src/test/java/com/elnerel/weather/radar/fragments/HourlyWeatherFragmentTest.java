package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.weather.DataDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourlyWeatherFragmentTest {
    private static final String PARIS = "Paris, Ile-de-France, France";

    @Test
    public void tappingADayShowsItsHoursFromOneTimeMachineRequestThenFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = HomeScreen.launch(HomeScreen.place(PARIS, 48.8566, 2.3522));
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(context, PARIS) != null
                && activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE, 20);
        List<DataDay> days = ApplicationModules.getInstants().getWeatherData(context, PARIS).getDaily().getData();
        RecyclerView dayList = HomeScreen.page(activity, PARIS).getView().findViewById(R.id.rvDay);

        tapDay(dayList, 2);
        TestSupport.waitFor(() -> hourCount(activity) == 24, 20);
        assertEquals(1, HomeScreen.count("5"));
        assertTrue(HomeScreen.REQUESTS.get(1).endsWith("/48.8566,2.3522," + days.get(2).getTime()));
        assertNotNull(ApplicationModules.getInstants().getHourlyWeatherData(context, days.get(2).getTime(), PARIS));

        activity.handleBack();
        tapDay(dayList, 2);
        assertEquals(24, hourCount(activity));
        assertEquals(1, HomeScreen.count("5"));

        // Another day with no network and nothing cached: no request, a toast says so.
        activity.handleBack();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapDay(dayList, 3);
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeScreen.count("5"));
    }

    private static void tapDay(RecyclerView dayList, int position) {
        dayList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int hourCount(MainActivity activity) {
        View screen = activity.tertiaryFragment == null ? null : activity.tertiaryFragment.getView();
        ListView list = screen == null ? null : screen.findViewById(R.id.lvHour);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
