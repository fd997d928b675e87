package com.bralarix.fastcharging.locale.prefs;

import android.content.Context;

/**
 * Minutes until full or empty, from the rates BatteryTimeRecorder has seen, or typical rates
 * until it has seen one.
 */
public class BatteryTimeEstimator {
    /** About two and a half hours from empty to full. */
    static final long TYPICAL_CHARGE_MILLIS = 90 * 1000L;
    /** About seventeen hours from full to empty. */
    static final long TYPICAL_DISCHARGE_MILLIS = 10 * 60 * 1000L;

    public static int estimateChargingTime(Context context, int level) {
        return minutes(100 - level, rate(context, BatteryTimeRecorder.KEY_CHARGE_MILLIS, TYPICAL_CHARGE_MILLIS));
    }

    public static int estimateRemainingTime(Context context, int level) {
        return minutes(level, rate(context, BatteryTimeRecorder.KEY_DISCHARGE_MILLIS, TYPICAL_DISCHARGE_MILLIS));
    }

    private static long rate(Context context, String key, long typical) {
        return context.getSharedPreferences(BatteryTimeRecorder.PREFS_NAME, Context.MODE_PRIVATE).getLong(key, typical);
    }

    private static int minutes(int percent, long millisPerPercent) {
        return (int) (Math.max(percent, 0) * millisPerPercent / 60000L);
    }
}
