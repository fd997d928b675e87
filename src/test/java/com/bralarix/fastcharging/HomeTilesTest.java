/*
 * Exercises the home screen tiles that hand off to other screens or apps. Each tile is clicked on
 * MainActivity, and the started intent is either opened with startNext or inspected directly. The
 * cooler reads the last battery reading and stops running user apps, and junk clean asks for
 * storage access before scanning files in external storage. Share and feedback go through a
 * chooser, and the privacy policy opens only when a network is active.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.PolicyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The cooler and junk clean tiles, share, feedback and the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest extends AppHost {

    @Test
    public void coolerShowsTheTemperatureAndStopsRunningUserApps() {
        // Both example packages are installed as user apps and reported as running.
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String app : new String[]{"com.example.a", "com.example.b"}) {
            installUserApp(app);
            running.add(new ActivityManager.RunningAppProcessInfo(app, 1, null));
        }
        // The app's own process is listed as well, yet only two apps are reported as stopped, so
        // the cooler leaves itself out.
        running.add(new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 2, null));
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
        // The reading is sent before the home screen starts and without a service started in this
        // test, and the cooler still shows its temperature.
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        MainActivity main = startMain();
        main.findViewById(R.id.btn_cpu_cooler).performClick();
        View cooler = startNext(main, CoolingActivity.class).getWindow().getDecorView();
        assertEquals("Battery temperature: 31.2 °C", text(cooler, R.id.cooling_temperature));
        assertEquals("Apps stopped: 2", text(cooler, R.id.cooling_result));
    }

    /**
     * Writes a file of the given size, filled with zero bytes, at the root of external storage,
     * where the junk scan finds it.
     */
    private static File write(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void junkCleanAsksForStorageThenFindsAndDeletesJunk() throws Exception {
        File tmp = write("a.tmp", 1000);
        File log = write("b.log", 2000);
        // Only the .tmp and .log files count as junk; the .txt file must survive the clean.
        File keep = write("keep.txt", 500);
        MainActivity main = startMain();
        main.findViewById(R.id.btn_junk_clean).performClick();
        // Without the permission, the first click only requests it and opens nothing else.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_junk_clean).performClick();
        JunkCleanActivity junk = startNext(main, JunkCleanActivity.class);
        View clean = junk.findViewById(R.id.bt_junk_clean);
        // The scan finishes later than the click, so the test sleeps and drains the main looper,
        // up to 100 times at 50 ms each, until the clean button is enabled.
        for (int i = 0; i < 100 && !clean.isEnabled(); i++) {
            Thread.sleep(50);
            idle();
        }
        View root = junk.getWindow().getDecorView();
        // The total is 1000 plus 2000 bytes; the 500-byte text file is not counted.
        assertEquals(Formatter.formatShortFileSize(junk, 3000), text(root, R.id.total_size));
        assertEquals(3, ((ListView) junk.findViewById(R.id.lv_junk_files)).getAdapter().getCount());

        clean.performClick();
        assertFalse(tmp.exists());
        assertFalse(log.exists());
        assertTrue(keep.exists());
        // After cleaning, the same total is reported as freed.
        assertEquals(Formatter.formatShortFileSize(junk, 3000) + " freed", text(root, R.id.total_size));
    }

    @Test
    public void shareFeedbackAndPolicyItems() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_item_share).performClick();
        // Share starts a chooser whose wrapped intent is the ACTION_SEND one.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // A mail app that accepts mailto is registered so the feedback item has something to
        // resolve. The address is then read from the wrapped intent's data.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        main.findViewById(R.id.home_item_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        main.findViewById(R.id.home_item_policy).performClick();
        PolicyView policy = startNext(main, PolicyView.class);
        WebView page = (WebView) policy.findViewById(R.id.policy_web_view);
        assertEquals(policy.getString(R.string.policy_url), shadowOf(page).getLastLoadedUrl());

        // With no active network, the policy item shows a toast and starts nothing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.home_item_policy).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
