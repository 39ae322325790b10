/*
 * Methods the radar screen exposes for address selection, arrow visibility, overlay choice and
 * navigation-menu items, combined in one interface.
 */
package com.elnerel.weather.radar.activities.radar;

import com.elnerel.weather.radar.base.BaseView;
import com.elnerel.weather.radar.fragments.NavigationMenuRadar;
import com.elnerel.weather.radar.models.location.Address;

public interface RadarView extends
   RadarTypeListener,
   BaseView,
   NavigationMenuRadar.OnMenuItemSelectedListener {

   void onAddressSelected(Address address);

   void setAddressNavigationVisible(boolean visible);

}
