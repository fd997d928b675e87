/*
 * Builds a junk-list header by inflating its layout into this RelativeLayout and exposing the
 * total-size text, progress message and progress bar as public fields for callers to update.
 */
package com.bralarix.fastcharging.junkcleaner.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class ListHeaderView extends RelativeLayout {
    private Context mContext;
    public TextView mSize;
    public TextView mProgressScanningText;

    public ProgressBar mProgressBar;

    public ListHeaderView(Context context, ViewGroup contentView){
        super(context);
        mContext = context;
        LayoutInflater inflater =  LayoutInflater.from(mContext);
        // Inflated against contentView without attaching, so its layout params suit that parent;
        // it is then added under this view, and the lookups below search that child.
        View view = inflater.inflate(R.layout.junk_list_header_view, contentView, false);
        addView(view);

        mSize = findViewById(R.id.total_size);
        mProgressScanningText = findViewById(R.id.progress_msg);

        mProgressBar = findViewById(R.id.progress_bar);
        // Stretches the bar eight times vertically to make it thicker.
        mProgressBar.setScaleY(8f);
    }
}
