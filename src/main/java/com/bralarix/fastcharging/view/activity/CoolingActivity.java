/*
 * On creation, shows the battery temperature from the last battery broadcast, then stops the
 * background processes of installed non-system apps. stopBackgroundApps builds an ignore set from
 * IgnoredAppStore and walks the running processes. It skips this app, ignored packages, system
 * apps and names with no matching package, and asks ActivityManager to stop the rest. initData
 * displays the count it returns.
 */
package com.bralarix.fastcharging.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.widget.TextView;

import com.bralarix.fastcharging.ignore.IgnoredApp;
import com.bralarix.fastcharging.ignore.IgnoredAppStore;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

import java.util.HashSet;
import java.util.Set;

/**
 * CPU cooler: shows the battery temperature and stops the running user apps that are not on the
 * ignore list.
 */
public class CoolingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_cooling;
    }

    @Override
    public int getTitleId() {
        return R.string.cpu_cooler;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // A null receiver returns the current sticky battery intent without registering anything.
        // If no battery broadcast exists yet the result is null, and 0 is formatted instead.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The extra is in tenths of a degree Celsius, as with 312 for 31.2 °C. The first two
        // returned strings fill the format's two placeholders.
        String[] temperature = CommonUtils.formatTemperature(
                battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        ((TextView) findViewById(R.id.cooling_temperature)).setText(
                getString(R.string.cooling_temperature, temperature[0], temperature[1]));
        ((TextView) findViewById(R.id.cooling_result)).setText(
                getString(R.string.cooling_result, stopBackgroundApps()));
    }

    /**
     * Returns how many apps were stopped.
     */
    private int stopBackgroundApps() {
        // Keeping only package names makes the check for each process a set lookup.
        Set<String> ignored = new HashSet<>();
        for (IgnoredApp app : new IgnoredAppStore(this).loadIgnoredApps()) {
            ignored.add(app.getPackageName());
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = getPackageManager();
        int stopped = 0;
        // Each process name is tried as a package name, so a name with a colon suffix finds no
        // package and is skipped by the catch below.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            String name = process.processName;
            // Skipping this app's own package keeps the activity from stopping itself.
            if (name.equals(getPackageName()) || ignored.contains(name)) {
                continue;
            }
            try {
                if (!CommonUtils.isSystemApp(packageManager.getApplicationInfo(name, 0))) {
                    // The counter grows for each request, so the number shown is how many apps
                    // were asked to stop.
                    activityManager.killBackgroundProcesses(name);
                    stopped++;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A process that is not an app's package is left alone.
            }
        }
        return stopped;
    }
}
