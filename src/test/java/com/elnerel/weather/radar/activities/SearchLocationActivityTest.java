/*
 * Robolectric tests of the location search screen, each run against the stub web service started
 * in setUp. The first test opens the search from the saved-locations screen, picks a server
 * result, and follows the stored address back into that screen's list. The second test seeds the
 * local and famous city tables and one saved place, then covers local suggestions, a server answer
 * to an explicit search, a touch that drops the focus, a refused duplicate and the no-result
 * toast. The last test feeds a single-record city text to both import routines. Rows are found
 * with the row helper while waitFor polls until the asynchronous adapter fills.
 */
package com.elnerel.weather.radar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.weather.radar.HomeScreen;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.util.CityStore;
import com.elnerel.weather.radar.util.WeatherFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each server lookup made by the search screen reaches the stub.
     */
    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    /** The row of the result list showing the text, or null. */
    static View row(ListView list, String text) {
        // Each row is built fresh through getView with no recycled view, so the view returned is
        // inflated and bound the way the list would show it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) item.findViewById(R.id.tv_info_location_search)).getText().toString())) {
                // The match is made on the text view, but the caller gets the row's ll_item_search
                // view, which the tests then click.
                return item.findViewById(R.id.ll_item_search);
            }
        }
        // Null when no row matches, which lets a waitFor condition keep polling until results
        // arrive; the adapter must already exist, so callers check that first.
        return null;
    }

    @Test
    public void serverResultIsAddedToSavedList() throws Exception {
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        locations.findViewById(R.id.ll_add_location).performClick();
        ShadowActivity.IntentForResult open = shadowOf(locations).getNextStartedActivityForResult();
        // The captured intent is used twice: it builds the search screen, and at the end it is
        // handed back with the search's result.
        assertEquals(115, open.requestCode);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_location)).setText("Seattle");
        ListView list = search.findViewById(R.id.lv_search_location);
        // The adapter check comes before row because row dereferences the adapter, which is still
        // null until the first results are set.
        TestSupport.waitFor(() -> list.getAdapter() != null && row(list, "Seattle, Washington, United States") != null, 30);
        row(list, "Seattle, Washington, United States").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Address saved = Preference.getAddressList(app).get(0);
        assertEquals("Seattle, Washington, United States", saved.getFormatted_address());
        // The 1e-9 tolerance means the stored latitude must match the stub's coordinate exactly,
        // not just approximately.
        assertEquals(47.6062, saved.getGeometry().getLocation().getLat(), 1e-9);
        // Passes the search screen's result code and intent back to the saved-locations screen, as
        // the framework would when the search finishes.
        shadowOf(locations).receiveResult(open.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        MyLocationActivityTest.row(locations.findViewById(R.id.rv_my_location), "Seattle, Washington, United States");
    }

    @Test
    public void localSuggestionsDuplicatesAndNoResult() throws Exception {
        // The city imports and the saved place are written asynchronously, so the wait below must
        // pass before the search screen is built.
        CityStore.insertFamousCities(app, WeatherFormatter.readAssetFile(app, "Famous_Cities"));
        CityStore.seedLocalCities(app, "US");
        // The place is saved in capitals, so a later click on "Paris, France" is a duplicate that
        // differs only by case.
        Preference.saveDataBase(app, Collections.singletonList(HomeScreen.place("PARIS, FRANCE", 48.8566, 2.3522)));
        TestSupport.waitFor(() -> !ApplicationModules.getInstants().getFamousCities(app).isEmpty()
                && !ApplicationModules.getInstants().getLocalCities(app).isEmpty(), 10);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search_location);
        ListView list = search.findViewById(R.id.lv_search_location);
        // local cities and famous cities answer without a request
        input.setText("chic");
        TestSupport.waitFor(() -> list.getAdapter() != null && row(list, "Chicago, United States") != null, 10);
        input.setText("par");
        TestSupport.waitFor(() -> row(list, "Paris, France") != null, 10);
        // A visible recent-address label with the progress bar gone shows the answer came from
        // local data, with no request pending.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        // a search asked with a trailing space shows the server's answer over the local one
        input.setText("paris ");
        // Simulates the keyboard's search key, which sends the typed text, trailing space
        // included, to the server.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> row(list, "Paris, Ile-de-France, France") != null
                && search.findViewById(R.id.progressBar).getVisibility() == View.GONE, 3); // before the 10 s timeout
        // a touch that takes the focus from the field leaves the screen running
        shadowOf(search).setCurrentFocus(input);
        // The listener clears the shadow's focus on touch, so the activity sees the field lose
        // focus during the dispatched event.
        input.setOnTouchListener((view, event) -> {
            shadowOf(search).setCurrentFocus(null);
            return true;
        });
        int[] at = new int[2];
        input.getLocationOnScreen(at);
        // A down event one pixel inside the field's on-screen corner, with zero down time, event
        // time and meta state; the test only needs to go on without a crash.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        // a place saved already, in another case, is not added again
        row(list, "Paris, France").performClick();
        // RESULT_CANCELED together with a list size of one shows the duplicate was neither
        // returned nor stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAddressList(app).size());
        // nothing found locally nor by the server
        SearchLocationActivity other = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.et_search_location)).setText("zzqx");
        // A new screen keeps the earlier list and state out of this search; the wait ends when the
        // latest toast shows the no-result text.
        TestSupport.waitFor(() -> other.getString(R.string.lbl_no_result_found).equals(ShadowToast.getTextOfLatestToast()), 30);
    }

    @Test
    public void aBlankRecordAfterTheLastSeparatorKeepsTheCities() throws Exception {
        // One quoted record, then the "[dev]" separator and a newline; each table must end up with
        // exactly one city, so the blank remainder after the separator adds no row and does not
        // drop the real one.
        String data = "1;\"France\";\"Paris\";\"48.85\";\"2.35\"[dev]\n";
        CityStore.insertFamousCities(app, data);
        CityStore.insertLocalCities(app, data);
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getFamousCities(app).size() == 1
                && ApplicationModules.getInstants().getLocalCities(app).size() == 1, 10);
    }
}
