package com.app.cingle.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.app.cingle.R;

/**
 * Shown by LocationService (request code ACTIVATE_GPS) when no location provider is on. It explains
 * that location is off and opens the system location settings. As soon as a provider is on again
 * (checked each time the screen comes back) it returns RESULT_OK; leaving with back returns
 * RESULT_CANCELED.
 */
public class ServiceLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_location);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.service_location_title);
        }
        setResult(RESULT_CANCELED);
        findViewById(R.id.service_location_settings).setOnClickListener(v -> openLocationSettings());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLocationEnabled()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void openLocationSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
