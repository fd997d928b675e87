package com.bralarix.fastcharging.locale;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.locale.prefs.AppSettings;

import java.util.Locale;

/**
 * Shared helpers and the fast-charge flag.
 */
public class CommonUtils {
    /**
     * Whether fast charge is on; HomeFragment stores it in AppSettings.
     */
    public static boolean active = false;

    /**
     * Charging or full on the charger, from the sticky battery broadcast.
     */
    public static boolean isCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getString(int resId) {
        return BatterySaverApplication.getInstance().getString(resId);
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * An endless, even turn about the view's centre.
     */
    public static RotateAnimation createRotateAnimation(Context context, long startOffset, long duration) {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(context, android.R.anim.linear_interpolator);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * Tenths of a degree Celsius, as the battery broadcast gives them, to {value, unit} in the
     * unit AppSettings holds (1 Celsius, any other Fahrenheit).
     */
    public static String[] formatTemperature(int temperature) {
        double celsius = temperature / 10.0;
        if (AppSettings.getTemperatureUnit() == 1) {
            return new String[]{String.valueOf(celsius), "°C"};
        }
        return new String[]{String.valueOf(Math.round((celsius * 9 / 5 + 32) * 100) / 100.0), "°F"};
    }

    /**
     * Sets the language of the given context and of the application, for screens shown from now on.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void logDebug(String message) {
        Log.d("fastcharging", message);
    }
}
