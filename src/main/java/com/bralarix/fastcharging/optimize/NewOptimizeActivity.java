/*
 * Runs a boost screen that can first apply power-saving settings when charging, then starts a
 * background task that asks the system to kill background processes of non-whitelisted user apps.
 * The task collects names in a way that depends on the Android version and kills them. It then
 * publishes up to 21 user-app icons to the UI thread, pausing 50 ms per package checked, and these
 * fly into four containers. When the task ends, the screen shows a boosted message and a finish
 * animation, unlocks the back key and, if charging, marks fast charge enabled.
 */
package com.bralarix.fastcharging.optimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.fastcharging.control.FastChargeManager;
import com.bralarix.fastcharging.ignore.IgnoredApp;
import com.bralarix.fastcharging.ignore.IgnoredAppStore;
import com.bralarix.fastcharging.locale.AdManager;
import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.toggle.BluetoothToggle;
import com.bralarix.fastcharging.toggle.ScreenManager;
import com.bralarix.fastcharging.toggle.WifiToggle;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewOptimizeActivity extends Activity {

  private ArrayList<String> runningProcessNames;
  private ActivityManager activityManager;
  private PackageManager packageManager;
  private ArrayList<IgnoredApp> whitelist;
  private IgnoredAppStore whitelistDatabase;
  /**
   * Held so onDestroy can cancel it; cancel(true) interrupts the worker thread, and the sleeps in
   * the scan code turn that into an early stop.
   */
  private ScanTask scanTask;
  /**
   * Set only when the scan finishes; until then the back key and done button do nothing.
   */
  private boolean finished = false;
  private ImageView finishImage, superFanImage;
  private Button doneButton;
  private TextView scanningText, boostedText;
  /**
   * Four icon targets filled in initViews; addAppIcon cycles through them in order.
   */
  private FrameLayout[] containers = new FrameLayout[4];
  private boolean isCharging; //indicate if phone is charging
  private boolean isFastChargeFromService; //whether fast charge was enabled from the service

  //gravities used to place app icons inside each container
  private int[] gravitiesSet1 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL,
      Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.BOTTOM};
  private int[] gravitiesSet2 = {Gravity.TOP | Gravity.LEFT,
      Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL};
  private int[] gravitiesSet3 = {Gravity.TOP | Gravity.RIGHT,
      Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
  private int[] gravitiesSet4 = {Gravity.BOTTOM | Gravity.RIGHT,
      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.LEFT | Gravity.CENTER_VERTICAL};

  /**
   * Row i holds the three gravities for containers[i]; addAppIcon picks the row by containerIndex
   * and the column at random.
   */
  private int[][] gravityTable = {gravitiesSet1, gravitiesSet2, gravitiesSet3, gravitiesSet4};

  /**
   * Next container to receive an icon, advancing 0, 1, 2, 3, 0; it is only read and changed on the
   * UI thread in addAppIcon.
   */
  private int containerIndex = 0;

  private FastChargeManager fastChargeManager;
  private WifiToggle wifiToggle;
  private BluetoothToggle bluetoothToggle;
  private ScreenManager screenManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
    setContentView(R.layout.activity_test_optimize);

    whitelistDatabase = new IgnoredAppStore(this);
    whitelist = whitelistDatabase.loadIgnoredApps();

    activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    packageManager = this.getPackageManager();

    wifiToggle = WifiToggle.getInstance(this);
    bluetoothToggle = BluetoothToggle.getInstance(this);
    screenManager = ScreenManager.getInstance(this);
    fastChargeManager = FastChargeManager.getInstance();

    //get data from previous activity
    Bundle bundle = getIntent().getExtras();
    // Without extras both flags stay false, so no boost settings are applied and the non-charging
    // message is shown.
    if (bundle != null) {
      isCharging = bundle.getBoolean("isCharging");
      isFastChargeFromService = bundle.getBoolean("isEnableFastChargeFromService");
    }

    initViews();

    //apply boost settings if charging
    if (isCharging) {
      // Applied before the scan starts, so settings change at once rather than when the animation
      // ends.
      applyBoostSettings();
    }

    // Views must be bound first, because the task writes to scanningText, the containers and
    // boostedText.
    scanTask = new ScanTask(this);
    scanTask.execute();
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while scanning; once finished it closes the screen, falling back to finish()
    // if the default handling throws.
    if (finished) {
      try {
        super.onBackPressed();
      } catch (Exception e) {
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (scanTask != null) {
      // Interrupts the worker so the scan breaks out of its sleeps; a cancelled task does not get
      // onPostExecute.
      scanTask.cancel(true);
    }
  }

  /**
   * Collect the **user** apps (non-system apps) running in the background,
   * then kill those that are not in the whitelist.
   */
  private void collectRunningApps() {
    // Get a list of running apps
    runningProcessNames = new ArrayList<String>();

    // Excluded in each branch so the app never puts itself on the kill list.
    String thisPackageName = getApplicationContext().getPackageName();
    // The source differs by API level, but each branch fills runningProcessNames with non-system
    // names; every path except an interrupted wait then reaches killBackgroundApps.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      //prior to API 21 (Lollipop)
      for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
        if (!process.processName.equals(thisPackageName) && this.isNonSystemApp(process.processName)) {
            runningProcessNames.add(process.processName);
        }
      }
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
      //between API 21(Lollipop) -> API 23(Marshmallow)
      for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
        if (!process.name.equals(thisPackageName) && this.isNonSystemApp(process.name)) {
          runningProcessNames.add(process.name);
        }
      }
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
      //API 24/25 (Nougat): running services are used instead of running processes
      String procName = "";
      // Up to 1000 services are listed. A service is added only when its process name differs from
      // the one last added, so consecutive services of one process give one entry, while the same
      // process appearing again later is added again.
      for (ActivityManager.RunningServiceInfo rs : activityManager.getRunningServices(1000)) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
            rs.process, rs.pid, null);
        p.uid = rs.uid;
        p.importance = rs.foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        if (!p.processName.equalsIgnoreCase(thisPackageName) && this.isNonSystemApp(p.processName)) {
          if (!procName.equals(rs.process)) {
            procName = rs.process;
            runningProcessNames.add(p.processName);
          }
        }
      }
    } else {
      //for API >= 26: installed user apps are collected instead of running processes
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // The task was cancelled: keep the interrupt so loadInstalledApps stops too.
        e.printStackTrace();
        Thread.currentThread().interrupt();
        // Returning skips killBackgroundApps, so a cancel during this wait kills nothing.
        return;
      }
      List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
      for (ApplicationInfo installedApp : installedApps) {
        // Every installed non-system package except this one goes on the kill list here, whether
        // it is running or not.
        if (!installedApp.packageName.equalsIgnoreCase(this.getPackageName()) && isNonSystemApp(installedApp.packageName)) {
          runningProcessNames.add(installedApp.packageName);
        }
      }

    }
    // Runs on the worker thread, before any icon is published.
    killBackgroundApps();
  }

  /**
   * Links the worker and UI threads. doInBackground collects and kills apps, then feeds icons
   * through publishProgress; onProgressUpdate draws them, and onPostExecute shows the finish
   * state. As an inner class it reaches the activity's fields directly, and the weak reference is
   * only checked at the end.
   */
  private class ScanTask extends AsyncTask<Void, AppEntry, Void> {
    private WeakReference<NewOptimizeActivity> activityRef;

    private ScanTask(NewOptimizeActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    /**
     * Runs on the worker thread. The scanning label is shown through runOnUiThread because views
     * may not be touched here, and it appears only after killing has finished.
     */
    protected Void doInBackgroundWork(Void... ignore) {
      collectRunningApps();
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          scanningText.setVisibility(View.VISIBLE);
        }
      });

      loadInstalledApps(this);
      return null;
    }

    /**
     * Lets loadInstalledApps in the activity reach the protected publishProgress; each call leads
     * to one onProgressUpdate on the UI thread.
     */
    public void publishApp(AppEntry app) {
      publishProgress(app);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    protected void onScanFinished(Void ignore) {
      super.onPostExecute(ignore);
      // Skips all UI work if the activity has been collected; otherwise it also enables the back
      // key.
      if (activityRef.get() != null) {
        finished = true;
        scanningText.setVisibility(View.GONE);

        boostedText.setVisibility(View.VISIBLE);
        //update text
        if (isCharging) {
          boostedText.setText(getString(R.string.optimize_battery_fast_charge_boosted));
        } else {
          boostedText.setText(getString(R.string.optimize_battery_phone_boosted));
        }

        Animation finishAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
        boostedText.startAnimation(finishAnimation);

        showFinishAnimation();

        // Fast charge is only marked enabled for a charging start, and only once the scan has
        // completed.
        if (isCharging) {
          CommonUtils.active = true;
          AppSettings.setFastChargeEnabled(true);
        }
      }

    }

    @Override
    protected Void doInBackground(Void... params) {
      return doInBackgroundWork(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      onScanFinished(aVoid);
    }

    @Override
    protected void onProgressUpdate(AppEntry... values) {
      addAppIcon(values);
    }

    protected void addAppIcon(AppEntry... values) {
      Random rand = new Random();
      // Picks column 0, 1 or 2; all four sets have three entries, so gravitiesSet1's length bounds
      // every row.
      int gravityIndex = rand.nextInt(gravitiesSet1.length); //generate sub gravity level
      Animation anim = null;
      int contSize = (int) getResources().getDimension(R.dimen.item_new_optimize_width_height);
      FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      param.height = contSize;
      param.width = contSize;
      // Example: containerIndex 2 and gravityIndex 1 give gravitiesSet3[1], which is RIGHT |
      // CENTER_VERTICAL.
      param.gravity = gravityTable[containerIndex][gravityIndex]; // apply gravity to child view

      //create corresponding animation for each container
      if (containerIndex == 0)
        anim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_1);
      else if (containerIndex == 1)
        anim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_2);
      else if (containerIndex == 2)
        anim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_3);
      else if (containerIndex == 3)
        anim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_4);
      else
        anim = AnimationUtils.loadAnimation(NewOptimizeActivity.this, R.anim.anim_optimize_0);

      final ImageView imgView = new ImageView(NewOptimizeActivity.this);
      // The icon joins the current container before the index moves on, so consecutive icons land
      // in containers 0, 1, 2, 3, 0 and so on.
      containers[containerIndex].addView(imgView, param); // add view into container

      //update the index so that the next app icon will be placed in another container
      containerIndex++;
      // Wraps after the fourth container so the index stays a valid array position.
      if (containerIndex >= containers.length) {
        containerIndex = 0;
      }

      // Only the first entry is read; publishApp always sends exactly one.
      imgView.setImageDrawable(values[0].icon);
      imgView.startAnimation(anim);// apply animation

      //update text
      scanningText.setText(String.format(getString(R.string.optimize_battery_scanning_application),values[0].packageName));

      // Hides the icon when its animation ends, but it stays attached to its container.
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          imgView.setVisibility(View.GONE); //hide the icon after animation
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });


      super.onProgressUpdate(values);
    }

  }

  /**
   * Binds the layout views and starts the fan rotation; it must run after setContentView and
   * before the task starts.
   */
  private void initViews() {
    containers[0] = findViewById(R.id.charge_boost_container_1);
    containers[1] = findViewById(R.id.charge_boost_container_2);
    containers[2] = findViewById(R.id.charge_boost_container_3);
    containers[3] = findViewById(R.id.charge_boost_container_4);
    finishImage = findViewById(R.id.img_anim_finish);
    superFanImage = findViewById(R.id.img_super_fan);
    boostedText = findViewById(R.id.tv_boosting_boosted_battery);
    scanningText = findViewById(R.id.tv_optimize_scanning_app);

    doneButton = findViewById(R.id.btOptimizeDone);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes through onBackPressed so the same finished check applies.
        onBackPressed();
      }
    });

    startRotateAnimation();
  }

  /**
   * One published icon: the package name for the scanning text and the drawable to animate.
   */
  public static class AppEntry {
    Drawable icon;
    String packageName;

    public AppEntry(String packageName, Drawable icon) {
      this.packageName = packageName;
      this.icon = icon;
    }
  }

  /**
   * Walks installed packages on the worker thread and publishes user apps. Count is checked before
   * each package, so the loop breaks once the 21st publish takes it past 20.
   */
  private void loadInstalledApps(ScanTask task) {
    int count = 0;
    List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo app : applications) {
      if (count > 20) //limit the number of app icons shown in the animation
        break;
      if (app.packageName.equalsIgnoreCase(this.getPackageName())) {
        continue;
      }
      try {
        // Read again with flags 0 to test for a system app; a package removed since the listing
        // throws and is skipped.
        ApplicationInfo applicationInformation = packageManager.getApplicationInfo(app.packageName, 0);
        if (!CommonUtils.isSystemApp(applicationInformation)) {
          Drawable icon = packageManager.getApplicationIcon(applicationInformation);
          task.publishApp(new AppEntry(app.packageName, icon));
          count++;
        }
        // Paces the animation at 50 ms per package checked, system apps included; a cancel
        // interrupts this sleep.
        Thread.sleep(50);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        // The task was cancelled: stop scanning.
        e.printStackTrace();
        break;
      }
    }
  }

  /**
   * Asks the system to kill each listed package unless it is whitelisted; a failure for one
   * package is logged and the loop continues.
   */
  private void killBackgroundApps() {
    String packageName;
    for (int i = 0; i < runningProcessNames.size(); i++) {

      packageName = runningProcessNames.get(i);
      //do not kill the app if it exists in the whitelist
      if (!isWhitelisted(packageName)) {
        if (activityManager != null) {
          try {
            activityManager.killBackgroundProcesses(packageName);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void startRotateAnimation() {
    // Spins the fan until showFinishAnimation clears it.
    RotateAnimation roundRotateAnimation = CommonUtils.createRotateAnimation(this, 0, 1000);
    superFanImage.startAnimation(roundRotateAnimation);
  }

  /**
   * Swaps the spinning fan for the finish image; when its scale animation ends, the done button
   * appears and showInterstitial is called.
   */
  private void showFinishAnimation() {
    superFanImage.clearAnimation();
    superFanImage.setVisibility(View.INVISIBLE);

    Animation finishAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_finish_boost);
    finishAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        doneButton.setVisibility(View.VISIBLE);
        AdManager.getInstance(NewOptimizeActivity.this).showInterstitial();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    finishImage.setVisibility(View.VISIBLE);
    finishImage.startAnimation(finishAnimation);
  }

  /**
   * Check the whitelist store
   */
  private boolean isWhitelisted(String packageName) {
    // Linear, case-insensitive match against the list loaded in onCreate, so changes made
    // elsewhere during the scan are not seen.
    for (IgnoredApp ignoredApp : whitelist) {
      if (packageName.equalsIgnoreCase(ignoredApp.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests the FLAG_SYSTEM bit. A name that cannot be resolved counts as non-system, so process
   * names that are not package names pass this check.
   */
  public boolean isNonSystemApp(String pkgName) {
    try {
      return (packageManager.getApplicationInfo(pkgName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    } catch (PackageManager.NameNotFoundException ignore) {
      ignore.printStackTrace();
      return true;
    }
  }

  /**
   * Each change depends on its own user setting; for brightness, automatic mode is turned off
   * before the fixed level 60 is set.
   */
  private void applyBoostSettings() {
    if (AppSettings.isAutoSyncDisabled()) {
      fastChargeManager.setAutoSync(false);
    }

    if (AppSettings.isTurnOffBluetooth()) {
      bluetoothToggle.setBluetooth(false, false);
    }

    if (AppSettings.isReduceBrightness()) {
      screenManager.setAutoBrightness(false);
      screenManager.setBrightness(getWindow(), 60, false);
    }
  }

}
