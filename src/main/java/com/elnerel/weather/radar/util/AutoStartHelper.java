package com.elnerel.weather.radar.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

/**
 * Several vendor ROMs stop background work of apps that are not on their auto-start list, which
 * halts the notifications, lock screen and widget refreshes. On such devices the app warns the
 * user and opens the vendor's auto-start screen.
 * Warning rules: the warning stays until the user has opened that screen from the dialog; it is
 * shown on the home screen until the dialog has been seen once, and in the drawer after that.
 */
public class AutoStartHelper {

    private static final String KEY_SETTINGS_OPENED = "AUTO_START_SETTINGS_OPENED";
    private static final String KEY_DIALOG_SHOWN = "AUTO_START_DIALOG_SHOWN";

    // Vendor auto-start screens (package, activity): Xiaomi, Letv, Huawei/Honor, Oppo, Vivo, Asus.
    private static final String[][] AUTO_START_ACTIVITIES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}
    };

    /** The device has a vendor auto-start screen and the user has not opened it from the app. */
    public static boolean shouldShowEnableAutoStart(Context context) {
        return findAutoStartIntent(context) != null
                && !SharedPreference.getBoolean(context, KEY_SETTINGS_OPENED, false);
    }

    /** Home-screen warning until the dialog has been seen once; the drawer shows it after. */
    public static boolean canShowWarningOnHome(Context context) {
        return !SharedPreference.getBoolean(context, KEY_DIALOG_SHOWN, false);
    }

    /**
     * Explains why auto-start is needed. Settings opens the vendor screen and then calls
     * onOpened (may be null), which hides the warnings.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback onOpened) {
        SharedPreference.setBoolean(context, KEY_DIALOG_SHOWN, true);
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    openAutoStartScreen(context);
                    if (onOpened != null) {
                        onOpened.onClick(dialog, which);
                    }
                })
                .show();
    }

    /** Opens the vendor screen, or this app's system settings when the vendor screen refuses. */
    private static void openAutoStartScreen(Context context) {
        SharedPreference.setBoolean(context, KEY_SETTINGS_OPENED, true);
        Intent intent = findAutoStartIntent(context);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            // Some vendor screens are not exported to other apps.
            DebugLog.loge(e);
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // First vendor screen this device has, or null.
    private static Intent findAutoStartIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] activity : AUTO_START_ACTIVITIES) {
            Intent intent = new Intent().setComponent(new ComponentName(activity[0], activity[1]));
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }
}
