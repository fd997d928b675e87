/*
 * Rating prompt that branches on the number of stars given. A rating of five or more opens the
 * app's store page, records the five-star review in AppSettings and closes. Any lower rating swaps
 * the dialog content to a feedback layout whose two buttons only close it. exitMode is read at
 * click time: MODE_BACK also finishes the host activity on quit or feedback, and an unset (null)
 * value behaves like MODE_NAVIGATION_MENU.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class ReviewDialog extends Dialog {
    public enum ExitMode {
        MODE_BACK, MODE_NAVIGATION_MENU
    }

    private SimpleRatingBar ratingBar;
    private Button reviewButton, quitButton;
    private Context context;
    /**
     * Public and not set by the constructor; callers assign it before the buttons are clicked.
     */
    public ExitMode exitMode;

    public ReviewDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);
        bindViews();
    }

    private void bindViews() {
        ratingBar = (SimpleRatingBar) findViewById(R.id.dialog_review_img_rate);

        reviewButton = (Button) findViewById(R.id.dialog_review_bt_review);
        reviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a full five stars passes this check; 4.5 stars, for example, goes to the
                // feedback view.
                if (ratingBar.getRating() >= 5) {
                    final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse("market://details?id=fastcharge.fastcharging.batterysaver.batteryoptimize"));
                    // startActivity can throw, for example ActivityNotFoundException when nothing
                    // handles market: links. The exception is only printed, and the dialog still
                    // closes and records the review.
                    try {
                        context.startActivity(rateIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dismiss();
                    AppSettings.setReviewedFiveStars(true);
                } else {
                    showFeedbackView();
                }

            }
        });

        quitButton = (Button) findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                // Finishing casts context to Activity, so in MODE_BACK the dialog must have been
                // created with an Activity.
                if (exitMode == ExitMode.MODE_BACK) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    private void showFeedbackView() {
        // Replacing the content view discards the rating layout. The button fields are therefore
        // looked up again in the new layout and given new listeners, which replace the rating
        // behaviour.
        setContentView(R.layout.dialog_give_feedback);

        reviewButton = (Button) findViewById(R.id.dialog_give_feedback_bt_review);
        quitButton = (Button) findViewById(R.id.dialog_give_feedback_bt_quit);

        reviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                if (exitMode == ExitMode.MODE_BACK) {
                    ((Activity) context).finish();
                }
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                if (exitMode == ExitMode.MODE_BACK) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
