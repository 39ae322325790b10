package com.elnerel.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import webstub.WebServices;

/** The home screen launched as the launcher does, against the web-services stand-in. */
public final class HomeLaunch {
    /** Returns once the splash has passed and the launch prompts (500 ms later) are up. */
    public static ActivityController<MainActivity> launch() throws Exception {
        WebServices.start();
        // ButterKnife turns clicks back on from a main-looper task, which an earlier test may have left unrun.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.progress_loading).getVisibility() == View.GONE, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    public static void close(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
    }

    /** Stored weather of the first saved address (found by IP on a fresh install), or null. */
    public static WeatherEntity firstWeather(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        return addresses.isEmpty() ? null
                : ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(addresses.get(0)));
    }

    public static MaterialDialog showingDialog(Context context, int contentRes) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                    && context.getString(contentRes).contentEquals(((MaterialDialog) dialog).getContentView().getText())) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /** Views added to the window manager, such as the overlays of services. */
    public static List<View> windows(Context context) {
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
