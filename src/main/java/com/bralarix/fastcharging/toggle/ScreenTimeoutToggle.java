/*
 * Steps the system screen-off timeout through four fixed values and wraps from the longest back to
 * the shortest. getStep maps the stored timeout to an index. toggle advances that index, isEnabled
 * compares it with zero, and getImageRes uses it to index IMAGES. For that to work, TIMEOUTS and
 * IMAGES must keep the same length and order.
 */
package com.bralarix.fastcharging.toggle;

import android.content.Context;
import android.provider.Settings;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The screen timeout shortcut: 15 s, 30 s, 1 min, 10 min, then 15 s again. On means longer than
 * the shortest step.
 */
public class ScreenTimeoutToggle extends ToggleItem {
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 600000};
    private static final int[] IMAGES = {R.drawable.settings_app_screen_timeout_15, R.drawable.settings_app_screen_timeout_30,
            R.drawable.settings_app_screen_timeout_60, R.drawable.settings_app_screen_timeout_600};

    private ScreenTimeoutToggle(Context context) {
        super(context);
    }

    public static ScreenTimeoutToggle getInstance(Context context) {
        return new ScreenTimeoutToggle(context);
    }

    /**
     * The longest step that the current timeout reaches.
     */
    private int getStep() {
        // A missing setting counts as 30 s. Values under 15 s fall to step 0, 45 s gives step 1,
        // and 20 minutes gives step 3.
        int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[1]);
        int step = 0;
        for (int i = 0; i < TIMEOUTS.length; i++) {
            if (timeout >= TIMEOUTS[i]) {
                step = i;
            }
        }
        return step;
    }

    @Override
    public boolean isEnabled() {
        return getStep() > 0;
    }

    public void toggle() {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                TIMEOUTS[(getStep() + 1) % TIMEOUTS.length]);
        notifyChanged(false);
    }

    @Override
    protected int getImageRes() {
        return IMAGES[getStep()];
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_DISPLAY_SETTINGS;
    }
}
