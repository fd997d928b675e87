/*
 * A settings screen whose switches are loaded from AppSettings when the views are built and write
 * their new value back to AppSettings when toggled. AppSettings is the only store, and the
 * activity keeps nothing but view references. The notification switch also starts or stops
 * AppService through an action intent. The other rows open the ignored-apps list, show the
 * language dialog, or flip the stored temperature unit and refresh its label.
 */
package com.bralarix.fastcharging.view.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarix.fastcharging.dialog.LanguageDialog;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.MySwitchView;
import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The layout and title come from the two id getters, and all wiring happens in initViews.
 */
public class SettingActivity extends BaseActivity {

    private MySwitchView soundSwitch;
    private MySwitchView notificationSwitch;
    private MySwitchView fastChargeSwitch;
    private MySwitchView autoCloseSwitch;
    private MySwitchView autoSyncSwitch;
    private MySwitchView bluetoothSwitch;
    private MySwitchView brightnessSwitch;
    private LinearLayout ignoreListItem;
    private LinearLayout languageItem;
    private LinearLayout temperatureItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public int getTitleId() {
        return R.string.nav_settings;
    }

    /**
     * Each switch is given its stored value before its listener is attached, so the initial
     * setChecked call cannot reach a listener and write the same value back. The findViewById
     * casts assume the layout ids map to MySwitchView and LinearLayout, otherwise a
     * ClassCastException is thrown here.
     */
    @Override
    public void initViews() {

        soundSwitch = (MySwitchView) findViewById(R.id.swSoundSetting);
        notificationSwitch = (MySwitchView) findViewById(R.id.swEnableNotification);
        fastChargeSwitch = (MySwitchView) findViewById(R.id.sw_enable_fast_charge_when_connected);
        autoCloseSwitch = (MySwitchView) findViewById(R.id.sw_auto_close_app_when_screen_off);
        autoSyncSwitch = (MySwitchView) findViewById(R.id.sw_disable_auto_sync);
        bluetoothSwitch = (MySwitchView) findViewById(R.id.sw_turn_off_bluetooth);
        brightnessSwitch = (MySwitchView) findViewById(R.id.sw_reduce_brightness);

        soundSwitch.setChecked(AppSettings.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setSoundEnabled(isOn);
            }
        });

        // This switch does not write the setting directly: toggleForegroundService stores it and
        // also starts or stops the service.
        notificationSwitch.setChecked(AppSettings.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                toggleForegroundService(isOn);
            }
        });

        fastChargeSwitch.setChecked(AppSettings.isAutoFastChargeEnabled());
        fastChargeSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setAutoFastChargeEnabled(isOn);
            }
        });

        autoCloseSwitch.setChecked(AppSettings.isAutoCloseOnScreenOff());
        autoCloseSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setAutoCloseOnScreenOff(isOn);
            }
        });

        // The stored flag is a "disabled" flag, so an on switch means auto sync is disabled.
        autoSyncSwitch.setChecked(AppSettings.isAutoSyncDisabled());
        autoSyncSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setAutoSyncDisabled(isOn);
            }
        });

        bluetoothSwitch.setChecked(AppSettings.isTurnOffBluetooth());
        bluetoothSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setTurnOffBluetooth(isOn);
            }
        });

        brightnessSwitch.setChecked(AppSettings.isReduceBrightness());
        brightnessSwitch.setOnCheckedChangeListener(new MySwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                AppSettings.setReduceBrightness(isOn);
            }
        });

        ignoreListItem = (LinearLayout) findViewById(R.id.item_setting_ignore_list);
        ignoreListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, IgnoredListActivity.class);
                startActivity(intent);
            }
        });

        languageItem = (LinearLayout) findViewById(R.id.item_settings_change_language);
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageDialog dialog = new LanguageDialog(SettingActivity.this);
                dialog.show();
            }
        });

        // Temperature unit: 1 = Celsius, 0 = Fahrenheit
        temperatureItem = (LinearLayout) findViewById(R.id.item_settings_change_temperature_unit);
        // The label is set once from the stored unit here, and the click handler refreshes it
        // after every change.
        TextView temperatureText = temperatureItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
        temperatureText.setText(CommonUtils.getString(AppSettings.getTemperatureUnit() == 1 ? R.string.celsius : R.string.fahrenheit));
        temperatureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any stored value other than 1 counts as Fahrenheit and flips to 1. For example,
                // a stored 0 becomes 1, which makes the label read Celsius. The label is then
                // re-read from AppSettings, so it shows what was actually stored.
                AppSettings.setTemperatureUnit(AppSettings.getTemperatureUnit() == 1 ? 0 : 1);
                TextView temperatureText = temperatureItem.findViewById(R.id.item_settings_change_temperature_unit_detail);
                temperatureText.setText(CommonUtils.getString(AppSettings.getTemperatureUnit() == 1 ? R.string.celsius : R.string.fahrenheit));
            }
        });

    }

    /**
     * Nothing loads here, because every view is filled from AppSettings in initViews.
     */
    @Override
    public void initData() {

    }

    /**
     * The flag is saved before the intent is sent, so the service sees the new value when it
     * handles the action. Both branches target AppService and differ only in the action string.
     */
    private void toggleForegroundService(boolean enabled) {
        AppSettings.setNotificationEnabled(enabled);
        if (enabled) {
            Intent startIntent = new Intent(this, AppService.class);
            startIntent.setAction("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION");
            // API levels below 26 (O) use startService, and from O on both the start and stop
            // intents go through startForegroundService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(startIntent);
            } else {
                startForegroundService(startIntent);
            }
        } else {
            Intent stopIntent = new Intent(this, AppService.class);
            stopIntent.setAction("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(stopIntent);
            } else {
                startForegroundService(stopIntent);
            }
        }
    }
}
