/*
 * Starts WebServices, then sets up MainActivity and advances the main looper in steps while real
 * time also passes, so background work can finish. It then lays the window out by hand at 1080 by
 * 1920, draws it into a bitmap with native graphics and writes that bitmap as a PNG. Finally it
 * walks the view tree and prints the text of each visible, non-empty TextView.
 */
package com.elnerel.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import webstub.WebServices;

/**
 * The app's start here: runs BaseApplication and the launcher MainActivity under Robolectric with
 * the web-services stand-in, lets the splash pass, writes target/screen.png and prints the texts on
 * the screen. Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // WebServices is started before the activity is built, because setup already runs
        // onCreate, onStart and onResume.
        WebServices.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 100 rounds of 200 ms looper time and a 50 ms real sleep: 20 seconds of looper time and
        // at least 5 seconds of wall time for background threads.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = controller.get().getWindow().getDecorView();
        // Measured and laid out by hand at exactly the bitmap's 1080 by 1920, so draw fills the
        // whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (target/screen.png) shows:");
        print(root);
    }

    private static void print(View view) {
        // isShown also checks ancestors, so hidden subtrees are skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
