package com.bralarix.fastcharging.view.activity;

import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.bralarix.fastcharging.ui.MyBatteryInfoDetails;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * Details of the BatteryInfo extra "batteryInfo"; without one (no battery broadcast yet) it says
 * that the state is not known yet.
 */
public class BatteryInfoActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_info;
    }

    @Override
    public int getTitleId() {
        return R.string.battery_details;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        BatteryInfo batteryInfo = getIntent().getParcelableExtra("batteryInfo");
        TextView levelText = (TextView) findViewById(R.id.battery_info_level);
        MyBatteryInfoDetails details = (MyBatteryInfoDetails) findViewById(R.id.battery_info_details);
        if (batteryInfo == null) {
            levelText.setText(R.string.battery_info_unknown);
            details.setVisibility(View.GONE);
            return;
        }
        boolean charging = batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;
        levelText.setText(getString(R.string.battery_info_level, batteryInfo.level));
        // The receiver sets plugged only while charging, so it is shown only then.
        ((TextView) findViewById(R.id.battery_info_state)).setText(getString(R.string.battery_info_state,
                item(R.array.battery_status, batteryInfo.status),
                item(R.array.battery_health, batteryInfo.health),
                item(R.array.battery_plugged, charging ? batteryInfo.plugged : 0),
                getString(charging ? R.string.battery_info_value_charging_timer_left : R.string.battery_info_value_timer_left),
                batteryInfo.hourLeft, batteryInfo.minLeft));
        details.updateInfo(batteryInfo);
    }

    /**
     * The array's entry for a BatteryManager constant; the first entry for an unknown one.
     */
    private String item(int arrayId, int index) {
        String[] items = getResources().getStringArray(arrayId);
        return index >= 0 && index < items.length ? items[index] : items[0];
    }
}
