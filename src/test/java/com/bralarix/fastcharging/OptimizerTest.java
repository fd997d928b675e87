/*
 * Covers the optimizer's effect on the system. The ignore list screen, reached from settings,
 * marks one installed app so the optimizer skips it, and the recorder shadow collects every
 * package the optimizer asks the activity manager to kill. While charging, the optimizer applies
 * the boost settings set beforehand in AppSettings and then turns fast charge on, which the home
 * button follows. A power-connected broadcast starts the optimizer only when auto fast charge is
 * on, and a power-disconnected broadcast clears the fast charge state.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.view.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The optimizer leaves the ignore list's apps alone and, while charging,
 * applies the boost settings and turns fast charge on; plugging in starts it when the setting is
 * on; unplugging clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptimizerTest.KillRecorder.class)
public class OptimizerTest extends AppHost {

    /** Robolectric keeps only the last package asked to be killed; this keeps them all. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static so that the shadow instance Robolectric creates and the test share one list; the
         * list survives between tests.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    @Test
    public void optimizerSkipsIgnoredAppsAndBoostsWhileCharging() throws Exception {
        // Cleared first because the static list would otherwise keep kills from an earlier test.
        KillRecorder.killed.clear();
        for (String app : new String[]{"com.example.a", "com.example.b", "com.example.c"}) {
            installUserApp(app);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_ignore_list).performClick();
        IgnoredListActivity ignoreList = startNext(settings, IgnoredListActivity.class);
        ListView apps = (ListView) ignoreList.findViewById(R.id.lv_ignored_apps);
        assertEquals(3, apps.getAdapter().getCount());
        // Row 1 is the second of the three installed apps; checking it adds that app to the ignore
        // list the optimizer uses later.
        View row = apps.getAdapter().getView(1, null, apps);
        assertEquals("com.example.b", text(row, R.id.item_ignored_app_name));
        row.findViewById(R.id.item_ignored_app_check).performClick();
        // The tip dialog must close from its own close button, and this is checked before the
        // optimizer runs so no dialog is left showing.
        ignoreList.findViewById(R.id.img_tip_ignore_app).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.img_close_dialog).performClick();
        assertFalse(tip.isShowing());

        // All three boost settings are on, and sync and Bluetooth start enabled, so each change
        // below is visible.
        AppSettings.setAutoSyncDisabled(true);
        AppSettings.setTurnOffBluetooth(true);
        AppSettings.setReduceBrightness(true);
        ContentResolver.setMasterSyncAutomatically(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        MainActivity main = startMain();
        runStartedService();
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        main.findViewById(R.id.home_btn_optimize).performClick();
        NewOptimizeActivity optimizer = startNext(main, NewOptimizeActivity.class);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Reduced brightness shows on the optimizer's window as 60 of 255.
        assertEquals(60 / 255f, optimizer.getWindow().getAttributes().screenBrightness, 0.001f);

        View boosted = optimizer.findViewById(R.id.tv_boosting_boosted_battery);
        // The boost plays out over time: the test sleeps and drains the looper, up to 100 times at
        // 100 ms each, until the result text shows, then advances the clock one more second for
        // the last steps.
        for (int i = 0; i < 100 && boosted.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        idleFor(1000);
        assertEquals("Fast charge is on", ((TextView) boosted).getText().toString());
        assertEquals(View.VISIBLE, optimizer.findViewById(R.id.btOptimizeDone).getVisibility());
        // The ignored app b is skipped, and a and c are killed in the order they were installed.
        assertEquals(List.of("com.example.a", "com.example.c"), KillRecorder.killed);
        int icons = 0;
        for (int id : new int[]{R.id.charge_boost_container_1, R.id.charge_boost_container_2,
                R.id.charge_boost_container_3, R.id.charge_boost_container_4}) {
            icons += ((ViewGroup) optimizer.findViewById(id)).getChildCount();
        }
        // The icons drawn into the four containers are counted together and total three.
        assertEquals(3, icons);
        assertTrue(CommonUtils.active);
        assertTrue(AppSettings.isFastChargeEnabled());

        // A new reading refreshes the home screen, which now offers to stop fast charge; clicking
        // it clears the active flag.
        sendBattery(58, BatteryManager.BATTERY_STATUS_CHARGING);
        View root = main.getWindow().getDecorView();
        assertEquals("Stop fast charge", text(root, R.id.home_btn_optimize));
        root.findViewById(R.id.home_btn_optimize).performClick();
        assertEquals("Fast charge", text(root, R.id.home_btn_optimize));
        assertFalse(CommonUtils.active);
    }

    @Test
    public void notChargingTheOptimizerChangesNoSetting() {
        AppSettings.setAutoSyncDisabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        Robolectric.buildActivity(NewOptimizeActivity.class,
                new Intent(app(), NewOptimizeActivity.class).putExtra("isCharging", false)).setup();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void plugInStartsTheOptimizerAndUnplugClearsFastCharge() {
        MainActivity main = startMain();
        runStartedService();
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // With auto fast charge off, plugging in starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        AppSettings.setAutoFastChargeEnabled(true);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent optimize = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewOptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // The optimizer is started with the charging flag set, and the home screen shows the fast
        // charge icon.
        assertTrue(optimize.getBooleanExtra("isCharging", false));
        View icon = main.findViewById(R.id.home_ic_fast_charge_state);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Both fast charge flags are set directly, so the unplug broadcast alone can be seen
        // clearing them and hiding the icon.
        CommonUtils.active = true;
        AppSettings.setFastChargeEnabled(true);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertFalse(CommonUtils.active);
        assertFalse(AppSettings.isFastChargeEnabled());
        assertEquals(View.GONE, icon.getVisibility());
    }
}
