/*
 * Tests the navigation drawer's language picker, the dark-background switch and the rule that maps
 * a country to a language. The picker's list is ordered by a country taken from the SIM, or else
 * from a country-code service. The country lookup runs in the background, so the helpers poll for
 * the picker dialog and for started activities instead of reading them at once. Picking a language
 * stores it and restarts MainActivity in a new task that uses the new locale.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.activities.MyLocationActivity;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    /**
     * The application context through which the tests reach the telephony service, the stored
     * language and the stored country code.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    /** Opens the drawer's language picker and waits for it, the country being looked up on a background thread. */
    private static MaterialDialog languageDialog(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_languages_settings).performClick();
        // A one-element array, because a lambda cannot assign a local variable.
        MaterialDialog[] picker = new MaterialDialog[1];
        TestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs without list items are skipped, so a progress dialog shown during the
                // lookup is never taken for the picker.
                if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getItems() != null) {
                    picker[0] = (MaterialDialog) dialog;
                }
            }
            return picker[0] != null;
        }, 10);
        return picker[0];
    }

    private static View drawer(MainActivity main) {
        // Returns the drawer fragment's view, or null if the activity has none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavigationDrawerFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Waits for the app to start the activity, passing over others it starts (the permission request). */
    private Intent nextStarted(Class<?> activity) throws Exception {
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll drains the whole queue of started activities and keeps a match, so an
            // activity started earlier, such as the permission request, cannot block the wait.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        }, 5);
        return started[0];
    }

    /** The SIM's country puts its language after Auto and English; a pick is stored and restarts the app in it. */
    @Test
    public void simCountryLanguageComesFirstAndAPickRestartsTheAppInIt() throws Exception {
        // Set before the launch, so the picker is built with Germany as the country.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("DE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog dialog = languageDialog(main);
        List<CharSequence> items = dialog.getItems();
        // With the SIM in DE, Deutsch comes right after Auto and English.
        assertEquals(Arrays.asList("Auto", "English", "Deutsch"), items.subList(0, 3));

        RecyclerView rows = dialog.getRecyclerView();
        // Measuring and laying out the list makes the RecyclerView create its rows; the 5000
        // height fits all of them, so the child index equals the item's position.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        rows.getChildAt(items.indexOf("Français")).performClick();
        // The choice is committed only by the positive button.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("fr", LocaleHelper.getLanguage(app));
        Intent restart = nextStarted(MainActivity.class);
        // Masking with both flags checks that both are set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The activity is only created from the restart intent, which is enough for its resources
        // to pick up the stored "fr".
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).create().get();
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Without a SIM country, the country-code service is asked, its answer kept, and its language (English here) ordered first. */
    @Test
    public void withoutSimTheLookedUpCountryIsKeptAndOrdersTheList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<CharSequence> items = languageDialog(main).getItems();
        // The looked-up country is stored under this key, and the stub answers "US".
        assertEquals("US", SharedPreference.getString(app, "KEY_COUNTRY_CODE_BY_IP", ""));
        assertEquals(Arrays.asList("Auto", "English", "Deutsch", "Español", "Français"), items.subList(0, 5));
        // The picker offers 11 entries in all.
        assertEquals(11, items.size());
    }

    /** The dark-background switch dims the home screen at once and the screens opened after it. */
    @Test
    public void darkBackgroundSwitchDimsTheScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.iv_dark_background).getVisibility());
        // The switch shows the dark overlay on the current screen at once.
        main.findViewById(R.id.tg_dark_background).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dark_background).getVisibility());

        drawer(main).findViewById(R.id.llLocation).performClick();
        Intent opened = nextStarted(MyLocationActivity.class);
        // A screen opened after the switch also starts with the overlay visible, so it reads the
        // stored choice.
        Activity locations = Robolectric.buildActivity(MyLocationActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, locations.findViewById(R.id.iv_dark_background).getVisibility());
    }

    /** A country's language: a key of that region first, else a language spoken there, else English. */
    @Test
    public void countryLanguageRule() {
        // at gives de, us gives en, BR gives pt and VN gives vi; case does not matter, and both CN
        // and an empty code fall back to en.
        assertEquals("de", WeatherFormatter.getLanguageForCountry(app, "at"));
        assertEquals("en", WeatherFormatter.getLanguageForCountry(app, "us"));
        assertEquals("pt", WeatherFormatter.getLanguageForCountry(app, "BR"));
        assertEquals("vi", WeatherFormatter.getLanguageForCountry(app, "VN"));
        assertEquals("en", WeatherFormatter.getLanguageForCountry(app, "CN"));
        assertEquals("en", WeatherFormatter.getLanguageForCountry(app, ""));
    }
}
