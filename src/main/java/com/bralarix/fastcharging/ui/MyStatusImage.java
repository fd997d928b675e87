/*
 * Image view that shows a check drawable or hides it while keeping its place in the layout. Every
 * constructor starts it visible with the check image, and showStatus toggles it.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class MyStatusImage extends AppCompatImageView {
    /**
     * Drawable shown when checked. Each constructor sets the same check resource.
     */
    int checkedImageRes;

    public MyStatusImage(Context context) {
        super(context);
        this.checkedImageRes = R.drawable.ic_check_done;
        setImageResource(this.checkedImageRes);
    }

    public MyStatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checkedImageRes = R.drawable.ic_check_done;
        setImageResource(this.checkedImageRes);
    }

    public MyStatusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.checkedImageRes = R.drawable.ic_check_done;
        setImageResource(this.checkedImageRes);
    }

    public void showStatus(boolean show) {
        // The image resource is set again each time the mark is shown.
        if (show) {
            setImageResource(this.checkedImageRes);
            // A hidden mark keeps its space, so rows stay aligned.
            setVisibility(VISIBLE);
            return;
        }
        setVisibility(INVISIBLE);
    }
}
