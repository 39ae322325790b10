package com.elnerel.weather.radar.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.SettingActivity;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** J21: the widget settings, and the placed widgets following them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.RecordedWork.class})
public class AppWidgetSettingActivityTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WidgetHost.install(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        WidgetHost.saveAddress(app, "Paris", 48.85, 2.35);
        WidgetHost.saveWeather(app, "Paris", 71.6, 0);
    }

    @Test
    public void switchesAndOpacityAreStoredAndTheWidgetsFollowThem() {
        int normal = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();

        activity.findViewById(R.id.switch_show_setting_on_widget).performClick();
        activity.findViewById(R.id.switch_open_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, widgets.getViewFor(normal).findViewById(R.id.iv_widget_setting).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(transparent).findViewById(R.id.iv_widget_setting).getVisibility());
        WidgetHost.click(normal, R.id.tv_widget_date);
        assertEquals(CalendarContract.CONTENT_URI.getAuthority(), shadowOf(app).getNextStartedActivity().getData().getAuthority());
        WidgetHost.click(normal, R.id.tv_widget_hour);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_change_opacity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AppCompatSeekBar) activity.findViewById(R.id.seek_bar_opacity)).setProgress(60);
        activity.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(0.6f, WidgetSettings.getTransparentOpacity(app), 0.001f);
        ImageView background = widgets.getViewFor(transparent).findViewById(R.id.iv_background_widget);
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(153, bitmap.getPixel(0, 0) >>> 24);
    }
}
