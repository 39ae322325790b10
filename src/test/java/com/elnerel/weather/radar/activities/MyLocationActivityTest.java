/*
 * Checks MyLocationActivity together with MainActivity: a picked place travels back to the home
 * screen, and a place picked after a deletion still becomes the page and the title. A third test
 * makes sure the list cannot be left empty while the current location is off. Results are passed
 * on by hand: the picker's result code and intent are read from its shadow and delivered to main
 * with receiveResult against the intent main started it with. The row helper lays the list out so
 * that its rows exist, then finds one by its location text.
 */
package com.elnerel.weather.radar.activities;

import static com.elnerel.weather.radar.HomeScreen.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.ToggleButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        WebServices.start();
    }

    /** The row of the list showing the text. */
    static View row(RecyclerView list, String text) {
        // A RecyclerView only creates rows when it is laid out, so it is laid out first. Only rows
        // that fit within 1080 by 1920 are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(R.id.tvInfoLocation)).getText().toString())) {
                // Returns the row's ll_my_location view, which the tests click.
                return child.findViewById(R.id.ll_my_location);
            }
        }
        // Fails the test if no laid-out row shows the text.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void pickedLocationIsShownOnMain() throws Exception {
        Preference.saveDataBase(app, Arrays.asList(place("London, United Kingdom", 51.5074, -0.1278),
                place("Paris, France", 48.8566, 2.3522)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        // Waits up to 30 seconds for the first title, so that any later change of title can only
        // come from the pick.
        TestSupport.waitFor(() -> "New York,US".equals(title.getText().toString()), 30);
        main.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for a result with request code 110.
        assertEquals(110, open.requestCode);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, open.intent).setup().get();
        row(screen.findViewById(R.id.rv_my_location), "Paris, France").performClick();
        // A pick finishes the picker at once.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.waitFor(() -> "Paris, France".equals(title.getText().toString()), 30);
    }

    /** A deletion rebuilds the pager: the place picked after it still becomes the page and the title. */
    @Test
    public void placePickedAfterADeletionIsShownOnMain() throws Exception {
        MainActivity main = HomeScreen.launch(place("London, United Kingdom", 51.5074, -0.1278),
                place("Paris, France", 48.8566, 2.3522), place("Tokyo, Japan", 35.68, 139.69));
        main.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, open.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        // Edit mode comes first, so the following row click selects Paris instead of picking it.
        screen.findViewById(R.id.iv_edit_location).performClick();
        row(list, "Paris, France").performClick();
        screen.findViewById(R.id.iv_delete_location).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.iv_delete_location).performClick(); // nothing selected: back to picking
        // Back in picking mode, tapping Tokyo picks it and closes the picker.
        row(list, "Tokyo, Japan").performClick();
        shadowOf(main).receiveResult(open.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo, Japan", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // The current page's "Address" argument must also be Tokyo, not only the title.
        assertEquals("Tokyo, Japan", ((Address) HomeScreen.page(main).getArguments().getSerializable("Address")).getFormatted_address());
    }

    @Test
    public void listIsNotLeftEmptyWhileCurrentLocationIsOff() throws Exception {
        Preference.saveDataBase(app, Arrays.asList(place("London, United Kingdom", 51.5074, -0.1278)));
        // The current location is switched off, so deleting London leaves nothing to show.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        screen.findViewById(R.id.iv_edit_location).performClick();
        row(screen.findViewById(R.id.rv_my_location), "London, United Kingdom").performClick();
        screen.findViewById(R.id.iv_delete_location).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preference.getAddressList(app).isEmpty());
        // Back is refused with a toast while the list is empty and the current location is off.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        ((ToggleButton) screen.findViewById(R.id.tg_current_location)).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The result is RESULT_OK with the list-changed extra, and the switch is stored as on.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
    }
}
