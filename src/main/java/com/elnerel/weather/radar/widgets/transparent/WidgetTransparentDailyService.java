/*
 * Supplies the widget host with a WidgetRemoteViewsFactory built from this service and the intent
 * that requested it.
 */
package com.elnerel.weather.radar.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(this, intent);
    }
}
