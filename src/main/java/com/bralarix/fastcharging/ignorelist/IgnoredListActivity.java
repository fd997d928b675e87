/*
 * Lists every installed app that is neither a system app nor this app, each with a check box
 * showing whether it is on the ignore list. initData loads the stored list into an in-memory set,
 * then builds the rows. Each check change updates the set and the database together. The set
 * answers row drawing, so scrolling never reads the database, while the store is the copy that
 * outlasts the screen.
 */
package com.bralarix.fastcharging.ignorelist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarix.fastcharging.dialog.TipIgnoreAppDialog;
import com.bralarix.fastcharging.ignore.IgnoredApp;
import com.bralarix.fastcharging.ignore.IgnoredAppStore;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The installed user apps, each with a check: a checked app is on the ignore list.
 */
public class IgnoredListActivity extends BaseActivity {
    private IgnoredAppStore store;
    /**
     * Mirror of the stored list; every change goes both to it and to store, so the two stay equal
     * while the screen is open.
     */
    private final Set<String> ignoredPackages = new HashSet<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignored_list;
    }

    @Override
    public int getTitleId() {
        return R.string.ignore_list;
    }

    @Override
    public void initViews() {
        findViewById(R.id.img_tip_ignore_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip dialog opens with the app's dialog theme.
                new TipIgnoreAppDialog(IgnoredListActivity.this, R.style.Theme_Dialog).show();
            }
        });
    }

    @Override
    public void initData() {
        // Must exist before the adapter is built, because the check listeners write through it.
        store = new IgnoredAppStore(this);
        for (IgnoredApp app : store.loadIgnoredApps()) {
            ignoredPackages.add(app.getPackageName());
        }
        final PackageManager packageManager = getPackageManager();
        ArrayList<ApplicationInfo> userApps = new ArrayList<>();
        // Flags 0 asks for the basic ApplicationInfo of every installed package.
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // An app carrying FLAG_SYSTEM is left out, updated system apps included, and so is
            // this app itself.
            if (!CommonUtils.isSystemApp(info) && !info.packageName.equals(getPackageName())) {
                userApps.add(info);
            }
        }
        ListView listView = (ListView) findViewById(R.id.lv_ignored_apps);
        listView.setAdapter(new ArrayAdapter<ApplicationInfo>(this, R.layout.item_ignored_app, userApps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row scrolled out of view is reused for another app, so every field below is
                // set again.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_ignored_app, parent, false);
                final ApplicationInfo info = getItem(position);
                ((ImageView) row.findViewById(R.id.item_ignored_app_icon)).setImageDrawable(info.loadIcon(packageManager));
                ((TextView) row.findViewById(R.id.item_ignored_app_name)).setText(info.loadLabel(packageManager));
                // On a reused row the old listener belongs to the app shown there before; clearing
                // it keeps setChecked from adding or removing that other app.
                CheckBox check = (CheckBox) row.findViewById(R.id.item_ignored_app_check);
                // The listener is set after the state, so showing a row stores nothing.
                check.setOnCheckedChangeListener(null);
                check.setChecked(ignoredPackages.contains(info.packageName));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Example: ticking an app adds its name to the set and a row to the table,
                        // and unticking removes both. Ticking the same app twice still leaves one
                        // row.
                        if (isChecked) {
                            ignoredPackages.add(info.packageName);
                            store.addIgnoredApp(info.packageName);
                        } else {
                            ignoredPackages.remove(info.packageName);
                            store.removeIgnoredApp(info.packageName);
                        }
                    }
                });
                return row;
            }
        });
    }
}
