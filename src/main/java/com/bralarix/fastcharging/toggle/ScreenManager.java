/*
 * Reads brightness mode and level from Settings.System and moves them one step at a time. toggle
 * picks the next step from the current mode and stored level, then delegates to setAutoBrightness
 * or setBrightness. Both of those methods end in notifyChanged, and the posted callback rereads
 * isEnabled and getImageRes to pick the icon. Any change also goes onto the given Window's
 * attributes, so the screen follows the step whether or not the system setting could be written.
 */
package com.bralarix.fastcharging.toggle;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The brightness shortcut: auto, then about 10, 50 and 100 percent, then auto again. On means
 * auto. The system setting changes only with the write-settings permission; the window's
 * brightness changes either way.
 */
public class ScreenManager extends ToggleItem {
    /**
     * The steps must stay ascending, because toggle moves to the first step above the stored level
     * and getImageRes buckets levels by these bounds.
     */
    private static final int[] LEVELS = {26, 128, 255};
    private final ContentResolver resolver;

    private ScreenManager(Context context) {
        super(context);
        resolver = this.context.getContentResolver();
    }

    public static ScreenManager getInstance(Context context) {
        return new ScreenManager(context);
    }

    private boolean canWriteSettings() {
        // Settings.System.canWrite exists only from M on, so older versions are treated as
        // writable.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    private int getBrightness() {
        // When the setting is absent, 128 is assumed, which toggle and getImageRes treat as the
        // middle step.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    @Override
    public boolean isEnabled() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Trace: from auto mode it drops to the lowest step. Otherwise it moves to the first step
     * above the stored level, so 26 goes to 128, 128 to 255, and 200 to 255. At 255 no step is
     * higher, so auto mode returns and the window override is cleared so the system's level
     * applies again.
     */
    public void toggle(Window window) {
        if (isEnabled()) {
            setAutoBrightness(false);
            setBrightness(window, LEVELS[0], false);
            return;
        }
        int level = getBrightness();
        for (int next : LEVELS) {
            if (next > level) {
                setBrightness(window, next, false);
                return;
            }
        }
        setAutoBrightness(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(params);
    }

    public void setAutoBrightness(boolean auto) {
        if (canWriteSettings()) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, auto
                    ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // Posted whether or not the write happened, so listeners redraw from the mode actually
        // stored.
        notifyChanged(false);
    }

    /**
     * level is 0 to 255.
     */
    public void setBrightness(Window window, int level, boolean locked) {
        if (canWriteSettings()) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, level);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Window brightness is a 0 to 1 fraction, so level 128 becomes about 0.5.
        params.screenBrightness = level / 255f;
        window.setAttributes(params);
        notifyChanged(locked);
    }

    @Override
    protected int getImageRes() {
        if (isEnabled()) {
            return R.drawable.settings_app_screen_light_auto;
        }
        int level = getBrightness();
        // A level between steps shows the icon of the step at or above it, so 100 shows the 50
        // icon and 200 the 100 icon.
        return level <= LEVELS[0] ? R.drawable.settings_app_screen_light_10
                : level <= LEVELS[1] ? R.drawable.settings_app_screen_light_50 : R.drawable.settings_app_screen_light_100;
    }

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_DISPLAY_SETTINGS;
    }
}
