/*
 * Image view that tracks the drawable resource it shows and skips reloading when asked for the
 * same one.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class RorateImageView extends AppCompatImageView {
    int currentImageRes;

    public RorateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentImageRes = R.drawable.settings_app_screen_light_10;
        setDuplicateParentStateEnabled(false);
    }

    /**
     * A repeated id returns before clearAnimation, so a running animation goes on. The starting id
     * is recorded without being set as the image, so a first call with that id shows nothing new.
     */
    public void setImageRes(int resid) {
        if (this.currentImageRes == resid) {
            return;
        }
        clearAnimation();
        this.currentImageRes = resid;
        setImageResource(this.currentImageRes);
    }
}
