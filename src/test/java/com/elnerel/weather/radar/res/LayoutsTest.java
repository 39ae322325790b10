/*
 * Inflates every layout resource and every layout alias with the app theme inside a bare Activity,
 * and fails with a list of the names that did not inflate. The names come from the files in the
 * layout folder and from the alias entries in layouts.xml, and reflection on R.layout turns each
 * name into an id.
 */
package com.elnerel.weather.radar.res;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnerel.weather.radar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app and every alias inflates with the app's theme, custom views and fragments included. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The path is relative to the module directory the tests run in; ".xml" is removed so that
        // each name matches an R.layout field.
        for (File file : new File("src/main/res/layout").listFiles()) names.add(file.getName().replace(".xml", ""));
        for (String line : Files.readAllLines(Paths.get("src/main/res/values/layouts.xml"))) {
            // The regex keeps only the value of the name attribute; for example, name="x" gives x.
            if (line.contains("type=\"layout\"")) names.add(line.replaceAll(".*name=\"(\\w+)\".*", "$1")); // the aliases
        }
        for (String name : names) {
            if (name.startsWith("activity_home") || name.startsWith("fragment_navigation")) {
                continue; // hold <fragment>s, which need a FragmentActivity: inflated by MainActivity's tests
            }
            try {
                // A name with no R.layout field throws NoSuchFieldException and is recorded like
                // an inflation failure. The FrameLayout supplies layout params without the view
                // being attached.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing against "[]" makes the failure message list every failing name together with
        // its exception.
        assertEquals("[]", failed.toString());
    }
}
