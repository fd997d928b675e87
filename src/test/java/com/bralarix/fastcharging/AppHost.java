package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.service.AppService;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * What the device and the system do for the app under Robolectric: a new process for each test,
 * start what the app asked to start, and send the battery broadcasts.
 */
abstract class AppHost {

    /** Robolectric keeps static fields from test to test; a new process would not. */
    @Before
    public void newProcess() {
        AppService.runningToken = null;
        CommonUtils.active = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the service the app last asked to start, as the system would. */
    static ServiceController<AppService> runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    /** A battery broadcast: 31.2 °C, 4123 mV, Li-ion, on AC while charging or full. */
    static void sendBattery(int level, int status) {
        boolean plugged = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app().sendStickyBroadcast(battery);
        idle();
        // Robolectric hands receivers the kept sticky intent itself, which ReceiverStatusBattery
        // renames to resend it; a device hands each receiver a copy and keeps its own.
        battery.setAction(Intent.ACTION_BATTERY_CHANGED);
    }

    static void installUserApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * A tap on a MySwitchView, then the frames of its animation, after which it takes touches
     * again. Robolectric draws no frames itself, so they are drawn here.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 65, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 12; frame++) {
            view.draw(canvas);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the activity that `from` last asked for, checking that it is of the given class. */
    static <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
