/*
 * A home screen fragment that shows battery level, time left and details, updated from battery
 * broadcasts. initViews restores the shared static flag CommonUtils.active, which marks fast
 * charging as running, and registers the receiver. onDestroyView unregisters the receiver and
 * saves the flag again. onResume broadcasts a request for fresh battery data, and the receiver
 * stores the BatteryInfo it gets back and refreshes the wave view, the details view and the
 * optimize button text. The optimize button reads the same flag and stored BatteryInfo to either
 * stop fast charging or open the optimize screen, while the other buttons and menu rows open
 * activities or dialogs.
 */
package com.bralarix.fastcharging.view.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralarix.fastcharging.BatterySaverApplication;
import com.bralarix.fastcharging.MainActivity;
import com.bralarix.fastcharging.dialog.ReviewDialog;
import com.bralarix.fastcharging.dialog.ShortcutSettingsDialog;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.optimize.NewOptimizeActivity;
import com.bralarix.fastcharging.ui.MyBatteryInfoDetails;
import com.bralarix.fastcharging.ui.WaveLoadingView;
import com.bralarix.fastcharging.ui.data.BatteryInfo;
import com.bralarix.fastcharging.view.activity.BatteryInfoActivity;
import com.bralarix.fastcharging.view.activity.CoolingActivity;
import com.bralarix.fastcharging.view.activity.PolicyView;
import com.bralarix.fastcharging.view.activity.SettingActivity;
import com.bralarix.fastcharging.view.base.BaseFragment;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class HomeFragment extends BaseFragment {

    private MyBatteryInfoDetails batteryDetails;
    private WaveLoadingView waveView;
    private RelativeLayout coolingButton;
    private RelativeLayout junkCleanButton;
    private RelativeLayout chargeButton;
    private RelativeLayout fastSettingButton;
    private Button optimizeButton;
    /**
     * Last BatteryInfo received by the receiver. It stays null until the first broadcast arrives,
     * and it is read by the optimize and charge buttons.
     */
    private BatteryInfo batteryInfo;
    private LinearLayout settingsItem;
    private LinearLayout rateItem;
    private LinearLayout shareItem;
    private LinearLayout feedbackItem;
    private LinearLayout policyItem;
    private ImageView chargeStateIcon;

    @Override
    public int getLayoutId() {
        return R.layout.view_battery_saver_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {

        chargeStateIcon = (ImageView) rootView.findViewById(R.id.home_ic_fast_charge_state);
        batteryDetails = (MyBatteryInfoDetails) rootView.findViewById(R.id.home_my_battery_info);
        optimizeButton = (Button) rootView.findViewById(R.id.home_btn_optimize);
        // CommonUtils.active is loaded from AppSettings in initViews and written back in onDestroyView. This
        // restores the icon animation for a fast charge left on.
        if (CommonUtils.active) {
            startChargeAnimation();
        }

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is true only with data present, a charging or full status, and a level
                // other than 100. For example, status full at level 99 gives true, while charging
                // at level 100 gives false. A null batteryInfo gives false, so the tap falls
                // through to the optimize branch.
                boolean isBatteryCharging = (batteryInfo != null
                        && (batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                        || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL)) && (batteryInfo.level != 100);
                // Stopping only clears the in-memory flag and the icon. The cleared flag reaches
                // AppSettings in onDestroyView, and this branch opens no screen.
                if (CommonUtils.active && isBatteryCharging) {
                    // Fast charge is running: stop it
                    optimizeButton.setText(BatterySaverApplication.getInstance().getString(R.string.home_button_fast_charge));
                    CommonUtils.active = false;
                    stopChargeAnimation();
                } else {
                    // The animation starts only when CommonUtils.isCharging reports charging, and
                    // the same check fills the isCharging extra for NewOptimizeActivity.
                    if (CommonUtils.isCharging(context)) {
                        startChargeAnimation();
                    }

                    Intent optimizeIntent = new Intent(context, NewOptimizeActivity.class);
                    optimizeIntent.putExtra("isCharging", CommonUtils.isCharging(context));
                    optimizeIntent.putExtra("isFromFastChargeActivity", true);
                    startActivity(optimizeIntent);
                }

            }
        });


        coolingButton = (RelativeLayout) rootView.findViewById(R.id.btn_cpu_cooler);
        coolingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent coolingIntent = new Intent(context, CoolingActivity.class);
                startActivity(coolingIntent);
            }
        });


        junkCleanButton = (RelativeLayout) rootView.findViewById(R.id.btn_junk_clean);
        junkCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startJunkClean();
            }
        });

        fastSettingButton = (RelativeLayout) rootView.findViewById(R.id.btn_fast_setting_switch);
        fastSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortcutSettingsDialog dialog = new ShortcutSettingsDialog(context);
                dialog.show();
            }
        });

        chargeButton = (RelativeLayout) rootView.findViewById(R.id.btn_do_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent doChargeIntent = new Intent(context, BatteryInfoActivity.class);
                // This extra is null if no battery broadcast has arrived yet.
                doChargeIntent.putExtra("batteryInfo", batteryInfo);
                startActivity(doChargeIntent);
            }
        });


        waveView = (WaveLoadingView) rootView.findViewById(R.id.home_battery_status);
        settingsItem = (LinearLayout) rootView.findViewById(R.id.home_item_settings);
        rateItem = (LinearLayout) rootView.findViewById(R.id.home_item_rate);
        shareItem = (LinearLayout) rootView.findViewById(R.id.home_item_share);
        feedbackItem = (LinearLayout) rootView.findViewById(R.id.home_item_feedback);
        policyItem = (LinearLayout) rootView.findViewById(R.id.home_item_policy);

        // One listener serves all five menu rows and chooses the action by the clicked view's id.
        // An id not listed in the switch does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.home_item_settings:
                        Intent settingsIntent = new Intent(context, SettingActivity.class);
                        startActivity(settingsIntent);
                        break;
                    case R.id.home_item_rate:
                        ReviewDialog reviewDialog = new ReviewDialog(context);
                        // The exit mode is set before show so the dialog opens in navigation-menu
                        // mode.
                        reviewDialog.exitMode = ReviewDialog.ExitMode.MODE_NAVIGATION_MENU;
                        reviewDialog.show();
                        break;
                    case R.id.home_item_share:
                        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any
                        // sharing app for the link.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, BatterySaverApplication.getInstance().getString(R.string.share_action)));
                        break;
                    case R.id.home_item_feedback:
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", "feedback@mail.example", null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, BatterySaverApplication.getInstance().getString(R.string.setting_email_subject));
                            // The chooser itself always starts, so a missing mail app is found here.
                            if (intent.resolveActivity(context.getPackageManager()) == null) {
                                throw new ActivityNotFoundException();
                            }
                            startActivity(Intent.createChooser(intent, BatterySaverApplication.getInstance().getString(R.string.setting_send_mail)));
                        } catch (ActivityNotFoundException ane) {
                            Toast.makeText(context, BatterySaverApplication.getInstance().getString(R.string.setting_no_mail_client_installed),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.home_item_policy:
                        // The policy screen opens only when a network is available, otherwise a
                        // toast explains why nothing opened.
                        if (CommonUtils.isNetworkAvailable(context)) {
                            Intent policyIntent = new Intent(context, PolicyView.class);
                            startActivity(policyIntent);
                        } else {
                            CommonUtils.showToast(context,
                                    BatterySaverApplication.getInstance().getString(R.string.no_network_available));
                        }
                        break;
                }
            }
        };

        settingsItem.setOnClickListener(listener);
        rateItem.setOnClickListener(listener);
        shareItem.setOnClickListener(listener);
        feedbackItem.setOnClickListener(listener);
        policyItem.setOnClickListener(listener);
    }

    @Override
    public void onPause() {
        // This only delegates to the superclass, and the receiver stays registered until
        // onDestroyView.
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This pairs with registerBatteryReceiver in initViews. Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        context.unregisterReceiver(batteryReceiver);

        // The current flag is saved, including a stop made with the optimize button, so the next
        // initViews restores it.
        AppSettings.setFastChargeEnabled(CommonUtils.active);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Ask the service to send the current battery state
        Intent updateBattery = new Intent();
        updateBattery.setAction("com.batterysaver.powermanager.ACTION_BATTERY_NEED_UPDATE");
        context.sendBroadcast(updateBattery);

    }

    @Override
    public void initViews() {

        // The flag is restored before the receiver is registered, so the first broadcast updates
        // the button against the saved state.
        CommonUtils.active =  AppSettings.isFastChargeEnabled();
        registerBatteryReceiver();

    }

    /**
     * The filter takes three actions: battery data from the service, power disconnect, and a fast
     * charge started by the service.
     */
    void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("action_update_when_do_fast_charge_from_service");
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * The receiver dispatches on the action string and ignores intents whose action is null.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null
                    && intent.getAction().equals("com.batterysaver.powermanager.ACTION_BATTERY_CHANGED_SEND")) {
                // If the extra is missing, a null BatteryInfo is stored and updateBatteryInfo then
                // throws. The catch logs that error, and any error from the view updates, instead
                // of crashing the receiver.
                try {
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    HomeFragment.this.batteryInfo = batteryInfo;
                    updateBatteryInfo(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction() != null
                    && intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                // Unplugging hides the icon but leaves CommonUtils.active unchanged.
                stopChargeAnimation();
            }  else if (intent.getAction() != null
                    && intent.getAction().equals("action_update_when_do_fast_charge_from_service")) {
                Log.d("charge_debug", "intent.getAction().equals(AppService.ACTION_UPDATE_WHEN_DO_FAST_CHARGE_FROM_SERVICE)");
                startChargeAnimation();
            }
        }
    };

    /**
     * Two flags come from the status. isChargingOn (charging or full) picks the wave titles, and
     * isBatteryCharging, which also needs a level other than 100, picks the button text. For
     * example, status full at level 100 of scale 100 gives titles "100%" and battery full, and the
     * button reads power consumption analysis.
     */
    private void updateBatteryInfo(BatteryInfo batteryInfo) {

        boolean isChargingOn = ( batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL);
        boolean isBatteryCharging = isChargingOn && (batteryInfo.level != 100);

        updateLevel(batteryInfo);

        if (batteryDetails != null) {
            batteryDetails.updateInfo(batteryInfo);
        }

        if (isChargingOn) {
            if (waveView != null)
                waveView.setCenterTitle(context.getResources().getString(R.string.battery_info_value_charging_timer_left));
        } else {
            if (waveView != null)
                waveView.setCenterTitle(context.getResources().getString(R.string.battery_info_value_timer_left));
        }

        if (waveView != null) {
            // The full state is judged against the battery's scale, not 100, and it overwrites the
            // level title and center title set just before.
            if (isChargingOn && batteryInfo.level == batteryInfo.scale) {
                waveView.setTopTitle("100%");
                waveView.setBottomTitle("");
                waveView.setCenterTitle(CommonUtils.getString(R.string.home_status_battery_full));
            } else {
                // Hours and minutes are joined with no padding, so 2 hours 5 minutes shows as
                // "2h5m".
                waveView.setBottomTitle(batteryInfo.hourLeft + "h" + batteryInfo.minLeft + "m");
            }
        }

        updateFastChargeButton(isBatteryCharging);
    }

    private void updateLevel(BatteryInfo batteryInfo) {
        // A missing context is replaced with the application instance before the wave view is
        // updated.
        if (context == null) {
            context = BatterySaverApplication.getInstance();
        }

        // waveView is used here without the null check that updateBatteryInfo applies.
        waveView.setProgressValue(batteryInfo.level);
        waveView.setTopTitle(batteryInfo.level + "%");

    }

    public boolean startJunkClean() {
        // The method returns true only when JunkCleanActivity was started. The click listener
        // ignores this result.
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Requires the host to be MainActivity, otherwise the cast throws ClassCastException.
            // Returns false while permission is pending, so the user must tap again after granting
            // it. The support FragmentActivity takes request codes of 8 bits only.
            ActivityCompat.requestPermissions((MainActivity) context, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 99);
            return false;
        } else {
            Intent intent = new Intent(context, JunkCleanActivity.class);
            startActivity(intent);
            return true;
        }
    }

    /**
     * Three labels are possible: stop fast charge (charging and active), fast charge (charging and
     * inactive), and power consumption analysis (not charging, or at level 100).
     */
    private void updateFastChargeButton(boolean isBatteryCharging) {
        if (isBatteryCharging) {
            if (CommonUtils.active) {
                optimizeButton.setText(BatterySaverApplication.getInstance().getString(R.string.home_button_fast_charge_stop));
            } else {
                optimizeButton.setText(BatterySaverApplication.getInstance().getString(R.string.home_button_fast_charge));
            }
        } else {
            optimizeButton.setText(BatterySaverApplication.getInstance().getString(R.string.power_consumption_analysis));
        }
    }

    /**
     * The breathe animation is reloaded on every call and the icon is made visible before it
     * starts. chargeStateIcon must already be found in initData, or this throws.
     */
    private void startChargeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_breathe);
        chargeStateIcon.setVisibility(View.VISIBLE);
        chargeStateIcon.startAnimation(animation);
    }

    private void stopChargeAnimation() {
        // The null and visibility checks let this run before initData or when the icon is already
        // hidden, without doing anything.
        if (chargeStateIcon != null && chargeStateIcon.getVisibility() == View.VISIBLE) {
            chargeStateIcon.clearAnimation();
            chargeStateIcon.setVisibility(View.GONE);
        }
    }
}
