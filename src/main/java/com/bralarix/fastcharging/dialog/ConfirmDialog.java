/*
 * Two-button confirmation dialog. The constructor inflates the layout and caches the title,
 * message and button views. Callers then set the message and the button labels and register a
 * ConfirmListener. Each button closes the dialog and reports which side was pressed, so the caller
 * decides what each side means.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class ConfirmDialog extends Dialog {

    private TextView titleText, messageText;
    private Button leftButton, rightButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        // The views are looked up once here, so every setter below works right after construction,
        // before show() is called.
        bindViews();
    }

    private void bindViews() {
        setContentView(R.layout.dialog_default_new_layout);
        titleText = (TextView) findViewById(R.id.dialog_default_new_title);
        messageText = (TextView) findViewById(R.id.dialog_default_new_message);
        leftButton = (Button) findViewById(R.id.dialog_default_new_bt_left);
        rightButton = (Button) findViewById(R.id.dialog_default_new_bt_right);
    }

    /**
     * Until this is called the buttons have no click handlers. The listener must be non-null
     * because it is dereferenced on every click.
     */
    public void setListener(final ConfirmListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dismiss();
                listener.onLeft();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                listener.onRight();
            }
        });
    }

    public void setTitleVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
        titleText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    public void setLeftText(String leftText) {
        leftButton.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightButton.setText(rightText);
    }

    public interface ConfirmListener {
        void onLeft();

        void onRight();
    }
}
