/*
 * Hosts the home screen, makes sure the background service runs, and rebuilds itself when the
 * language changes. onCreate adds HomeFragment, starts AppService if it is not already running,
 * and registers a local receiver that onDestroy unregisters. The back key offers a rating dialog
 * until the five-star flag is stored, and only after that an exit confirmation.
 */
package com.bralarix.fastcharging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.bralarix.fastcharging.dialog.ConfirmDialog;
import com.bralarix.fastcharging.dialog.LanguageDialog;
import com.bralarix.fastcharging.dialog.ReviewDialog;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.service.AppService;
import com.bralarix.fastcharging.view.fragment.HomeFragment;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * Launcher screen: shows HomeFragment, starts AppService and reloads after a language change.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Listens for the language-reload action; only broadcasts sent through LocalBroadcastManager
     * reach it.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recreating runs onCreate again with a saved state, so strings load in the new
            // language while the fragment is restored rather than added a second time.
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the fragment manager restores HomeFragment itself; replacing it here as
        // well would build a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment()).commit();
        }
        // Checked on every onCreate, recreations included, so the service is started only when it
        // is not already running.
        if (!AppService.isRunning()) {
            Intent serviceIntent = new Intent(this, AppService.class);
            // Same version split as SettingActivity.toggleForegroundService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(serviceIntent);
            } else {
                // From Android O on, a plain background start can be refused, so it is started as
                // a foreground service, which must then call startForeground within a short time.
                startForegroundService(serviceIntent);
            }
        }
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(reloadReceiver, new IntentFilter(LanguageDialog.reloadAction));
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; without it the manager would keep a reference
        // to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    /**
     * Asks for a rating until the user has given five stars, then asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (!AppSettings.isReviewedFiveStars()) {
            ReviewDialog reviewDialog = new ReviewDialog(this);
            // Marks this showing as coming from the back key.
            reviewDialog.exitMode = ReviewDialog.ExitMode.MODE_BACK;
            reviewDialog.show();
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(getString(R.string.exit_message));
        confirmDialog.setLeftText(getString(R.string.cancel));
        confirmDialog.setRightText(getString(R.string.exit));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // Cancel leaves the activity open; only this button closes it.
                finish();
            }
        });
        confirmDialog.show();
    }
}
