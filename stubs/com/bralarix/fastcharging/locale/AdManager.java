package com.bralarix.fastcharging.locale;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only logs the
 * request.
 */
public class AdManager {

    private AdManager() {
    }

    public static AdManager getInstance(Activity activity) {
        return new AdManager();
    }

    public void showInterstitial() {
        CommonUtils.logDebug("AdManager stand-in: no interstitial is shown");
    }
}
