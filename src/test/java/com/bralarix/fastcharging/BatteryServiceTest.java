/*
 * Drives the background service through Robolectric, feeding it battery readings with sendBattery
 * and reading back what it posts: the ongoing notification with id 2, which is also its foreground
 * notification, and the full-charge notification with id 3, which depends on the sound setting.
 * Other tests toggle the notification switch on the settings screen and hand the service the
 * intent that screen started. They also send a boot broadcast, open the battery details screen
 * before and after a reading exists, and check the estimator's arithmetic against recorded levels.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.locale.prefs.BatteryTimeEstimator;
import com.bralarix.fastcharging.locale.prefs.BatteryTimeRecorder;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.view.activity.BatteryInfoActivity;
import com.bralarix.fastcharging.view.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The service's notifications, its start on boot, the settings switch that
 * shows and hides the ongoing notification, the battery details screen and the time estimates.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest extends AppHost {

    /**
     * Shadow of the application's notification manager, so each test can look up posted
     * notifications by id and see when they are removed.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void serviceShowsTheBatteryAndFullChargeNotifications() {
        startMain();
        ServiceController<AppService> service = runStartedService();
        // At 57% charging the text reads 1h4m: 43 points left at the 1.5 minutes per point implied
        // by the estimator's default gives 64.5 minutes, shown as 64.
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        Notification ongoing = notifications().getNotification(2);
        assertEquals("57% · Charging", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("31.2 °C · Charging time left: 1h4m", ongoing.extras.getString(Notification.EXTRA_TEXT));
        // The foreground id equals the ongoing notification's id, so the service runs in the
        // foreground on that notification rather than on a separate one.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());

        // With sound off, a full battery posts nothing under id 3. Only the second full reading,
        // sent after sound is turned back on, makes it appear, so the order of the two sends
        // matters.
        AppSettings.setSoundEnabled(false);
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertNull(notifications().getNotification(3));
        AppSettings.setSoundEnabled(true);
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Battery full", notifications().getNotification(3).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationSwitchStopsAndStartsTheOngoingNotification() {
        startMain();
        ServiceController<AppService> service = runStartedService();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View notificationSwitch = settings.findViewById(R.id.swEnableNotification);

        // The first touch turns notifications off, so they start out enabled.
        touch(notificationSwitch);
        assertFalse(AppSettings.isNotificationEnabled());
        // The settings screen does not reach the service directly; it starts it with an intent.
        // That intent is delivered here by hand so the service leaves the foreground state and
        // removes notification 2.
        service.withIntent(shadowOf(settings).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(notifications().getNotification(2));

        touch(notificationSwitch);
        assertTrue(AppSettings.isNotificationEnabled());
        // Turning the switch back on sends a distinct start action, and it must be handled before
        // the foreground notification returns.
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals("com.batterysaver.powermanager.ACTION_START_FOREGROUND_NOTIFICATION", start.getAction());
        service.withIntent(start).startCommand(0, 3);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertNotNull(notifications().getNotification(2));
    }

    @Test
    public void bootStartsTheService() {
        // The boot broadcast is expected to start the service; runStartedService then brings it up
        // so isRunning can be checked.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedService();
        assertTrue(AppService.isRunning());
    }

    @Test
    public void chargeTileOpensTheBatteryDetails() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_do_charge).performClick();
        BatteryInfoActivity details = startNext(main, BatteryInfoActivity.class);
        // Before any reading has reached the service, the details screen shows a placeholder
        // instead of numbers.
        assertEquals("The battery state is not known yet", text(details.getWindow().getDecorView(), R.id.battery_info_level));

        runStartedService();
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        main.findViewById(R.id.btn_do_charge).performClick();
        View root = startNext(main, BatteryInfoActivity.class).getWindow().getDecorView();
        assertEquals("Level: 57%", text(root, R.id.battery_info_level));
        assertEquals("Status: Charging\nHealth: Good\nCharger: AC\nCharging time left: 1h4m",
                text(root, R.id.battery_info_state));
        assertEquals("31.2 °C", text(root, R.id.battery_info_one_value));
    }

    @Test
    public void estimatesFollowTheRatesSeenAndIgnoreJumps() {
        Context context = app();
        // With nothing recorded, the estimator falls back to fixed rates: 60 points to full in 90
        // minutes and 40 points to empty in 400, so 1.5 and 10 minutes per point.
        assertEquals(90, BatteryTimeEstimator.estimateChargingTime(context, 40));
        assertEquals(400, BatteryTimeEstimator.estimateRemainingTime(context, 40));

        // One point up in 120 seconds is 2 minutes per point, so at 51% the 49 points left take 98
        // minutes.
        BatteryTimeRecorder.recordBatteryTime(context, 50);
        idleFor(120_000);
        BatteryTimeRecorder.recordBatteryTime(context, 51);
        assertEquals(98, BatteryTimeEstimator.estimateChargingTime(context, 51));
        idleFor(300_000);
        // One point down in 300 seconds is 5 minutes per point, so 50 points at 50% last 250
        // minutes.
        BatteryTimeRecorder.recordBatteryTime(context, 50);
        assertEquals(250, BatteryTimeEstimator.estimateRemainingTime(context, 50));

        // A ten-point drop in an hour is treated as a jump and leaves the 5-minute discharge rate
        // untouched. A single point gained in the next hour does replace the charge rate: 59
        // points at 60 minutes each is 3540.
        idleFor(3_600_000);
        BatteryTimeRecorder.recordBatteryTime(context, 40);
        idleFor(3_600_000);
        BatteryTimeRecorder.recordBatteryTime(context, 41);
        assertEquals(250, BatteryTimeEstimator.estimateRemainingTime(context, 50));
        assertEquals(3540, BatteryTimeEstimator.estimateChargingTime(context, 41));
    }
}
