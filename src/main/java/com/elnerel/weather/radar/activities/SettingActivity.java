package com.elnerel.weather.radar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;

/**
 * Entry from a widget or the ongoing notification. It opens the app; a widget's address
 * (KEY_LOCATION_WIDGET, a formatted address or "CURRENT_ADDRESS") is passed on so MainActivity
 * shows that address's page.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        String addressId = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        if (addressId != null) {
            // MainActivity matches the page by formatted address.
            Address address = ApplicationModules.getAddressById(this, addressId);
            intent.putExtra("KEY_HAS_WIDGET", true);
            intent.putExtra("KEY_LOCATION_WIDGET", address != null ? address.getFormatted_address() : addressId);
        }
        startActivity(intent);
        finish();
    }
}
