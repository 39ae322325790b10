package com.elnerel.lib;

import android.app.Activity;

// Stand-in for the maker's com.elnerel.lib.LibInitializer: prepares the library's state for the
// host activity.
public class LibInitializer {

    public static void init(Activity activity) {
        // A new host starts with no pending exit confirmation.
        ExitAppManager.setExitConfirmed(false);
        if (ExitAppManager.language == null) {
            ExitAppManager.language = activity.getResources().getConfiguration().locale.getLanguage();
        }
    }
}
