/*
 * Ties each placed widget to one entry of the saved address list and moves it through that list.
 * selectAddress clamps a stored position into range and writes the chosen address id and index
 * back through WidgetStorage. showNextAddress and showPreviousAddress move the stored index with
 * wrap-around, then broadcast an update so the provider redraws. The address list is reread from
 * ApplicationModules on every call, so a stored position is only an index into whatever list
 * exists at that moment.
 */
package com.elnerel.weather.radar.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressNavigator {

    /**
     * Weather is looked up by the address's id; the providers treat a null result as "no data yet"
     * and fill placeholders.
     */
    public WeatherEntity getWeatherEntity(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }


    /**
     * Clamps position into the list. For example, a stored -1 (no entry) becomes 0, and 7 with
     * three addresses becomes 2. It then saves the id and the clamped index for this widget, so
     * later navigation starts from a valid index. An empty list saves an empty id at position 0
     * and returns null.
     */
    public Address selectAddress(Context context, int position, int appWidgetId) {

        List<Address> addressList = ApplicationModules.getAddressList(context);

        if (!addressList.isEmpty()) {

            if (position < 0) {
                position = 0;
            }

            if (position >= addressList.size()) {
                position = addressList.size() - 1;
            }


            Address tmpAddress = addressList.get(position);

            WidgetStorage.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(tmpAddress), position);

            return tmpAddress ;

        } else {
            WidgetStorage.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return null;
    }



    public void showNextAddress(Context context, int mAppWidgetId, Class mClass) {

        List<Address> addressList = ApplicationModules.getAddressList(context);

        // A widget with no stored entry reads as -1 here.
        int selectedPosition = WidgetStorage.getWidgetAddressPosition(context, mAppWidgetId);
        DebugLog.loge("[" + mAppWidgetId + "]: " + selectedPosition);

        if (!addressList.isEmpty()) {

            // With three addresses, a stored 2 or anything larger wraps to index 0; a stored -1
            // falls to the else branch and also lands on 0.
            if (selectedPosition >= addressList.size() - 1) {
                WidgetStorage.saveWidgetAddress(context,
                        mAppWidgetId, ApplicationModules.getAddressId(addressList.get(0)), 0);

            } else {
                WidgetStorage.saveWidgetAddress(context,
                        mAppWidgetId, ApplicationModules.getAddressId(addressList.get(selectedPosition + 1)), selectedPosition + 1);

            }
        }

        // The redraw runs even when the list is empty, so the widget still repaints.
        updateWidgets(context, mClass);
        DebugLog.loge("-> [" + mAppWidgetId + "]: " + WidgetStorage.getWidgetAddressPosition(context, mAppWidgetId));
    }

    public void showPreviousAddress(Context context, int mAppWidgetId, Class mClass) {

        List<Address> addressList = ApplicationModules.getAddressList(context);

        int selectedPosition = WidgetStorage.getWidgetAddressPosition(context, mAppWidgetId);
        DebugLog.loge("[" + mAppWidgetId + "]: " + selectedPosition);

        if (!addressList.isEmpty()) {

            // Only positions 1 to size-1 step back by one. A 0, a -1 or a stale index past the end
            // all wrap to the last address; for example, 0 with three addresses becomes 2.
            if (1 <= selectedPosition && selectedPosition <= addressList.size() - 1) {
                WidgetStorage.saveWidgetAddress(context,
                        mAppWidgetId, ApplicationModules.getAddressId(addressList.get(selectedPosition - 1)), selectedPosition - 1);

            } else {
                WidgetStorage.saveWidgetAddress(context,
                        mAppWidgetId, ApplicationModules.getAddressId(addressList.get(addressList.size() - 1)), addressList.size() - 1);

            }
        }


        updateWidgets(context, mClass);

        DebugLog.loge("-> [" + mAppWidgetId + "]: " + WidgetStorage.getWidgetAddressPosition(context, mAppWidgetId));

    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to the provider class with the ids of all of its placed
     * widgets, so every widget of that class redraws, not just the one tapped. With no placed
     * widgets nothing is sent.
     */
    public void updateWidgets(Context context, Class mClass) {

        Intent updateIntent = new Intent(context, mClass);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] mIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, mClass));
        if (mIds != null && mIds.length > 0) {
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mIds);
            context.sendBroadcast(updateIntent);
        }

    }

}
