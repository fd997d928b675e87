/*
 * Row view for a language choice, showing its name and a check mark. Both constructors read the
 * name and checked flag from XML attributes, inflate the row layout into this view and show the
 * initial state. setState later changes only the check mark.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class MyLanguageView extends LinearLayout {
    /**
     * Mirrors what the status image shows; setState compares against it to skip redundant updates.
     */
    private boolean checked;
    private String languageName;
    private Context context;
    private MyStatusImage statusImage;
    private MyTextView titleView;

    /**
     * Inflates the layout with no attributes, so setState has the views it needs; the name is then
     * null, as for a missing name attribute.
     */
    public MyLanguageView(Context context) {
        super(context);
        this.languageName = "English";
        this.checked = false;
        this.context = context;
        readAttributes(null);
    }

    public MyLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.languageName = "English";
        this.checked = false;
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.MyLanguageView);
        // A missing name attribute yields null, which replaces "English".
        this.languageName = typedArray.getString(R.styleable.MyLanguageView_languageName);
        this.checked = typedArray.getBoolean(R.styleable.MyLanguageView_languageChecked, false);
        typedArray.recycle();
        // Inflation comes after the attributes are read, so setText and showStatus below see the
        // final values.
        inflate(this.context, R.layout.item_language, this);
        this.titleView = (MyTextView) findViewById(R.id.item_language_text);
        this.statusImage = (MyStatusImage) findViewById(R.id.item_language_status);
        this.titleView.setText(this.languageName);
        this.statusImage.showStatus(this.checked);
    }

    /**
     * Returns early when nothing changes, so repeated calls don't touch the image.
     */
    public void setState(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        this.statusImage.showStatus(checked);
    }
}
