/*
 * Tip dialog shown with a theme chosen by the caller; its only control is the close image, which
 * dismisses it.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class TipIgnoreAppDialog extends Dialog {
	private ImageView closeButton;

	public TipIgnoreAppDialog(Context context, int dialogTheme) {
		// The theme comes from the caller instead of being fixed to Theme_Dialog.
		super(context, dialogTheme);
		setContentView(R.layout.dialog_tip_ignore_app);
		bindViews();
		// bindViews must run first because setListeners dereferences closeButton.
		setListeners();
	}

	private void bindViews() {

		closeButton = (ImageView) findViewById(R.id.img_close_dialog);
	}

	private void setListeners() {

		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
}
