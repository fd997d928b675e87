/*
 * Long-running service that owns a ReceiverStatusBattery for as long as it lives and exposes a
 * static running flag. onCreate sets the flag and registers the receiver. On Android O and later,
 * or when notifications are on, it also enters the foreground with the battery notification.
 * onDestroy clears the flag and unregisters the receiver. onStartCommand shows or hides the
 * foreground notification by action and returns START_STICKY.
 */
package com.bralarix.fastcharging.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.NotificationHelper;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.receiver.ReceiverStatusBattery;

public class AppService extends Service {
    /**
     * Non-null from onCreate until onDestroy; isRunning reads only this.
     */
    public static Object runningToken = null;
    ReceiverStatusBattery batteryReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return runningToken != null;
    }

    @Override
    public void onCreate() {
        CommonUtils.logDebug("onCreate");
        super.onCreate();
        runningToken = new Object();
        this.batteryReceiver = new ReceiverStatusBattery();
        this.batteryReceiver.register(this);
        // On O and later a service started with startForegroundService must call startForeground,
        // so this runs even with notifications off. onStartCommand then removes the notification
        // again.
        if (AppSettings.isNotificationEnabled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CommonUtils.logDebug("onCreate :: start foreground service");
            startForeground(NotificationHelper.BATTERY_NOTIFICATION_ID, NotificationHelper.getInstance(this).getNotification());
        }
    }

    @Override
    public void onDestroy() {
        CommonUtils.logDebug("onDestroy");
        runningToken = null;
        if (this.batteryReceiver != null) {
            this.batteryReceiver.unregister(getApplicationContext());
            this.batteryReceiver = null;
        }
        // Below O, destroying the service starts it again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, AppService.class));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.logDebug("onStartCommand");
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.batterysaver.powermanager.ACTION_STOP_FOREGROUND_NOTIFICATION")) {
                stopForeground(true);
            } else if (intent.getAction().equals("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION")) {
                startForeground(NotificationHelper.BATTERY_NOTIFICATION_ID, NotificationHelper.getInstance(this).getNotification());
            }
        }
        // This comes after the action handling, so on O and later with notifications off, every
        // start request ends outside the foreground, even a request to start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppSettings.isNotificationEnabled()) {
            stopForeground(true);
        }
        super.onStartCommand(intent, flags, startId);
        // After a restart the intent may be null, which is why the action is checked for null
        // above.
        return START_STICKY;
    }
}
