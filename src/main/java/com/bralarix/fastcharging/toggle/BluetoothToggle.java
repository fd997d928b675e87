/*
 * Reads bluetooth state from the default adapter, switches it on or off directly, and then reports
 * the change through notifyChanged. The icon follows isEnabled, and the settings page opened is
 * the bluetooth one.
 */
package com.bralarix.fastcharging.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The bluetooth shortcut. A device without bluetooth shows it off and changes nothing.
 */
public class BluetoothToggle extends ToggleItem {
    private final BluetoothAdapter adapter;

    private BluetoothToggle(Context context) {
        super(context);
        // Null on devices without bluetooth; each use of it checks for null.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothToggle getInstance(Context context) {
        return new BluetoothToggle(context);
    }

    @Override
    public boolean isEnabled() {
        if (adapter == null) {
            return false;
        }
        int state = adapter.getState();
        // A switch that is still turning on already shows as on.
        return state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
    }

    @Override
    public void setEnabled(boolean on, boolean locked) {
        setBluetooth(on, locked);
    }

    public void setBluetooth(boolean on, boolean locked) {
        if (adapter != null) {
            if (on) {
                // The adapter changes state in the background, so isEnabled may still read the old
                // state right after this call.
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
        // Called even when there is no adapter, so the request is reported either way.
        notifyChanged(locked);
    }

    @Override
    protected int getImageRes() {
        return isEnabled() ? R.drawable.settings_app_bluetooth_on : R.drawable.settings_app_bluetooth_off;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_BLUETOOTH_SETTINGS;
    }
}
