/*
 * Template for the app's activities, in which onCreate calls the four abstract hooks in a fixed
 * order. The layout is set before initViews runs, so findViewById works in both init hooks, and
 * initData always runs after initViews.
 */
package com.bralarix.fastcharging.view.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows getLayoutId() under the title getTitleId(), then runs initViews and initData.
 */
public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    public abstract int getTitleId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setTitle(getTitleId());
        initViews();
        initData();
    }
}
