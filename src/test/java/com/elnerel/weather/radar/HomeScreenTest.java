/*
 * Each test starts MainActivity with HomeLaunch.launch and ends it with HomeLaunch.close, so
 * values the app stores carry from one launch to the next within a test. SharedPreference and
 * PreferenceHelper writes made between launches decide what the next launch shows. Checks read
 * dialogs, started activities and view visibility from Robolectric shadows, and the test drains
 * the main looper wherever a click posts its work instead of running it at once. The dialog helper
 * finds a showing MaterialDialog by its content string, and clickAll searches a view tree by id.
 */
package com.elnerel.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs started on the home screen: pro prompt, back/exit, gift ad, auto-start warning. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The Robolectric application that the preference writes and dialog lookups use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void proPromptAtLaunchThreeThenTenUntilOkOpensTheProVersion() throws Exception {
        // Five launches in a row: the pro prompt is expected only on the third, and dismissing it
        // with the negative button must not bring it back on the fourth or fifth.
        for (int launch = 1; launch <= 5; launch++) {
            ActivityController<MainActivity> home = HomeLaunch.launch();
            if (launch == 3) {
                // Negative only dismisses. If the prompt is not showing, dialog returns the null
                // that the other launches assert, and the chained call then throws, so the test
                // fails at launch 3.
                dialog(R.string.lbl_get_pro_version_title).getActionButton(DialogAction.NEGATIVE).performClick();
            } else {
                // The count moved on from 3 to 5, so launches 4 and 5 stay quiet.
                assertNull(dialog(R.string.lbl_get_pro_version_title));
            }
            HomeLaunch.close(home);
        }
        // The stored counter is set to 9 so that the next launch is expected to prompt, in line
        // with the test name's launch 10.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 9);
        ActivityController<MainActivity> home = HomeLaunch.launch();
        dialog(R.string.lbl_get_pro_version_title).getActionButton(DialogAction.POSITIVE).performClick();
        // Positive starts a market: link for the app's own package, which is read back as the
        // activity the shadow recorded as started.
        assertEquals("market://details?id=com.elnerel.weather.radar",
                shadowOf(home.get()).getNextStartedActivity().getDataString());
        HomeLaunch.close(home);
        // Once OK has been pressed, a later counter value (14) is expected to show no prompt.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 14);
        HomeLaunch.launch();
        assertNull(dialog(R.string.lbl_get_pro_version_title));
    }

    @Test
    public void backPopsTheDailyListThenNeverShowAgainMakesTheNextBackFinishAtOnce() throws Exception {
        ActivityController<MainActivity> home = HomeLaunch.launch();
        MainActivity activity = home.get();
        // Waits up to 20 seconds for the first location's weather. The looper is then drained so
        // the pages built from it are in the tree before clickAll searches it.
        TestSupport.waitFor(() -> HomeLaunch.firstWeather(app) != null, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // Every llMoreDay in the pager is clicked, however many pages carry one. Exactly one
        // back-stack entry is still expected.
        clickAll(activity.findViewById(R.id.pager), R.id.llMoreDay);
        // Fragment commits are queued, so the transactions are applied now or the count would
        // still read 0.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The first back only pops the daily list: the stack is empty again and the activity keeps
        // running.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // With the stack empty, back shows the exit AlertDialog. Ticking never-show-again before
        // the positive button is what the next launch is expected to read.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper by 200 ms so that work the button posts has run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        HomeLaunch.close(home);
        // A fresh launch with the saved choice: its first back must finish at once, with no exit
        // dialog.
        MainActivity next = HomeLaunch.launch().get();
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void giftOnlineLoadsItsAdWhichStaysHiddenOnNoFillAndOfflineOpensTheWifiSettings() throws Exception {
        // The static field outlives a single test, so clearing it makes the first click start from
        // no loaded gift ad.
        WeatherAds.giftInterstitial = null;
        MainActivity activity = HomeLaunch.launch().get();
        View gift = activity.findViewById(R.id.iv_gift_home);
        gift.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While online, the click loads an ad. With no fill, the gift icon is expected to end up
        // GONE.
        assertEquals(View.GONE, gift.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        // Clears earlier starts so the next one read comes from the offline click.
        shadow.clearNextStartedActivities();
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        gift.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        // The settings screen must be started for a result, with request code 115.
        assertEquals(115, settings.requestCode);
    }

    @Test
    public void withTheLockScreenOnAMiuiRomTheAutoStartWarningShowsOnHomeThenInTheDrawerAndOpensTheManager() throws Exception {
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering this component gives the package manager a target to resolve, and the final
        // assertion expects exactly this component to be opened.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(miui);
        // Daily news is turned off and the lock screen is turned on before the launch. The test
        // name makes the lock screen the condition for the warning.
        NewsHelper.setDailyNewsEnabled(app, false);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ActivityController<MainActivity> home = HomeLaunch.launch();
        View warning = home.get().findViewById(R.id.iv_warning_auto_start_manager);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        // ButterKnife's click debounce clears on the next main-looper turn.
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing with negative still counts as seen, so the next launch hides the toolbar
        // warning and shows the drawer row.
        dialog(R.string.lbl_enable_auto_start_content).getActionButton(DialogAction.NEGATIVE).performClick();
        HomeLaunch.close(home);

        // Once its dialog has been seen, the warning is in the drawer.
        MainActivity activity = HomeLaunch.launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
        View drawerRow = activity.findViewById(R.id.rl_auto_start_manager);
        assertEquals(View.VISIBLE, drawerRow.getVisibility());
        // The description icon opens the same dialog as the row does.
        activity.findViewById(R.id.iv_auto_start_description).performClick();
        dialog(R.string.lbl_enable_auto_start_content).getActionButton(DialogAction.POSITIVE).performClick();
        // Earlier starts are cleared, so the activity read at the end comes from the row's own
        // dialog.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ll_auto_start_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(R.string.lbl_enable_auto_start_content).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(miui, shadowOf(activity).getNextStartedActivity().getComponent());
        // After the manager is opened, the drawer row is hidden.
        assertEquals(View.GONE, drawerRow.getVisibility());
    }

    /**
     * Returns the showing MaterialDialog with the given content. The tests treat null as "none
     * showing", and calling getActionButton on null fails the test.
     */
    private MaterialDialog dialog(int contentRes) {
        return HomeLaunch.showingDialog(app, contentRes);
    }

    /**
     * Depth-first search that clicks the view itself if its id matches and otherwise recurses into
     * its children. The children of a matching ViewGroup are not visited.
     */
    private static void clickAll(View view, int id) {
        if (view.getId() == id) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickAll(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }
}
