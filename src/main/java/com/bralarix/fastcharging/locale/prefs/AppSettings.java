/*
 * Reads and writes the app's settings in the private file app_settings through the application
 * instance, so BatterySaverApplication.onCreate must have run first. The boolean flags share the
 * get and put helpers, while the temperature unit and the language use their own keys and types.
 * Writes use apply, so a read right after sees the new value while the disk write finishes later.
 */
package com.bralarix.fastcharging.locale.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralarix.fastcharging.BatterySaverApplication;

import java.util.Locale;

/**
 * The app's settings in one SharedPreferences file. Each getter holds its key's default.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean defaultValue) {
        return prefs(BatterySaverApplication.getInstance()).getBoolean(key, defaultValue);
    }

    private static void put(String key, boolean value) {
        // apply returns at once, and the file is written in the background.
        prefs(BatterySaverApplication.getInstance()).edit().putBoolean(key, value).apply();
    }

    public static boolean isFastChargeEnabled() {
        return get("fast_charge_enabled", false);
    }

    public static void setFastChargeEnabled(boolean enabled) {
        put("fast_charge_enabled", enabled);
    }

    /**
     * Sound is on until the user turns it off, and notifications below work the same way.
     */
    public static boolean isSoundEnabled() {
        return get("sound_enabled", true);
    }

    public static void setSoundEnabled(boolean enabled) {
        put("sound_enabled", enabled);
    }

    public static boolean isNotificationEnabled() {
        return get("notification_enabled", true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        put("notification_enabled", enabled);
    }

    public static boolean isAutoFastChargeEnabled() {
        return get("auto_fast_charge", false);
    }

    public static void setAutoFastChargeEnabled(boolean enabled) {
        put("auto_fast_charge", enabled);
    }

    public static boolean isAutoCloseOnScreenOff() {
        return get("auto_close_on_screen_off", false);
    }

    public static void setAutoCloseOnScreenOff(boolean enabled) {
        put("auto_close_on_screen_off", enabled);
    }

    /**
     * True means the user chose to have auto-sync switched off.
     */
    public static boolean isAutoSyncDisabled() {
        return get("auto_sync_disabled", false);
    }

    public static void setAutoSyncDisabled(boolean disabled) {
        put("auto_sync_disabled", disabled);
    }

    public static boolean isTurnOffBluetooth() {
        return get("turn_off_bluetooth", false);
    }

    public static void setTurnOffBluetooth(boolean enabled) {
        put("turn_off_bluetooth", enabled);
    }

    public static boolean isReduceBrightness() {
        return get("reduce_brightness", false);
    }

    public static void setReduceBrightness(boolean enabled) {
        put("reduce_brightness", enabled);
    }

    /**
     * Once this is true, MainActivity's back key skips the rating dialog and asks whether to exit.
     */
    public static boolean isReviewedFiveStars() {
        return get("reviewed_five_stars", false);
    }

    public static void setReviewedFiveStars(boolean reviewed) {
        put("reviewed_five_stars", reviewed);
    }

    /**
     * 1 is Celsius, 0 Fahrenheit.
     */
    public static int getTemperatureUnit() {
        // CommonUtils.formatTemperature treats any value other than 1 as Fahrenheit.
        return prefs(BatterySaverApplication.getInstance()).getInt("temperature_unit", 1);
    }

    public static void setTemperatureUnit(int unit) {
        prefs(BatterySaverApplication.getInstance()).edit().putInt("temperature_unit", unit).apply();
    }

    /**
     * The chosen language code; the device's language until one is chosen.
     */
    public static String getLanguage() {
        // The default is read on every call, and setLocale changes Locale's default, so until a
        // language is stored this returns the language last applied.
        return prefs(BatterySaverApplication.getInstance()).getString("language", Locale.getDefault().getLanguage());
    }

    /**
     * Unlike the other setters it uses the context it is given, which reaches the same file.
     */
    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString("language", language).apply();
    }
}
