/*
 * Builds the app's notifications on one low-importance channel. Each getInstance returns a new
 * helper over the application context, but the last battery notification is static, so
 * getNotification returns whatever showBatteryNotification last posted, or a title-only
 * placeholder before that. The battery notification always uses id 2, so posting it replaces the
 * one shown for the foreground service. The full-charge notice uses id 3 and stands beside it.
 */
package com.bralarix.fastcharging.locale;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The ongoing battery notification (id 2, the one AppService runs in the foreground) and the
 * full-charge notification.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "battery_status";
    public static final int BATTERY_NOTIFICATION_ID = 2;
    private static final int FULL_CHARGE_NOTIFICATION_ID = 3;
    /**
     * The last battery notification, so that the service shows the current state when it enters
     * the foreground again.
     */
    private static Notification batteryNotification;

    private final Context context;
    private final NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        // The application context outlives any activity that passes itself in.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on; creating an existing channel again only refreshes
            // its name, so each new helper can safely call this.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static NotificationHelper getInstance(Context context) {
        return new NotificationHelper(context);
    }

    private Notification.Builder builder(String title, String text) {
        // Before O the builder takes no channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.ic_fast_charge).setContentTitle(title).setContentText(text);
    }

    public Notification getNotification() {
        if (batteryNotification == null) {
            // Placeholder until the first battery update: app name, empty text, and not
            // dismissable.
            batteryNotification = builder(context.getString(R.string.app_name), "").setOngoing(true).build();
        }
        return batteryNotification;
    }

    /**
     * Updates the ongoing notification: level and charging state in the title, temperature in the
     * chosen unit and time left in the text.
     */
    public void showBatteryNotification(int level, int temperature, int hourLeft, int minLeft, boolean isCharging) {
        // Example: 315 gives {"31.5", "°C"} when the unit is Celsius, or {"88.7", "°F"} otherwise.
        String[] temp = CommonUtils.formatTemperature(temperature);
        String title = context.getString(R.string.notification_battery_title, level,
                context.getString(isCharging ? R.string.battery_charging : R.string.battery_discharging));
        String text = context.getString(R.string.notification_battery_text, temp[0], temp[1],
                context.getString(isCharging ? R.string.battery_info_value_charging_timer_left : R.string.battery_info_value_timer_left),
                hourLeft, minLeft);
        // Stored before posting, so a later getNotification returns this state.
        batteryNotification = builder(title, text).setOngoing(true).build();
        notificationManager.notify(BATTERY_NOTIFICATION_ID, batteryNotification);
    }

    public void showFullChargeNotification() {
        // Auto-cancel removes it once it is tapped.
        notificationManager.notify(FULL_CHARGE_NOTIFICATION_ID, builder(
                context.getString(R.string.home_status_battery_full),
                context.getString(R.string.notification_full_charge_text)).setAutoCancel(true).build());
    }
}
