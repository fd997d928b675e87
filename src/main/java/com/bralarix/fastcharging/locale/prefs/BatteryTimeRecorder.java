package com.bralarix.fastcharging.locale.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Learns how long one percent of charge takes while charging and while discharging, from the
 * time between one-percent steps of the level.
 */
public class BatteryTimeRecorder {
    static final String PREFS_NAME = "battery_time";
    static final String KEY_CHARGE_MILLIS = "charge_millis_per_percent";
    static final String KEY_DISCHARGE_MILLIS = "discharge_millis_per_percent";
    private static final String KEY_LEVEL = "last_level";
    private static final String KEY_TIME = "last_time";

    /**
     * A step of exactly one percent is timed; a larger jump (the first reading, or readings missed
     * while the app was not running) only starts a new measurement, and so does a step whose
     * start lies before this boot.
     */
    public static void recordBatteryTime(Context context, int level) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int lastLevel = prefs.getInt(KEY_LEVEL, -1);
        if (level == lastLevel) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LEVEL, level).putLong(KEY_TIME, now);
        long millis = now - prefs.getLong(KEY_TIME, now);
        if (lastLevel >= 0 && Math.abs(level - lastLevel) == 1 && millis > 0) {
            editor.putLong(level > lastLevel ? KEY_CHARGE_MILLIS : KEY_DISCHARGE_MILLIS, millis);
        }
        editor.apply();
    }
}
