/*
 * Listens for battery, power and boot broadcasts and turns them into app actions. register()
 * stores the application context and subscribes this instance with a filter. For each
 * battery-changed broadcast, onReceive fills the shared BatteryInfo, derives an hours and minutes
 * estimate, rebroadcasts the snapshot under the app's own action and updates the notifications. A
 * need-update request resends the stored snapshot without reading new values. Plugging in can open
 * the optimize screen and plays a sound; unplugging plays the sound and clears the fast-charge
 * flags; boot starts AppService.
 */
package com.bralarix.fastcharging.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.NotificationHelper;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.locale.prefs.BatteryTimeEstimator;
import com.bralarix.fastcharging.locale.prefs.BatteryTimeRecorder;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.ui.data.BatteryInfo;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class ReceiverStatusBattery extends BroadcastReceiver {
    /**
     * Snapshot shared across broadcasts. Battery-changed overwrites it, while need-update and
     * power-connected read what the last battery-changed left in it.
     */
    BatteryInfo batteryInfo = new BatteryInfo();
    private long connectedTimeMillis;
    /**
     * Set by register(). Most branches below use it, so broadcasts handled before register() runs
     * see null here.
     */
    Context appContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isCharging;
        String action = intent.getAction();
        if (action.equals("android.intent.action.BATTERY_CHANGED")) {
            // Missing extras fall back to these defaults: level 0, -1 for scale, temperature,
            // voltage and status, and good health.
            this.batteryInfo.level = intent.getIntExtra("level", 0);
            this.batteryInfo.scale = intent.getIntExtra("scale", -1);
            this.batteryInfo.temperature = intent.getIntExtra("temperature", -1);
            this.batteryInfo.voltage = intent.getIntExtra("voltage", -1);
            this.batteryInfo.technology = intent.getStringExtra("technology");
            this.batteryInfo.health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);
            this.batteryInfo.status = intent.getIntExtra("status", -1);
            // The full-charge notice depends on the sound setting, not the notification setting,
            // and is skipped until register() has set appContext.
            if (this.batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL && AppSettings.isSoundEnabled() && this.appContext != null) {
                NotificationHelper.getInstance(this.appContext).showFullChargeNotification();
            }
            // Both charging and full count as charging, so a full battery still on the charger
            // stays in the charging branch.
            if (this.batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || this.batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            } else {
                isCharging = false;
            }
            if (isCharging) {
                this.batteryInfo.plugged = intent.getIntExtra("plugged", -1);
                // Every charging source (AC, USB, wireless) takes the charging estimate.
                int time = BatteryTimeEstimator.estimateChargingTime(this.appContext, this.batteryInfo.level);
                // The estimate is in minutes: 135 gives 2 h 15 min. Hours are capped at 20 while
                // minutes still take time % 60, so 1500 minutes shows as 20 h 0 min.
                this.batteryInfo.hourLeft = time / 60;
                if (this.batteryInfo.hourLeft > 20) {
                    this.batteryInfo.hourLeft = 20;
                }
                this.batteryInfo.minLeft = time % 60;
            } else {
                // Off the charger, the estimate is of remaining run time, with the same split and
                // cap.
                int time = BatteryTimeEstimator.estimateRemainingTime(this.appContext, this.batteryInfo.level);
                this.batteryInfo.hourLeft = time / 60;
                if (this.batteryInfo.hourLeft > 20) {
                    this.batteryInfo.hourLeft = 20;
                }
                this.batteryInfo.minLeft = time % 60;
            }
            // The received intent is reused. Its system extras stay in place, the snapshot is
            // added under battery_info_key, and the whole intent is sent again under the app
            // action.
            intent.setAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
            intent.putExtra("battery_info_key", this.batteryInfo);
            this.appContext.sendBroadcast(intent);
            if (AppSettings.isNotificationEnabled()) {
                NotificationHelper.getInstance(this.appContext).showBatteryNotification(this.batteryInfo.level, this.batteryInfo.temperature, this.batteryInfo.hourLeft, this.batteryInfo.minLeft, isCharging);
            }
        } else if (action.equals("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE")) {
            // Answers a refresh request with the stored snapshot, so listeners get values from the
            // last battery-changed broadcast.
            intent.setAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
            intent.putExtra("battery_info_key", this.batteryInfo);
            this.appContext.sendBroadcast(intent);
        } else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
            this.connectedTimeMillis = System.currentTimeMillis();
            // The level test uses the stored snapshot, so a battery last seen at 100 skips the
            // optimize screen and the update broadcast.
            if (AppSettings.isAutoFastChargeEnabled() && this.batteryInfo.level != 100) {
                Log.d("appdebug", "ReceiverStatusBattery :: send action update");
                CommonUtils.sendBroadcast(this.appContext, "action_update_when_do_fast_charge_from_service");
                Intent optimizeIntent = new Intent(this.appContext, NewOptimizeActivity.class);
                // Required to start an activity from a non-activity context.
                optimizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                optimizeIntent.putExtra("isCharging", true);
                optimizeIntent.putExtra("isEnableFastChargeFromService", true);
                try {
                    this.appContext.startActivity(optimizeIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (this.appContext != null) {
                playRaw(this.appContext, R.raw.charging);
            }
        } else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
            if (this.appContext != null) {
                playRaw(this.appContext, R.raw.charging);
            }
            // Unplugging clears both the in-memory active flag and the saved fast-charge setting.
            CommonUtils.active = false;
            AppSettings.setFastChargeEnabled(false);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Intent serviceIntent = new Intent(context, AppService.class);
            // From Android O on, the service must be started as a foreground service; AppService
            // calls startForeground in onCreate on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(serviceIntent);
            } else {
                context.startForegroundService(serviceIntent);
            }
        }
        // Runs for every action, including screen and low-battery broadcasts that match no branch.
        // It uses the context passed in, not appContext.
        BatteryTimeRecorder.recordBatteryTime(context, this.batteryInfo.level);
    }

    /**
     * Must run before broadcasts arrive, since the handlers use appContext. BATTERY_CHANGED is a
     * sticky broadcast, so registering delivers the current battery state at once and fills the
     * snapshot.
     */
    public final void register(Context context) {
        this.appContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.BATTERY_LOW");
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        this.appContext.registerReceiver(this, intentFilter);
    }

    /**
     * AppService passes the application context here, the same context register() registered on.
     */
    public final void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Plays a raw sound resource once, and the completion listener releases the player after
     * playback. Any exception while creating or starting playback is caught and only printed.
     */
    public void playRaw(Context context, int resId) {
        try {
            MediaPlayer player = MediaPlayer.create(context, resId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
