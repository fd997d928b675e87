/*
 * Reads and switches the wifi radio through WifiManager. Unlike the base default, setEnabled sets
 * the requested state directly instead of opening a settings page, then posts notifyChanged.
 * Because enabling counts as on, a listener updated while wifi is still turning on already sees it
 * as on.
 */
package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The wifi shortcut. A wifi that is turning on counts as on, one turning off as off.
 */
public class WifiToggle extends ToggleItem {
    private final WifiManager wifiManager;

    private WifiToggle(Context context) {
        super(context);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiToggle getInstance(Context context) {
        return new WifiToggle(context);
    }

    @Override
    public boolean isEnabled() {
        int state = wifiManager.getWifiState();
        return state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_ENABLING;
    }

    @Override
    public void setEnabled(boolean on, boolean locked) {
        // The boolean result is ignored, so a refused change shows only as an unchanged state in
        // the posted update.
        wifiManager.setWifiEnabled(on);
        notifyChanged(locked);
    }

    @Override
    protected int getImageRes() {
        return isEnabled() ? R.drawable.settings_app_wifi_on : R.drawable.settings_app_wifi_off;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_WIFI_SETTINGS;
    }
}
