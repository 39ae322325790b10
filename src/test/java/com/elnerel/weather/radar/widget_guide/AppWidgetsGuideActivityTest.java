package com.elnerel.weather.radar.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnerel.weather.radar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the widget gallery and its how-to guide. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void galleryListsTheWidgetsAndPagesThroughTheGuide() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView previews = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, previews.getAdapter().getItemCount());
        assertEquals("Widget [4x1]", ((TextView) previews.getChildAt(0).findViewById(R.id.tv_widget_name)).getText().toString());

        previews.getChildAt(1).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.lbl_how_to_add_widget), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0), shownStep(activity));
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());
        for (int page = 1; page <= 3; page++) {
            activity.findViewById(R.id.ll_next_page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());
        assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_3), shownStep(activity));
        activity.findViewById(R.id.ll_next_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(activity.getString(R.string.lbl_app_widgets), activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_widget_guide);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0), shownStep(activity));
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.action_widget_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    private static String shownStep(AppWidgetsGuideActivity activity) {
        // The page laid out at the current item's place (the scroll moves only when drawn).
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ((TextView) page.findViewById(R.id.tv_step_description)).getText().toString();
            }
        }
        return null;
    }
}
