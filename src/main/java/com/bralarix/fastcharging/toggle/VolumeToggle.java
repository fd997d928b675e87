/*
 * Cycles the ringer mode through AudioManager and ignores the on value that setEnabled is given.
 * setEnabled works out the next mode from the current one and tries to set it. If the system
 * refuses, it opens the Do Not Disturb access page. Either way it posts notifyChanged, so
 * listeners see whichever mode actually resulted, and getImageRes maps that mode to its icon.
 */
package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The ringer shortcut: each tap moves normal, vibrate, silent, normal again. On means normal.
 */
public class VolumeToggle extends ToggleItem {
    private final AudioManager audioManager;

    private VolumeToggle(Context context) {
        super(context);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeToggle getInstance(Context context) {
        return new VolumeToggle(context);
    }

    @Override
    public boolean isEnabled() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public void setEnabled(boolean on, boolean locked) {
        int mode = audioManager.getRingerMode();
        // Any mode other than normal or vibrate, silent included, leads back to normal.
        int next = mode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE
                : mode == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT
                : AudioManager.RINGER_MODE_NORMAL;
        try {
            audioManager.setRingerMode(next);
        } catch (SecurityException e) {
            // From Android N on, silent needs Do Not Disturb access: its page opens instead.
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // This also runs after a refused change, so the listener redraws the mode that stayed in
        // place.
        notifyChanged(locked);
    }

    @Override
    protected int getImageRes() {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                return R.drawable.settings_app_volume_normal;
            case AudioManager.RINGER_MODE_VIBRATE:
                return R.drawable.settings_app_volume_vibrate;
            // Silent and any unrecognised mode share the silent icon.
            default:
                return R.drawable.settings_app_volume_silent;
        }
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_SOUND_SETTINGS;
    }
}
