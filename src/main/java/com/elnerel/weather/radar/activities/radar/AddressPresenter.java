/*
 * Keeps track of which saved address the radar screen shows and tells the attached RadarView when
 * that changes. Each public step first reads the address list again from ApplicationModules. It
 * then moves selectedIndex by saved id, by formatted text, or by stepping forward or back with
 * wrap-around, and calls showSelectedAddress. That method hands the address to the view and
 * records its id in addressId. loadAddresses also shows address navigation only when there are two
 * or more addresses. The view must be attached with attachView for anything to reach the screen,
 * and selectAddress and the next and previous steps do nothing without it.
 */
package com.elnerel.weather.radar.activities.radar;

import android.content.Context;

import com.elnerel.weather.radar.base.BasePresenter;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressPresenter extends BasePresenter<RadarView> {

        /**
         * Position in the most recently read list; it is not reset when the list is read again,
         * which is why showSelectedAddress clamps it.
         */
        private int selectedIndex = 0;
        private List<Address> addresses = new ArrayList<>();
        /**
         * Id of the address last shown; it starts as the id given to the constructor and is
         * replaced each time showSelectedAddress gets through.
         */
        private String addressId;
        private Context context;

        AddressPresenter(Context context, String addressId) {
                this.addressId = addressId;
                this.context = context;
        }

        void selectSavedAddress() {
                loadAddresses();
                // addressId must not be null, since isEmpty is called on it. If no address
                // matches, nothing is shown and selectedIndex keeps its old value.
                if (!addressId.isEmpty() && addresses != null)
                        for (int i = 0; i < addresses.size(); i++) {
                                Address address = addresses.get(i);
                                if (address != null)
                                        try {
                                                // An address whose id lookup throws is skipped and
                                                // the search goes on to the next one.
                                                if (ApplicationModules.getAddressId(address).equals(addressId)) {
                                                        selectedIndex = i;
                                                        showSelectedAddress();
                                                        break;
                                                }
                                        } catch (Exception ignored) {

                                        }
                        }

        }

        @Override
        public void detachView() {
                super.detachView();
        }

        private void loadAddresses() {
                addresses = ApplicationModules.getAddressList(context);
                if (getView() != null && addresses != null) {
                        // With zero or one address there is nothing to step through, so navigation
                        // is hidden; two or more make it visible.
                        if (addresses.size() > 1) getView().setAddressNavigationVisible(true);
                        else getView().setAddressNavigationVisible(false);
                }
        }

        private void showSelectedAddress() {
                // Any exception from the lookup or the view is swallowed, so a failed call leaves
                // the view and addressId as they were.
                try {
                        if (addresses.isEmpty()) {
                                return;
                        }
                        // Pulls back an index left over from a longer list, e.g. index 4 with 3
                        // addresses becomes 2.
                        if (selectedIndex >= addresses.size()) selectedIndex = addresses.size() - 1;
                        addresses = ApplicationModules.getAddressList(context);
                        Address address = addresses.get(selectedIndex);
                        this.addressId = ApplicationModules.getAddressId(address);
                        if (getView() != null) getView().onAddressSelected(address);
                } catch (Exception e) {
                }
        }

        String getFirstAddressText() {
                addresses = ApplicationModules.getAddressList(context);
                if (!addresses.isEmpty()) return addresses.get(0).getFormatted_address();
                else return "";
        }

        void selectAddress(String formatted_address) {
                loadAddresses();
                if (addresses != null && formatted_address != null && getView() != null) {
                        // If no formatted address matches, the loop ends with selectedIndex
                        // unchanged and the current address is shown again.
                        for (int i = 0; i < addresses.size(); i++) {
                                if (addresses.get(i).getFormatted_address().equals(formatted_address)) {
                                        this.selectedIndex = i;
                                        break;
                                }
                        }
                        showSelectedAddress();
                }
        }

        void selectNextAddress() {
                addresses = ApplicationModules.getAddressList(context);
                if (addresses != null && !addresses.isEmpty() && getView() != null) {
                        // Wraps around at the end, e.g. with 3 addresses index 2 goes to 0.
                        if (selectedIndex < addresses.size() - 1) selectedIndex++;
                        else selectedIndex = 0;
                        showSelectedAddress();
                }
        }

        void selectPreviousAddress() {
                addresses = ApplicationModules.getAddressList(context);
                if (addresses != null && !addresses.isEmpty() && getView() != null) {
                        // Index 0 wraps to the last entry, e.g. 2 when there are 3 addresses.
                        if (selectedIndex > 0) selectedIndex--;
                        else selectedIndex = addresses.size() - 1;
                        showSelectedAddress();
                }
        }
}
