/*
 * Panel of eight quick-setting shortcuts (Wi-Fi, mobile data, volume, GPS, screen, screen timeout,
 * Bluetooth and airplane), each backed by a toggle object obtained through getInstance. A tap
 * requests the opposite of the toggle's current state; a long press opens that toggle's settings
 * screen. Some taps also disable the row and show a turning-on or turning-off tip while the change
 * is pending. The dialog listens to all eight toggles, and onToggleChanged routes each report to a
 * show method that sets the row's icon, hides the tip where one is used and re-enables the row. On
 * Android M and later, the screen and screen-timeout rows first need the write-settings
 * permission.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bralarix.fastcharging.toggle.AirplaneToggle;
import com.bralarix.fastcharging.toggle.BluetoothToggle;
import com.bralarix.fastcharging.toggle.DataToggle;
import com.bralarix.fastcharging.toggle.GpsToggle;
import com.bralarix.fastcharging.toggle.ScreenManager;
import com.bralarix.fastcharging.toggle.ScreenTimeoutToggle;
import com.bralarix.fastcharging.toggle.ToggleItem;
import com.bralarix.fastcharging.toggle.VolumeToggle;
import com.bralarix.fastcharging.toggle.WifiToggle;
import com.bralarix.fastcharging.ui.RorateImageView;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The dialog acts as its own click, long-click and toggle listener, so each handler branches on
 * the view id or on the toggle's class.
 */
public class ShortcutSettingsDialog extends Dialog implements
        View.OnClickListener,
        View.OnLongClickListener,
        ToggleItem.ToggleListener {

    private TextView tipText;
    /**
     * Package-private toggle references, filled in by initToggles during construction.
     */
    AirplaneToggle airplaneToggle;
    VolumeToggle volumeToggle;
    DataToggle dataToggle;
    GpsToggle gpsToggle;
    ScreenManager screenToggle;
    ScreenTimeoutToggle screenTimeoutToggle;
    BluetoothToggle bluetoothToggle;
    WifiToggle wifiToggle;

    /**
     * For the screen and screen-timeout rows this must be an Activity, which they cast to start
     * the permission page or reach the window.
     */
    private Context context;

    public ShortcutSettingsDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.dialog_switch_settings);
        this.context = context;
        // setContentView has to run before bindViews, because every findViewById call there needs
        // the inflated layout.
        bindViews();
    }

    private void bindViews() {
        tipText = (TextView) findViewById(R.id.buttons_tip);

        // Rows get their listeners before the toggles are fetched. Both steps finish inside the
        // constructor, so both are done before the dialog can be shown.
        setClickListeners();
        initToggles();
    }

    private void initToggles() {
        airplaneToggle = AirplaneToggle.getInstance(context);
        volumeToggle = VolumeToggle.getInstance(context);
        dataToggle = DataToggle.getInstance(context);
        gpsToggle = GpsToggle.getInstance(context);
        screenToggle = ScreenManager.getInstance(context);
        screenTimeoutToggle = ScreenTimeoutToggle.getInstance(context);
        bluetoothToggle = BluetoothToggle.getInstance(context);
        wifiToggle = WifiToggle.getInstance(context);

        // Registering here makes the dialog receive every state report from these instances, which
        // is what refreshes the icons and re-enables disabled rows.
        wifiToggle.addListener(this);
        dataToggle.addListener(this);
        volumeToggle.addListener(this);
        gpsToggle.addListener(this);
        screenToggle.addListener(this);
        screenTimeoutToggle.addListener(this);
        bluetoothToggle.addListener(this);
        airplaneToggle.addListener(this);
    }

    private void setClickListeners() {
        findViewById(R.id.shortcut_linear_wifi).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_data).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_screen).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_screen_timeout).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_bluetooth).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_volume).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_airplane).setOnClickListener(this);
        findViewById(R.id.shortcut_linear_gps).setOnClickListener(this);

        findViewById(R.id.shortcut_linear_wifi).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_data).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_screen).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_screen_timeout).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_bluetooth).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_volume).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_airplane).setOnLongClickListener(this);
        findViewById(R.id.shortcut_linear_gps).setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.shortcut_linear_wifi:
                wifiToggle.openSettings();
                break;
            case R.id.shortcut_linear_volume:
                volumeToggle.openSettings();
                break;
            case R.id.shortcut_linear_airplane:
                airplaneToggle.openSettings();
                break;
            case R.id.shortcut_linear_data:
                dataToggle.openSettings();
                break;
            case R.id.shortcut_linear_gps:
                gpsToggle.openSettings();
                break;
            case R.id.shortcut_linear_bluetooth:
                bluetoothToggle.openSettings();
                break;
            case R.id.shortcut_linear_screen:
                screenToggle.openSettings();
                break;
            case R.id.shortcut_linear_screen_timeout:
                screenTimeoutToggle.openSettings();
                break;

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case reads the current state and requests its opposite. Rows disabled here stay
        // disabled until onToggleChanged reports the new state for that toggle.
        switch (v.getId()) {
            case R.id.shortcut_linear_wifi:
                // The state is read once, and both the tip and the request come from it. For
                // example, Wi-Fi on shows turning_off and requests false.
                boolean isWifiOn = wifiToggle.isEnabled();

                // change tip text
                tipText.setVisibility(View.VISIBLE);// show text
                if (isWifiOn) {
                    tipText.setText(R.string.turning_off);
                } else {
                    tipText.setText(R.string.turning_on);
                }
                wifiToggle.setEnabled(!isWifiOn, false);
                v.setEnabled(false);// disabled until the new state is reported
                break;
            case R.id.shortcut_linear_volume:

                // The volume row is disabled until showVolumeState re-enables it, but it shows no
                // tip.
                volumeToggle.setEnabled(!volumeToggle.isEnabled(), false);
                v.setEnabled(false);
                break;
            case R.id.shortcut_linear_airplane:

                airplaneToggle.setEnabled(!airplaneToggle.isEnabled(), false);
                break;
            case R.id.shortcut_linear_data:

                boolean isDataOn = dataToggle.isEnabled();
                dataToggle.setEnabled(!isDataOn, false);

                break;
            case R.id.shortcut_linear_gps:

                gpsToggle.setEnabled(!gpsToggle.isEnabled(), false);
                break;
            case R.id.shortcut_linear_bluetooth:

                boolean isBluetoothOn = bluetoothToggle.isEnabled();
                tipText.setVisibility(View.VISIBLE);// show text
                if (isBluetoothOn) {
                    tipText.setText(R.string.turning_off);
                } else {
                    tipText.setText(R.string.turning_on);
                }
                bluetoothToggle.setEnabled(!isBluetoothOn, false);
                v.setEnabled(false);
                break;
            case R.id.shortcut_linear_screen:
                // Android M added user-granted write-settings permission. Without it, the tap
                // opens this package's system settings page instead of toggling, and the user must
                // tap again after granting. Request code 200 identifies that return in the
                // activity's onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context.getApplicationContext())) {
                        // the app has no write settings permission yet
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, 200);
                    } else {
                        // the app has write settings permission
                        screenToggle.toggle(((Activity) context).getWindow());
                        // The row is disabled only when a toggle was started; the permission path
                        // leaves it enabled so the user can tap again.
                        v.setEnabled(false);
                    }
                } else {
                    // no runtime permission needed before Android M
                    screenToggle.toggle(((Activity) context).getWindow());
                    v.setEnabled(false);
                }
                break;
            case R.id.shortcut_linear_screen_timeout:
                // Same permission gate as the screen row, but this toggle() call takes no window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context.getApplicationContext())) {
                        // the app has no write settings permission yet
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, 200);
                    } else {
                        // the app has write settings permission
                        screenTimeoutToggle.toggle();
                        v.setEnabled(false);
                    }
                } else {
                    // no runtime permission needed before Android M
                    screenTimeoutToggle.toggle();
                    v.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onToggleChanged(ToggleItem toggle, boolean isOn, int resId,
                                boolean locked) {
        // Dispatch goes by the runtime class of the reporting toggle, and a toggle of any other
        // class is ignored. Only the data branch uses isOn; the others pass on the resource id
        // supplied by the toggle.
        if (toggle instanceof WifiToggle) {
            showWifiState(resId);
        } else if (toggle instanceof DataToggle) {
            showDataState(isOn);
        } else if (toggle instanceof VolumeToggle) {
            showVolumeState(resId);
        } else if (toggle instanceof GpsToggle) {
            showGpsState(resId);
        } else if (toggle instanceof ScreenManager) {
            showScreenState(resId);
        } else if (toggle instanceof ScreenTimeoutToggle) {
            showScreenTimeoutState(resId);
        } else if (toggle instanceof BluetoothToggle) {
            showBluetoothState(resId);
        } else if (toggle instanceof AirplaneToggle) {
            showAirplaneState(resId);
        }
    }

    private void showWifiState(int resId) {
        // INVISIBLE keeps the tip's space in the layout, unlike GONE.
        tipText.setVisibility(View.INVISIBLE);// hide text
        ((RorateImageView) findViewById(R.id.shortcut_img_wifi))
                .setImageRes(resId);
        // Re-enables the row that onClick disabled while the Wi-Fi change was pending.
        findViewById(R.id.shortcut_linear_wifi).setEnabled(true);
    }

    private void showVolumeState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_volume))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_volume).setEnabled(true);
    }

    private void showDataState(boolean isOn) {
        // The data icon is chosen from isOn rather than the supplied id: on gives
        // settings_app_data_on and off gives settings_app_data_off.
        int resId = (isOn ? R.drawable.settings_app_data_on
                : R.drawable.settings_app_data_off);
        tipText.setVisibility(View.INVISIBLE);
        ((RorateImageView) findViewById(R.id.shortcut_img_data))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_data).setEnabled(true);
    }

    private void showBluetoothState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_bluetooth))
                .setImageRes(resId);
        tipText.setVisibility(View.INVISIBLE);
        findViewById(R.id.shortcut_linear_bluetooth).setEnabled(true);
    }

    private void showAirplaneState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_airplane))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_airplane).setEnabled(true);
    }

    private void showGpsState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_gps))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_gps).setEnabled(true);
    }

    private void showScreenState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_screen))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_screen).setEnabled(true);
    }

    private void showScreenTimeoutState(int resId) {
        ((RorateImageView) findViewById(R.id.shortcut_img_screen_timeout))
                .setImageRes(resId);
        findViewById(R.id.shortcut_linear_screen_timeout).setEnabled(true);
    }
}
