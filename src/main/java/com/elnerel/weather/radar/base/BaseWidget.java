/*
 * FrameLayout base for custom widgets. When it is built with a BaseActivity as its context, it
 * keeps that activity and calls its onWidgetAttached hook; with any other context, getBaseActivity
 * returns null. setupView is not called here, so each subclass calls it once its own views exist.
 */
package com.elnerel.weather.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseWidget extends FrameLayout implements WidgetView {

        private BaseActivity baseActivity;

        public BaseWidget(Context context) {
                super(context);
                bindBaseActivity(context);
        }

        private void bindBaseActivity(Context context) {
                if (context instanceof BaseActivity) {
                        baseActivity = (BaseActivity) context;
                        baseActivity.onWidgetAttached();
                }
        }

        public BaseActivity getBaseActivity() {
                return baseActivity;
        }

        protected abstract void setupView();
}
