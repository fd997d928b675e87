/*
 * Checks the home screen and its exit flow. Battery readings sent through the running service fill
 * the gauge's content description, the three info tiles and the main button's label, which reads
 * Fast charge while charging and Optimize once full. Pressing back or the rate item opens a review
 * dialog: fewer than five stars swaps it for a feedback view, while five stars opens the store and
 * records the rating. After a five-star rating, back shows an exit confirmation instead of the
 * review.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The home screen shows the battery state; back asks for a rating until five
 * stars, then asks to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppHost {

    @Test
    public void startShowsTheBatteryStateTheServiceSends() {
        MainActivity activity = startMain();
        runStartedService();
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);

        View root = activity.getWindow().getDecorView();
        // The gauge's three lines (level, label and time) are read from its content description
        // rather than from text views.
        String gauge = root.findViewById(R.id.home_battery_status).getContentDescription().toString();
        assertEquals("57%\nCharging time left\n1h4m", gauge);
        assertEquals("31.2 °C", text(root, R.id.battery_info_one_value));
        assertEquals("4.12 V", text(root, R.id.battery_info_two_value));
        assertEquals("Li-ion", text(root, R.id.battery_info_three_value));
        assertEquals("Fast charge", text(root, R.id.home_btn_optimize));

        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        gauge = root.findViewById(R.id.home_battery_status).getContentDescription().toString();
        // When the battery is full there is no time to show, so the third line is empty rather
        // than missing.
        assertEquals("100%\nBattery full\n", gauge);
        assertEquals("Optimize", text(root, R.id.home_btn_optimize));
    }

    @Test
    public void backAsksForARatingThenQuits() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        review.findViewById(R.id.dialog_review_bt_quit).performClick();
        // Quitting from the review dialog finishes the activity without any rating being given.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fewerThanFiveStarsShowsTheFeedbackView() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.home_item_rate).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) review.findViewById(R.id.dialog_review_img_rate)).setRating(3);
        // Below five stars, the feedback view appears inside the same dialog object, which is why
        // the next lookups still use the review reference.
        review.findViewById(R.id.dialog_review_bt_review).performClick();
        assertNotNull(review.findViewById(R.id.dialog_give_feedback_bt_review));
        assertFalse(AppSettings.isReviewedFiveStars());
        review.findViewById(R.id.dialog_give_feedback_bt_quit).performClick();
        assertFalse(review.isShowing());
        // Closing the feedback view dismisses the dialog but keeps the activity open, unlike the
        // quit button of the review view.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterFiveStarsBackAsksToExit() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        Dialog review = ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) review.findViewById(R.id.dialog_review_img_rate)).setRating(5);
        review.findViewById(R.id.dialog_review_bt_review).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=fastcharge.fastcharging.batterysaver.batteryoptimize", store.getDataString());
        // The stored five-star flag is what turns later back presses into the exit confirmation.
        assertTrue(AppSettings.isReviewedFiveStars());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", text(confirm.getWindow().getDecorView(), R.id.dialog_default_new_message));
        // The left button cancels, so back must be pressed again to get a new dialog whose right
        // button exits.
        confirm.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
