/*
 * Template for fragments: onAttach stores the host context before onCreateView inflates the
 * layout, so both context and rootView are usable in initViews and initData.
 */
package com.bralarix.fastcharging.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId() into rootView, then runs initViews and initData in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. rootView is assigned before the hooks run so they can find views in
        // it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initData();
        return rootView;
    }
}
