/*
 * Opens the app's store listing, a feedback mail and share targets through implicit intents. Store
 * pages try the market: scheme first and fall back to the web store URL when no activity handles
 * it. The static appDetailsQuery is shared state: rateApp fills it from MoreAppsFetcher, and once
 * it is non-empty, later rateApp calls open the store directly.
 */
package com.elnerel.weather.radar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.network.MoreAppsFetcher;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppStoreHelper{
    /**
     * Path and query appended after the store scheme, such as details?id=...; empty means not yet
     * loaded.
     */
    public static String appDetailsQuery = "";

    public static void saveMoreAppsInfo(Context context, String toJson) {
        // Stores the JSON string under the MORE_APPS_INFO preference key, overwriting any earlier
        // value.
        SharedPreference.setString(context, "MORE_APPS_INFO", toJson);
    }

    public static void openStorePage(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://details?id=com.elnerel.weather.radar"));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.elnerel.weather.radar"));
                context.startActivity(i);
            }catch (Exception e2) { }
        }
    }

    public static void openStorePageWithQuery(Context context) {
        String detailsQuery = appDetailsQuery;
        if(detailsQuery.isEmpty())
            detailsQuery = "details?id=com.elnerel.weather.radar";

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://" + detailsQuery));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/" + detailsQuery));
                context.startActivity(i);
            }catch (Exception e2) { }
        }
    }

    public static void openAppPage(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://details?id=com.elnerel.weather.radar"));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.elnerel.weather.radar"));
                context.startActivity(i);
            }catch (Exception e2) { }
        }
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent= new Intent(Intent.ACTION_SEND);
        String[]recipients={"feedback@mail.example"};
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        if(context == null)
            return;

        List<Intent> targetedShareIntents = new ArrayList<>();
        // Keywords matched by substring against installed share targets. Their order decides which
        // target found becomes the chooser's main intent.
        String[] appNames = { "facebook", "twitter", "plus", "line", "zalo", "gmail"};

        for(String app : appNames) {
            Intent shareIntent = buildShareIntent(context, app);
            if(shareIntent != null)
                targetedShareIntents.add(shareIntent);
        }

        if(targetedShareIntents.isEmpty())
            return;

        try {
            // The first built intent becomes the chooser's base intent and is removed from the
            // list so it is not offered twice. The rest are added as extra initial choices.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[targetedShareIntents
                                    .size()]));
            context.startActivity(chooserIntent);
        }
        catch (Exception ex) {

        }
    }

    private static Intent buildShareIntent(Context context, String appName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (appName.equals("gmail"))
            sendIntent.setType("*/*");
        else
            sendIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        if (!resInfo.isEmpty()) {
            boolean match = false;
            for (ResolveInfo ri : resInfo) {
                // The first activity whose lowercased package or class name contains the keyword
                // wins; setPackage then pins the intent to that app.
                if(ri.activityInfo.packageName.toLowerCase().contains(appName) ||
                        ri.activityInfo.name.toLowerCase().contains(appName)) {
                    match = true;
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "http://play.google.com/store/apps/details?id=com.elnerel.weather.radar");
                    sendIntent.setPackage(ri.activityInfo.packageName);
                    break;
                }
            }

            // A keyword with no match yields null, which shareApp skips.
            if (!match)
                return null;

            return sendIntent;
        } else {
            return null;
        }
    }

    public static void rateApp(final Context context) {
        // If a query is already loaded, the store opens right away with no network fetch and no
        // loading dialog.
        if(!TextUtils.isEmpty(appDetailsQuery)) {
            openStorePageWithQuery(context);
            return;
        }

        WeatherFormatter.showLoading(context, context.getString(R.string.lbl_please_wait));

        MoreAppsFetcher fetcher = new MoreAppsFetcher(context, s -> onAppQueryLoaded(context, s));
        fetcher.fetchMoreApps();
    }

    private static void onAppQueryLoaded(final Context context, final String appDetailsQuery) {
        // Stored before opening, so later rateApp calls take the fast path. The loading dialog is
        // hidden only after the store activity has been started.
        AppStoreHelper.appDetailsQuery = appDetailsQuery;
        openStorePageWithQuery(context);

        WeatherFormatter.hideLoading();
    }
}
