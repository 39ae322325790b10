/*
 * Drives the widget gallery, its guide pages and the widget settings screen, and checks that
 * setting changes reach widgets already placed through WidgetHost's shared manager. The gallery
 * opens the guide as a fragment, which is popped when its last page is confirmed. The settings
 * screen stores each choice, and the normal and transparent 4x2 widgets are redrawn with it; their
 * views and click targets are then read. tap idles the main looper after each click, so posted
 * work finishes before any check.
 */
package com.elnerel.weather.radar.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.SettingActivity;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** J21: the widget gallery, its how-to guide and the widget settings the placed widgets follow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHost.SharedWidgets.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void galleryListsTheWidgetsAndPagesThroughTheGuide() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        assertEquals("App widgets", activity.getSupportActionBar().getTitle());
        RecyclerView previews = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, previews.getAdapter().getItemCount());
        assertEquals("Widget [4x1]", ((TextView) previews.getChildAt(0).findViewById(R.id.tv_widget_name)).getText().toString());

        // Tapping the second preview's card opens the guide, which changes the action-bar title.
        tap(previews.getChildAt(1).findViewById(R.id.card_view));
        assertEquals("How to add a widget", activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0),
                ((TextView) pager.getChildAt(0).findViewById(R.id.tv_step_description)).getText().toString());
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals("Next", next.getText().toString());
        // Three taps move from the first guide page to the last, where the button reads "OK, got
        // it"; one more tap closes the guide.
        for (int page = 1; page <= 3; page++) {
            tap(activity.findViewById(R.id.ll_next_page));
        }
        assertEquals("OK, got it", next.getText().toString());
        tap(activity.findViewById(R.id.ll_next_page));
        // An empty back stack shows that the guide fragment was popped, and the gallery title
        // comes back.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("App widgets", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_widget_settings);
        assertEquals(AppWidgetSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsAreStoredAndThePlacedWidgetsFollowThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = WidgetHost.install(app);
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        // The saved address and weather give both widgets content to draw before any setting
        // changes.
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        assertEquals("Widget settings", activity.getSupportActionBar().getTitle());

        // Each switch is toggled once; afterwards the settings icon is hidden on both kinds of
        // widget.
        tap(activity.findViewById(R.id.switch_show_setting_on_widget));
        tap(activity.findViewById(R.id.switch_open_calendar));
        assertEquals(View.GONE, WidgetHost.view(normal, R.id.iv_widget_setting).getVisibility());
        assertEquals(View.GONE, WidgetHost.view(transparent, R.id.iv_widget_setting).getVisibility());
        WidgetHost.click(normal, R.id.tv_widget_date);
        // With the calendar switch toggled, a tap on the date opens an activity on the calendar
        // provider's authority, while a tap on the hour opens SettingActivity.
        assertEquals(CalendarContract.CONTENT_URI.getAuthority(), shadowOf(app).getNextStartedActivity().getData().getAuthority());
        WidgetHost.click(normal, R.id.tv_widget_hour);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(activity.findViewById(R.id.rl_change_opacity));
        ((AppCompatSeekBar) activity.findViewById(R.id.seek_bar_opacity)).setProgress(60);
        tap(activity.findViewById(R.id.btn_apply));
        assertEquals("Opacity applied", ShadowToast.getTextOfLatestToast());
        assertEquals(0.6f, WidgetSettings.getTransparentOpacity(app), 0.001f);
        ImageView background = (ImageView) WidgetHost.view(transparent, R.id.iv_background_widget);
        // The background alpha is 0.6 × 255 = 153; the unsigned shift by 24 takes the top byte of
        // the ARGB pixel as a value from 0 to 255.
        assertEquals(153, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
    }

    private static void tap(View view) {
        // performClick runs the listener, and idling the main looper then runs what it posted,
        // such as widget redraws, before the test reads the result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
