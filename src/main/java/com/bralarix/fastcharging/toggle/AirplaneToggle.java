/*
 * Shows airplane mode as on or off from the global setting and sends a tap to the system page for
 * it.
 */
package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The airplane mode shortcut. No app may change it, so a tap opens its page.
 */
public class AirplaneToggle extends ToggleItem {

    /**
     * Instances come only from getInstance, which makes a new one on each call.
     */
    private AirplaneToggle(Context context) {
        super(context);
    }

    public static AirplaneToggle getInstance(Context context) {
        return new AirplaneToggle(context);
    }

    @Override
    public boolean isEnabled() {
        // A missing setting counts as 0, which reads as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    protected int getImageRes() {
        return isEnabled() ? R.drawable.settings_app_airplane_on : R.drawable.settings_app_airplane_off;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_AIRPLANE_MODE_SETTINGS;
    }
}
