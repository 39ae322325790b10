/*
 * Shows the saved addresses in a list where the user can pick one, delete some, add new ones
 * through the search screen, or turn on use of the current location. The address list is re-read
 * from Preference at each change, and a new LocationAdapter is built whenever the rows must be
 * reloaded. The flag addressListChanged records any change, so that the result Intent carries
 * KEY_ADDRESS_LIST_BE_CHANGED back to the caller. Leaving through finishWithResult is refused
 * until at least one saved address exists or the current-location option is on. When the ongoing
 * notification is enabled, changes to the first address or to the current-location choice restart
 * its work.
 */
package com.elnerel.weather.radar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.base.BaseActivity;
import com.elnerel.weather.radar.lockscreen.LocationAdapter;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the adapter's change listener and its click listener, so the adapter calls
 * back into onDataChanged, onSelectionDone and onItemClick.
 */
public class MyLocationActivity extends BaseActivity implements LocationAdapter.OnChangeListener,
                                                                OnItemClickListener {
    Toolbar toolbar;

    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private ImageView editLocationButton, deleteLocationButton;
    private RecyclerView locationRecyclerView;
    private LocationAdapter locationAdapter;
    /**
     * The first saved address as of the last load. onDataChanged compares it with the new first
     * entry to decide whether to restart the ongoing notification, and sets it to null once every
     * address is deleted.
     */
    private Address currentAddress;
    /**
     * Replaced by the list read from Preference on each reload, and the adapter is then rebuilt
     * over the new reference.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * deleteMode is passed to every LocationAdapter built here and decides whether the edit button
     * or the delete button is shown.
     */
    private boolean deleteMode = false, currentLocationEnabled = false;
    /**
     * Set by a toggle, an add or a delete. Once it is true, both exit paths put
     * KEY_ADDRESS_LIST_BE_CHANGED in the result Intent.
     */
    private boolean addressListChanged = false;
    private ImageView darkBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    /**
     * The banner is shown again on every resume, not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBanner();
    }

    private void loadBanner() {
        if (BuildFlags.bannerEnabled)
            AdsHelper.showBanner(bannerLayout, WeatherAds.bannerAdView);
    }

    private void initViews() {

        // A null stored list and an empty one both become a fresh empty list, so later calls to
        // isEmpty and size need no null check.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            addresses = new ArrayList<>();
        } else {
            addresses = Preference.getAddressList(this);
        }

        if (!addresses.isEmpty())
            currentAddress = addresses.get(0);

        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editLocationButton = (ImageView) findViewById(R.id.iv_edit_location);
        deleteLocationButton = (ImageView) findViewById(R.id.iv_delete_location);
        locationRecyclerView = (RecyclerView) findViewById(R.id.rv_my_location);
        darkBackgroundView = (ImageView) findViewById(R.id.iv_dark_background);

        // The activity is passed twice, as change listener and as click listener.
        locationAdapter = new LocationAdapter(this, addresses, deleteMode, this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        locationRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        locationRecyclerView.setItemAnimator(animator);
        locationRecyclerView.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();

        // The delete button starts hidden and appears only in delete mode.
        deleteLocationButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        // This runs before the listener is attached below, so restoring the saved state does not
        // count as a user change.
        currentLocationToggle.setChecked(currentLocationEnabled);

        currentLocationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onCurrentLocationToggled(compoundButton, isChecked));
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        editLocationButton.setOnClickListener(view -> onEditClicked(view));
        deleteLocationButton.setOnClickListener(view -> onDeleteClicked(view));
        addLocationLayout.setOnClickListener(view -> onAddLocationClicked(view));

        // The edit button is only offered when there is at least one stored address to edit.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            editLocationButton.setVisibility(View.GONE);
        } else {
            editLocationButton.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    /**
     * Stores the choice under KEY_CURRENT_LOCATION and marks the list as changed. It then notifies
     * that the address list changed and, if the ongoing notification is enabled, queues
     * OngoingNotificationService work.
     */
    private void onCurrentLocationToggled(CompoundButton compoundButton, boolean isChecked) {
        addressListChanged = true;
        if (isChecked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
            currentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
            currentLocationEnabled = false;
        }
        WeatherFormatter.notifyAddressListChanged(getContext());
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext()))
            OngoingNotificationService.enqueueWork(getContext(), new Intent());
    }

    private void onBackClicked(View view) {
        finishWithResult();
    }

    private void onEditClicked(View view) {
        enterDeleteMode();
    }

    /**
     * With nothing selected, the button leaves delete mode, restores the edit button and resets
     * the adapter. Otherwise the adapter shows its delete dialog.
     */
    private void onDeleteClicked(View view) {
        if (locationAdapter != null) {
            if (locationAdapter.isSelectionEmpty()) {
                deleteMode = false;
                deleteLocationButton.setVisibility(View.GONE);
                editLocationButton.setVisibility(View.VISIBLE);
                locationAdapter.setDeleteMode(false);
            } else {
                locationAdapter.showDeleteDialog(0);
            }
        }
    }

    /**
     * Request code 115 is the one onActivityResult checks before reloading the list after an
     * address is added.
     */
    private void onAddLocationClicked(View view) {
        startActivityForResult(new Intent(this, SearchLocationActivity.class), 115);
    }

    /**
     * The overlay is visible only when KEY_DARK_BACKGROUND_ENABLE is true, and the default is
     * false.
     */
    public void updateDarkBackground() {
        if (SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackgroundView.setVisibility(View.VISIBLE);
        } else {
            darkBackgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter. It leaves the screen under the same rule as the back button.
     */
    @Override
    public synchronized void onSelectionDone() {
        finishWithResult();
    }

    /**
     * Reads the stored list and the current-location flag fresh from preferences rather than from
     * fields. Example: with no saved address and the toggle off, a toast appears and the activity
     * stays open. With one address, or with the toggle on, it finishes with RESULT_OK.
     */
    private void finishWithResult() {
        boolean isChoseCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if (((Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() != 0) || isChoseCurrentLocation)) {
            Intent result = new Intent();
            setResult(Activity.RESULT_OK, result);
            if (addressListChanged)
                result.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            finish();
        } else {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result that is not OK, leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListChanged = true;

            // refresh list
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addresses = new ArrayList<>();
            } else {
                addresses = Preference.getAddressList(this);
            }

            // Selections from the old adapter are carried into the new one, so checked rows
            // survive the rebuild.
            List<String> selectResult = new ArrayList<>();
            if (locationAdapter != null) {
                selectResult = locationAdapter.getSelected();
            }

            locationAdapter = new LocationAdapter(this, addresses, deleteMode, this, this);
            locationAdapter.setSelected(selectResult);
            locationRecyclerView.setAdapter(locationAdapter);
            locationAdapter.notifyDataSetChanged();

            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                editLocationButton.setVisibility(View.GONE);
                deleteLocationButton.setVisibility(View.GONE);
            } else {
                // Only the button for the current mode is made visible, and the other keeps
                // whatever state it had.
                if (deleteMode)
                    deleteLocationButton.setVisibility(View.VISIBLE);
                else
                    editLocationButton.setVisibility(View.VISIBLE);
            }

            WeatherFormatter.notifyAddressListChanged(getContext());
            // Work is queued only when the notification is on, no first address was known yet and
            // the current location is not in use. In that case currentAddress takes the new first
            // entry.
            if (WeatherFormatter.isOngoingNotificationEnabled(getContext()) && currentAddress == null && !WeatherFormatter.isUsingCurrentLocation(getContext())) {
                if (!addresses.isEmpty())
                    currentAddress = addresses.get(0);
                OngoingNotificationService.enqueueWork(getContext(), new Intent());
            }
        }
    }

    /**
     * Called by the adapter after its data changes. In delete mode the list is reloaded from
     * Preference and a new adapter replaces the old one. Outside delete mode the in-memory list is
     * kept.
     */
    @Override
    public void onDataChanged() {
        if (deleteMode) {
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addresses = new ArrayList<>();
            } else {
                addresses = Preference.getAddressList(this);
            }
            locationAdapter = new LocationAdapter(this, addresses, deleteMode, this, this);

            locationRecyclerView.setAdapter(locationAdapter);
        }

        addressListChanged = true;
        // Example: deleting the last of two addresses gives size 0. Both buttons are hidden,
        // currentAddress is cleared, and the notification restarts if it is on and the toggle is
        // off.
        if (addresses.size() == 0) {
            editLocationButton.setVisibility(View.GONE);
            deleteLocationButton.setVisibility(View.GONE);
            currentAddress = null;

            // deleted all saved addresses
            if (WeatherFormatter.isOngoingNotificationEnabled(getContext()) && !currentLocationToggle.isChecked())
                NotificationScheduler.startOngoingNotification(MyLocationActivity.this);

        } else {
            // The notification restarts here only when the formatted text of the first address
            // differs from the one remembered in currentAddress.
            if (deleteMode)
                deleteLocationButton.setVisibility(View.VISIBLE);
            else
                editLocationButton.setVisibility(View.VISIBLE);

            // changed position of current address (first item)
            if (WeatherFormatter.isOngoingNotificationEnabled(getContext()) && !WeatherFormatter.isUsingCurrentLocation(getContext()))
                if (currentAddress != null && !currentAddress.getFormatted_address().equals(addresses.get(0).getFormatted_address()))
                    NotificationScheduler.startOngoingNotification(MyLocationActivity.this);
        }
    }

    /**
     * Does nothing if delete mode is already on. Otherwise it swaps the buttons, shows a hint
     * toast and switches the adapter, creating one if none exists.
     */
    private void enterDeleteMode() {
        if (!deleteMode) {
            deleteMode = true;
            deleteLocationButton.setVisibility(View.VISIBLE);
            editLocationButton.setVisibility(View.GONE);
            UtilsLib.showToast(MyLocationActivity.this, getString(R.string.lbl_select_addresses_to_delete));
            if (locationAdapter == null) {
                locationAdapter = new LocationAdapter(this, addresses, deleteMode, this, this);
                locationRecyclerView.setAdapter(locationAdapter);
            } else {
                locationAdapter.setDeleteMode(deleteMode);
            }
            locationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A row click returns that row's formatted_address under KEY_FORMATTED_ADDRESS, plus the
     * change flag when set, and finishes. Clicks from other view ids are ignored.
     */
    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent result = new Intent();
                if (addressListChanged)
                    result.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                result.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
                setResult(Activity.RESULT_OK, result);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back goes through the same check, so the screen cannot be left with no address and no
     * current location.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
