package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Small replacement for the SimpleRatingBar library, which no registry here serves: the
 * platform's RatingBar with five whole stars, whose getRating and setRating ReviewDialog uses.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
    }
}
