package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The mobile data shortcut. No app may change it, so a tap opens the mobile network page.
 */
public class DataToggle extends ToggleItem {

    private DataToggle(Context context) {
        super(context);
    }

    public static DataToggle getInstance(Context context) {
        return new DataToggle(context);
    }

    @Override
    public boolean isEnabled() {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) != 0;
    }

    @Override
    protected int getImageRes() {
        return isEnabled() ? R.drawable.settings_app_data_on : R.drawable.settings_app_data_off;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_DATA_ROAMING_SETTINGS;
    }
}
