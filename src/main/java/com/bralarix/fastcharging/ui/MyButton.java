/*
 * Button that draws its text in the Sans font from the app's assets, whichever constructor creates
 * it.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class MyButton extends AppCompatButton {
    public MyButton(Context context) {
        super(context);
        applyFont();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // Skipped in edit mode so layout previews render. Each instance creates its own Typeface
        // from the asset.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Sans.ttf"));
        }
    }
}
