package com.elnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;

// Stand-in for the maker's com.elnerel.lib.ExitAppManager: the library's exit dialog. The caller
// polls isExitConfirmed() after showExitDialog() returned true and finishes once it is set.
public class ExitAppManager {
    // Language code of the app's current locale, set by the host activity.
    public static String language;

    private static volatile boolean exitConfirmed = false;

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    // Shows an exit dialog titled appName whose message is the given data. Returns false, so the
    // caller uses its own exit flow, when there is no data or the activity is finishing.
    // dialogType selects the dialog style; this stand-in has a single style.
    public static boolean showExitDialog(Activity activity, int dialogType, Object data, String appName) {
        if (activity == null || activity.isFinishing() || data == null) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(String.valueOf(data))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> setExitConfirmed(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
        return true;
    }
}
