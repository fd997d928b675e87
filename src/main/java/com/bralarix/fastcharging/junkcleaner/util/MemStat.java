/*
 * Takes one snapshot of device memory from ActivityManager at construction; the getters return
 * those byte counts and never refresh, so current figures need a new instance.
 */
package com.bralarix.fastcharging.junkcleaner.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class MemStat {

    private long mTotalMemory;
    private long mUsedMemory;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public MemStat(Context context) {
        ActivityManager.MemoryInfo memoryInfo;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        mTotalMemory = memoryInfo.totalMem;
        // Used memory is derived rather than reported: a total of 4,000,000,000 with 1,500,000,000
        // available gives 2,500,000,000.
        mUsedMemory = memoryInfo.totalMem - memoryInfo.availMem;
    }

    public long getTotalMemory() {
        return mTotalMemory;
    }

    public long getUsedMemory() {
        return mUsedMemory;
    }
}
