/*
 * Common base for the app's activities: it applies the saved locale, creates a loading dialog and
 * hooks each activity into the shared weather observers. The four observers are registered in
 * onCreate and unregistered in onDestroy, so an activity gets data callbacks only between those
 * two points. The callbacks from the implemented interfaces are empty here, for subclasses to
 * override. Back presses go through onSelectionDone, and activity results are handed on to every
 * attached fragment.
 */
package com.elnerel.weather.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.listener.alert.AlertCallback;
import com.elnerel.weather.radar.weather.listener.banner.BannerListener;
import com.elnerel.weather.radar.weather.listener.forecast.ForecastCallback;
import com.elnerel.weather.radar.weather.listener.hourly.HourlyCallback;
import com.elnerel.weather.radar.weather.observer.AlertDataObserver;
import com.elnerel.weather.radar.weather.observer.HourlyDataObserver;
import com.elnerel.weather.radar.weather.observer.TemperatureUnitObserver;
import com.elnerel.weather.radar.weather.observer.WeatherDataObserver;

public abstract class BaseActivity extends AppCompatActivity implements ScreenView, BannerListener, ForecastCallback, HourlyCallback, AlertCallback, WeatherCallback {

        private ProgressDialog progressDialog;

        private MaterialDialog loadingDialog;

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // Sets the locale again on each configuration change; attachBaseContext runs only
                // when the activity is created.
                LocaleHelper.applyLocale(this);
        }

        @Override
        protected void attachBaseContext(Context newBase) {
                // Wraps the base context before anything else uses it, so resources loaded by this
                // activity follow the chosen locale.
                super.attachBaseContext(LocaleHelper.applyLocale(newBase));
        }

        /**
         * Hides the keyboard when a touch ends outside the focused EditText. Focus is read before
         * dispatch, but the bounds use the view focused after it, if any.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
                // Read before dispatch, because handling the touch can move or clear focus.
                View view = getCurrentFocus();
                boolean ret = super.dispatchTouchEvent(ev);
                if (view instanceof EditText) {
                        // The touch may have cleared the focus; the field focused before it is then used.
                        View w = getCurrentFocus() != null ? getCurrentFocus() : view;
                        int scrCoords[] = new int[2];
                        w.getLocationOnScreen(scrCoords);
                        // Turns the raw screen point into the coordinates that w's left and top
                        // use. E.g. w on screen at x 100, with left 20 and a touch at raw x 90,
                        // gives 90 + 20 - 100 = 10, which is left of 20 and so outside the field.
                        float x = ev.getRawX() + w.getLeft() - scrCoords[0];
                        float y = ev.getRawY()
                                + w.getTop() - scrCoords[1];
                        // The keyboard hides only when the finger lifts.
                        if (ev.getAction() == MotionEvent.ACTION_UP &&
                                (x < w.getLeft() || x >= w.getRight()
                                        || y < w.getTop() || y > w
                                        .getBottom())) {
                                try {
                                        // Failures here are ignored.
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception exception) {

                                }
                        } //HIDE KEYBOARD WHEN NOT FOCUSED
                }
                // The result of normal dispatch is returned as it is, so hiding the keyboard never
                // consumes the touch.
                return ret;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Created once per activity and reused; dismissLoadingDialog closes it but keeps
                // the reference.
                createLoadingDialog();
                // Each register call here has a matching unregister in onDestroy, so adding an
                // observer means adding both.
                TemperatureUnitObserver.register(this);
                WeatherDataObserver.register(this);

                HourlyDataObserver.register(this);
                AlertDataObserver.register(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Fragments get the result first, then the activity's own handling runs; null
                // entries in the fragment list are skipped.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment != null) {
                                fragment.onActivityResult(requestCode, resultCode, data);
                        }
                }
                super.onActivityResult(requestCode, resultCode, data);
        }

        private void createLoadingDialog() {
                loadingDialog = WeatherFormatter.createLoadingDialog(this);
        }


        public void dismissProgressDialog() {
                if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }
        }

        public void dismissLoadingDialog() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                        try {
                                // An exception from dismiss is ignored, so closing the dialog
                                // never stops the caller.
                                loadingDialog.dismiss();
                        } catch (Exception ignored) {

                        }
                }
        }

        @Override
        protected void onDestroy() {
                // Dialogs are closed before their references are dropped and before
                // super.onDestroy, while the window still exists.
                dismissProgressDialog();
                dismissLoadingDialog();

                loadingDialog = null;
                progressDialog = null;
                TemperatureUnitObserver.unregister(this);
                WeatherDataObserver.unregister(this);

                HourlyDataObserver.unregister(this);
                AlertDataObserver.unregister(this);
                super.onDestroy();
        }

        @Override
        public void onCurrentWeatherLoaded() {

        }

        @Override
        public void onForecastLoaded() {

        }

        /**
         * Called by BaseWidget when a widget is built with this activity as its context; empty by
         * default.
         */
        public void onWidgetAttached() {

        }


        /**
         * Both getters return the activity itself as a Context.
         */
        public Context getActivityContext() {
                return this;
        }

        public Context getContext() {
                return this;
        }

        /**
         * A successful request is handed to onRequestResponse; errors are ignored by default.
         */
        @Override
        public void onSuccess(RequestType type, String dataRaw, String locationText) {
                onRequestResponse(type, dataRaw, locationText);
        }

        @Override
        public void onError(RequestType type, int error, String message) {

        }

        /**
         * Hook for successful requests, reached through onSuccess; it does nothing unless
         * overridden.
         */
        public void onRequestResponse(RequestType requestType, String response, String extra) {

        }

        @Override
        public void onBackPressed() {
                onSelectionDone();
        }

        /**
         * Back ends here. By default it does what back does; subclasses close in their own way.
         */
        public synchronized void onSelectionDone() {
                super.onBackPressed();
        }

        @Override
        public void onHourlyLoaded() {

        }

        @Override
        public void onAlertsLoaded() {

        }


}
