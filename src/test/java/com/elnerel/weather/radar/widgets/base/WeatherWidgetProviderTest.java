/*
 * Places widgets through the shadow AppWidgetManager that WidgetHost.install returns, feeds them
 * addresses and forecasts saved through WidgetHost, then reads back the drawn texts, the chosen
 * layout and the rows of the list factories. Each test starts from setUp, which resets the widget
 * state left by earlier tests and saves Paris as the first address. Buttons are pressed with
 * WidgetHost.click and broadcasts are followed by idling the main looper, so the providers have
 * redrawn before anything is asserted.
 */
package com.elnerel.weather.radar.widgets.base;

import static com.elnerel.weather.radar.widgets.WidgetHost.click;
import static com.elnerel.weather.radar.widgets.WidgetHost.layoutOf;
import static com.elnerel.weather.radar.widgets.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.SettingActivity;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x3;
import com.elnerel.weather.radar.widgets.hourly.WidgetHourlyService;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentDailyService;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** J19: the home-screen widgets, from the launcher's updates and the widgets' own buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.SharedWidgets.class)
public class WeatherWidgetProviderTest {
    /**
     * A fresh application per test; SharedWidgets keys its shared widget map to it, so widgets
     * never carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // Must come before any widget is created: it clears WidgetStorage's statics and makes the
        // providers reachable only by explicit broadcasts.
        widgets = WidgetHost.install(app);
        // Paris is saved first, so every new widget shows it; London and Tokyo, added later,
        // follow it in save order.
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
    }

    @Test
    public void widgetsDrawTheirLocationAndPageThroughTheSavedOnes() throws Exception {
        WidgetHost.saveAddress(app, "London", 51.5, -0.12);
        WidgetHost.saveAddress(app, "Tokyo", 35.68, 139.69);
        // 71.6 F is (71.6 - 32) * 5 / 9 = 22 C; day 0 holds 86 F = 30 C and 68 F = 20 C, humidity
        // 0.62 and a 0.35 chance of rain, which the two assertions below expect.
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int clear = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);

        assertEquals("Paris | 22 | C | Clear | Humidity: 62% | Chance of rain: (Rain) 35%", text(id, R.id.tv_widget_address_name,
                R.id.tv_widget_temperature, R.id.tv_widget_temp_unit, R.id.tv_widget_summary, R.id.tv_widget_humidity, R.id.tv_widget_chance_of_rain));
        assertEquals("Paris | 22 | 30 | 20", text(clear, R.id.tv_address_name, R.id.tv_temp, R.id.tv_temp_max, R.id.tv_temp_min));
        // London has no saved forecast, so its temperature falls back to "--".
        click(id, R.id.iv_next_widget);
        assertEquals("London | --", text(id, R.id.tv_widget_address_name, R.id.tv_widget_temperature));
        // Two more taps go London, Tokyo, Paris: paging wraps past the last address, and the
        // previous button below wraps back from Paris to Tokyo.
        click(id, R.id.iv_next_widget);
        click(id, R.id.iv_next_widget);
        assertEquals("Paris", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("Tokyo", text(id, R.id.tv_widget_address_name));
        // The transparent widget was never tapped, so each widget keeps its own place in the
        // address list.
        assertEquals("Paris", text(clear, R.id.tv_address_name));

        // Removing index 0 three times deletes all three addresses, as each removal moves the rest
        // down one.
        for (int i = 0; i < 3; i++) {
            Preference.removeDataBase(app, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // With no address left, both providers swap to their empty layouts.
        assertEquals(R.layout.view_widget_empty, layoutOf(id));
        assertEquals(R.layout.view_widget_transparent_empty, layoutOf(clear));
        assertEquals(app.getString(R.string.lbl_location_not_found), text(id, R.id.tv_location_not_found));
    }

    @Test
    public void theWidgetHeightPicksTheLayoutTier() {
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // 197 and 198 must give different layouts, so the first tier boundary lies between them.
        int[] heights = {197, 198, 224, 270};
        int[] layouts = {R.layout.view_widget_4x2, R.layout.view_widget_4x2_hl, R.layout.view_widget_4x2_s8, R.layout.view_widget_4x2_note8};
        for (int i = 0; i < heights.length; i++) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heights[i]);
            // The component makes the broadcast explicit; after install that is the only kind the
            // providers receive.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .setComponent(new ComponentName(app, WidgetProvider_4x2.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("height " + heights[i], layouts[i], layoutOf(id));
        }
    }

    @Test
    public void theListsShowFiveRowsAndPageOnATap() throws Exception {
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
        int id = widgets.createWidget(WidgetProvider_4x3.class, R.layout.view_widget_4x3);
        // The launcher binds the lists' services with the widget id and reloads them when notified.
        Intent lists = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The intent carries the widget id, as the launcher's binding does, so each factory reads
        // that widget's address.
        RemoteViewsFactory hours = Robolectric.setupService(WidgetHourlyService.class).onGetViewFactory(lists);
        RemoteViewsFactory days = Robolectric.setupService(WidgetTransparentDailyService.class).onGetViewFactory(lists);
        hours.onCreate();
        days.onCreate();
        // Hour 0 is 50 F = 10 C and day 0's maximum is 86 F = 30 C; both factories' rows use the
        // same text view id.
        assertEquals("10\u00b0 30", row(hours, 0) + " " + row(days, 0));

        WeatherWidgetProvider provider = (WeatherWidgetProvider) widgets.getAppWidgetProviderFor(id);
        // After each action both lists reload, as a launcher does when the provider notifies it.
        for (String list : new String[]{"HOURLY_NEXT", "DAILY_NEXT"}) {
            // A row tap sends the list's template intent.
            provider.createActionIntent(app, id, "com.elnerel.weather.radar.WIDGET_" + list).send(app, 0, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            hours.onDataSetChanged();
            days.onDataSetChanged();
        }
        // Both first rows have moved on to later entries, which read warmer because the saved
        // forecast rises with the index.
        assertEquals("13\u00b0 31", row(hours, 0) + " " + row(days, 0));
    }

    @Test
    public void aTapOpensTheWidgetsLocationWhenTheCurrentOneHasNoName() {
        // Current-location mode is on, and HomeScreen.place(null, ...) saves a current address
        // that has no name.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(HomeScreen.place(null, 40.71, -74.0), "KEY_OBJECT_ADDRESS", app);
        Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("KEY_LOCATION_WIDGET", "Paris")).create();
        // The next activity still carries the widget's own location, Paris.
        assertEquals("Paris", shadowOf(app).getNextStartedActivity().getStringExtra("KEY_LOCATION_WIDGET"));
    }

    @Test
    public void theDailyListFollowsTheWidgetToAnAddressWithAShortForecast() throws Exception {
        WidgetHost.saveAddress(app, "London", 51.5, -0.12);
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
        WidgetHost.saveWeather(app, "London", 71.6, 0);
        WeatherEntity london = ApplicationModules.getInstants().getWeatherData(app, "London");
        // subList(5, 8).clear() removes days 5 to 7, leaving London five days; saving it back
        // keeps that shorter forecast.
        london.getDaily().getData().subList(5, 8).clear();
        ApplicationModules.getInstants().saveWeatherData(app, "London", london);
        int id = widgets.createWidget(WidgetProvider_4x3.class, R.layout.view_widget_4x3);
        RemoteViewsFactory days = Robolectric.setupService(WidgetTransparentDailyService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        days.onCreate();

        click(id, R.id.iv_next_widget);
        days.onDataSetChanged();
        // 30 is London's day 0 maximum of 86 F, so the daily list has followed the widget to
        // London despite the shorter forecast.
        assertEquals("30", row(days, 0));
        // A row tap sends the row's fill-in extras with the list's template.
        RemoteViews tapped = days.getViewAt(0);
        tapped.addFlags(2); // the launcher's mark for a list row, FLAG_WIDGET_IS_COLLECTION_CHILD
        // Applying the row stores its fill-in under the fillInIntent tag; mFillIntent, read by
        // reflection, is the Intent it will merge.
        Intent fillIn = ReflectionHelpers.getField(tapped.apply(app, null).getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
        assertEquals("London | London", fillIn.getStringExtra("ADDRESS_NAME") + " | " + fillIn.getStringExtra("ADDRESS_ID"));
    }

    /**
     * Inflates the row with no parent and reads its temperature text; both the hourly and the
     * daily rows use this view id.
     */
    private String row(RemoteViewsFactory factory, int position) {
        return ((TextView) factory.getViewAt(position).apply(app, null).findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString();
    }
}
