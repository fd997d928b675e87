package com.bralarix.fastcharging;

import android.app.Application;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;

/**
 * The application object. AppSettings and the shared strings are read through getInstance, and
 * the stored language is applied at every start.
 */
public class BatterySaverApplication extends Application {
    private static BatterySaverApplication instance;

    public static BatterySaverApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonUtils.setLocale(this, AppSettings.getLanguage());
    }
}
