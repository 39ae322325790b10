package com.elnerel.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.weather.radar.database.ApplicationModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static final String PARIS = "Paris, Ile-de-France, France";
    @Test
    public void probe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = HomeScreen.launch(HomeScreen.place(PARIS, 48.8566, 2.3522));
        TestSupport.waitFor(() -> ApplicationModules.getInstants().getWeatherData(context, PARIS) != null
                && activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE, 20);
        View page = HomeScreen.page(activity, PARIS).getView();
        System.out.println("=== PAGE"); print(page, "");
        page.findViewById(R.id.llMoreDay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = activity.secondaryFragment.getView().findViewById(R.id.lvDay);
        System.out.println("=== DAILY header"); print(activity.secondaryFragment.getView(), "");
        System.out.println("=== DAY ROW 0"); print(days.getAdapter().getView(0, null, days), "");
        days.getAdapter().getView(1, null, days).findViewById(R.id.tv_detail_weather_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== DAY DIALOG"); print(last().getWindow().getDecorView(), "");
        activity.handleBack();
        page.findViewById(R.id.llMoreHour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView hours = activity.contentFragment.getView().findViewById(R.id.lvHour);
        System.out.println("=== HOURLY header"); print(activity.contentFragment.getView(), "");
        System.out.println("=== HOUR ROW 0"); print(hours.getAdapter().getView(0, null, hours), "");
        hours.getAdapter().getView(1, null, hours).findViewById(R.id.tv_detail_weather_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== HOUR DIALOG"); print(last().getWindow().getDecorView(), "");
        activity.handleBack();
        RecyclerView dayList = page.findViewById(R.id.rvDay);
        dayList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_day_of_week).performClick();
        TestSupport.waitFor(() -> activity.tertiaryFragment.getView() != null && ((ListView) activity.tertiaryFragment.getView().findViewById(R.id.lvHour)).getAdapter() != null, 20);
        ListView tm = activity.tertiaryFragment.getView().findViewById(R.id.lvHour);
        System.out.println("=== TM header"); print(activity.tertiaryFragment.getView(), "");
        System.out.println("=== TM ROW 0"); print(tm.getAdapter().getView(0, null, tm), "");
        System.out.println("=== TM ROW 23"); print(tm.getAdapter().getView(23, null, tm), "");
        activity.handleBack();
        page.findViewById(R.id.tv_detail_currently).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== CUR DIALOG"); print(last().getWindow().getDecorView(), "");
        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== DETAIL DIALOG"); print(last().getWindow().getDecorView(), "");
        System.out.println("=== TITLE " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
    }

    static Dialog last() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).reduce((a, b) -> b).get();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-") + " = " + ((TextView) view).getText());
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
