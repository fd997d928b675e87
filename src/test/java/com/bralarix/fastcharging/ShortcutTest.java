/*
 * Tests the quick settings dialog opened from the home screen's shortcut button. Its toggling rows
 * change a system setting through the shadowed managers and show the icon for the new state once
 * the looper runs. The rows for data, airplane mode and location only open the matching settings
 * page, and long presses open pages for the other rows. The screen rows need the write settings
 * permission; without it they start its grant page for a result from MainActivity.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The shortcut dialog's eight rows flip their setting or open its page, and their icons
 * follow the state.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest extends AppHost {

    /**
     * Set by openShortcuts, which must run before a test reads results started from the home
     * screen.
     */
    private MainActivity main;

    private Dialog openShortcuts() {
        main = startMain();
        main.findViewById(R.id.btn_fast_setting_switch).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads which drawable resource the row's image was created from, so a row's state can be
     * checked through its icon.
     */
    private static int shownIcon(Dialog dialog, int imageId) {
        return shadowOf(((ImageView) dialog.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /** A tap turns the setting off with a tip until the new state is reported. */
    private static void tapTurnsOff(Dialog dialog, int rowId, int imageId, int offIcon) {
        TextView tip = (TextView) dialog.findViewById(R.id.buttons_tip);
        View row = dialog.findViewById(rowId);
        row.performClick();
        // Before the looper runs, the tip shows and the row is disabled, so a second tap cannot
        // act while the change is pending.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Turning off…", tip.getText().toString());
        assertFalse(row.isEnabled());
        // The new state arrives as a posted message; running it hides the tip, swaps the icon and
        // enables the row again.
        idle();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertEquals(offIcon, shownIcon(dialog, imageId));
        assertTrue(row.isEnabled());
    }

    @Test
    public void wifiAndBluetoothRowsTurnThemOff() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        Dialog dialog = openShortcuts();
        assertEquals(R.drawable.settings_app_wifi_on, shownIcon(dialog, R.id.shortcut_img_wifi));

        tapTurnsOff(dialog, R.id.shortcut_linear_wifi, R.id.shortcut_img_wifi, R.drawable.settings_app_wifi_off);
        assertFalse(wifi.isWifiEnabled());
        tapTurnsOff(dialog, R.id.shortcut_linear_bluetooth, R.id.shortcut_img_bluetooth, R.drawable.settings_app_bluetooth_off);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void volumeRowCyclesTheRingerMode() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Dialog dialog = openShortcuts();
        // Starting from normal, each tap moves to the next mode: vibrate, silent, then back to
        // normal.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.settings_app_volume_vibrate, R.drawable.settings_app_volume_silent, R.drawable.settings_app_volume_normal};
        for (int i = 0; i < modes.length; i++) {
            dialog.findViewById(R.id.shortcut_linear_volume).performClick();
            idle();
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(icons[i], shownIcon(dialog, R.id.shortcut_img_volume));
        }
    }

    /**
     * Sets the app op behind the write settings permission for this app's uid and package.
     */
    private static void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void screenRowsNeedTheWriteSettingsPermission() throws Exception {
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        Dialog dialog = openShortcuts();
        dialog.findViewById(R.id.shortcut_linear_screen).performClick();
        // Without the permission, each screen row starts the system grant page for a result
        // instead of changing the setting.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        dialog.findViewById(R.id.shortcut_linear_screen_timeout).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Manual brightness at 100 and a 30-second timeout give a known starting point for one tap
        // on each row.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        dialog.findViewById(R.id.shortcut_linear_screen).performClick();
        dialog.findViewById(R.id.shortcut_linear_screen_timeout).performClick();
        idle();
        // One tap takes brightness from 100 to 128, about half of 255, matching the 50 icon, and
        // doubles the timeout to 60 seconds.
        assertEquals(128, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.settings_app_screen_light_50, shownIcon(dialog, R.id.shortcut_img_screen));
        assertEquals(60000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.settings_app_screen_timeout_60, shownIcon(dialog, R.id.shortcut_img_screen_timeout));
    }

    @Test
    public void lockedRowsAndLongPressesOpenTheSettingsPages() {
        Dialog dialog = openShortcuts();
        int[] tapRows = {R.id.shortcut_linear_data, R.id.shortcut_linear_airplane, R.id.shortcut_linear_gps};
        String[] tapPages = {Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS};
        for (int i = 0; i < tapRows.length; i++) {
            dialog.findViewById(tapRows[i]).performClick();
            // These rows start their page through the application context, so the intent is read
            // from the application's shadow.
            assertEquals(tapPages[i], shadowOf(app()).getNextStartedActivity().getAction());
        }
        int[] rows = {R.id.shortcut_linear_wifi, R.id.shortcut_linear_bluetooth, R.id.shortcut_linear_volume, R.id.shortcut_linear_screen};
        String[] pages = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_SOUND_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS};
        for (int i = 0; i < rows.length; i++) {
            // Long press returns true, so the press is consumed, and it starts the page.
            assertTrue(dialog.findViewById(rows[i]).performLongClick());
            assertEquals(pages[i], shadowOf(app()).getNextStartedActivity().getAction());
        }
    }
}
