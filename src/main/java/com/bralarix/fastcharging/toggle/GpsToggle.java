/*
 * Reports whether the GPS provider is on and picks the matching drawable. Taps use the base
 * class's setEnabled, which only opens the location source settings page. The LocationManager is
 * fetched once from the application context that ToggleItem holds, and each state check reuses it.
 */
package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The GPS shortcut. No app may change it, so a tap opens the location page.
 */
public class GpsToggle extends ToggleItem {
    private final LocationManager locationManager;

    private GpsToggle(Context context) {
        super(context);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GpsToggle getInstance(Context context) {
        return new GpsToggle(context);
    }

    @Override
    public boolean isEnabled() {
        // Only the GPS provider is checked, so a device with network location alone reads as off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected int getImageRes() {
        return isEnabled() ? R.drawable.settings_app_gps_on : R.drawable.settings_app_gps_off;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_LOCATION_SOURCE_SETTINGS;
    }
}
