/*
 * Shows the privacy policy in a WebView, loading it in initViews once BaseActivity has set the
 * layout, so initData is left empty.
 */
package com.bralarix.fastcharging.view.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralarix.fastcharging.view.base.BaseActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The privacy policy page, at the address in R.string.policy_url.
 */
public class PolicyView extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_policy;
    }

    @Override
    public int getTitleId() {
        return R.string.privacy_policy;
    }

    @Override
    public void initViews() {
        WebView webView = (WebView) findViewById(R.id.policy_web_view);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.policy_url));
    }

    @Override
    public void initData() {
    }
}
