package com.bralarix.fastcharging.control;

import android.content.ContentResolver;

/**
 * Fast-charge changes that need no context: the master auto-sync switch.
 */
public class FastChargeManager {
    private static final FastChargeManager instance = new FastChargeManager();

    public static FastChargeManager getInstance() {
        return instance;
    }

    public void setAutoSync(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }
}
