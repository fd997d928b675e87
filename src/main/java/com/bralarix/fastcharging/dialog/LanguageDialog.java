/*
 * Lets the user pick one of seven interface languages and apply it. On construction it reads the
 * stored code from AppSettings, marks the matching option and keeps that code as the original.
 * Each option click clears all the marks, marks the clicked option and records its code. Apply
 * acts only when the chosen code differs from the original, ignoring case: it sets the locale,
 * recreates the host activity, stores the code and sends reloadAction as a local broadcast. Close
 * just dismisses the dialog.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.ui.MyLanguageView;
import com.bralarix.fastcharging.view.activity.SettingActivity;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class LanguageDialog extends Dialog {
	private MyLanguageView englishOption, franceOption, germanyOption,vietnameseOption,
			spanishOption,italianOption,russianOption;
	private Button applyButton;
	private ImageView closeButton;
	/**
	 * selectedLanguage starts equal to originalLanguage and changes only on option clicks.
	 * Comparing the two decides whether Apply does anything.
	 */
	private String selectedLanguage, originalLanguage;
	/**
	 * Action of the local broadcast sent after a language change. Receivers must register for this
	 * exact string.
	 */
	public static String reloadAction = "reload_view_after_change_language";

	/**
	 * Kept because applyLanguage casts it to SettingActivity and also uses it for locale, prefs
	 * and broadcast calls.
	 */
	private Context context;

	/**
	 * The click handler indexes this array by position, so the order matters. Italian uses index 5
	 * ("it") and Russian uses index 6 ("ru"), so reordering the array would give options the wrong
	 * codes.
	 */
	private String[] languageCodes = { "en", "fr", "de", "vi", "es", "it" , "ru" };

	public LanguageDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		setContentView(R.layout.dialog_choose_language);
		// bindViews must run before setListeners, because setListeners attaches handlers to the
		// option views that bindViews fills in.
		bindViews();
		setListeners();
	}

	private void bindViews() {
		englishOption = (MyLanguageView) findViewById(R.id.rd_english);
		franceOption = (MyLanguageView) findViewById(R.id.rd_france);
		germanyOption = (MyLanguageView) findViewById(R.id.rd_germany);
		vietnameseOption = (MyLanguageView) findViewById(R.id.rd_vietnamese);
		spanishOption = (MyLanguageView) findViewById(R.id.rd_spanish);
		italianOption = (MyLanguageView) findViewById(R.id.rd_italian);
		russianOption = (MyLanguageView) findViewById(R.id.rd_russian);
		applyButton = (Button) findViewById(R.id.bt_apply_language);
		closeButton = (ImageView) findViewById(R.id.img_close_dialog);

		// load current language
		selectCurrentLanguage();
	}

	private void setListeners() {

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing every option first leaves exactly one option marked after a click,
				// which gives radio-button behaviour across separate views.
				clearSelection();

				switch (v.getId()) {
				case R.id.rd_english:
					englishOption.setState(true);
					selectedLanguage = languageCodes[0];
					break;
				case R.id.rd_france:
					franceOption.setState(true);
					selectedLanguage = languageCodes[1];
					break;
				case R.id.rd_germany:
					germanyOption.setState(true);
					selectedLanguage = languageCodes[2];
					break;
				case R.id.rd_italian:
					italianOption.setState(true);
					selectedLanguage = languageCodes[5];
					break;
				case R.id.rd_russian:
					russianOption.setState(true);
					selectedLanguage = languageCodes[6];
					break;
				case R.id.rd_spanish:
					spanishOption.setState(true);
					selectedLanguage = languageCodes[4];
					break;
				case R.id.rd_vietnamese:
					vietnameseOption.setState(true);
					selectedLanguage = languageCodes[3];
					break;
				default:
					break;
				}

			}
		};

		englishOption.setOnClickListener(onClickListener);
		franceOption.setOnClickListener(onClickListener);
		germanyOption.setOnClickListener(onClickListener);
		vietnameseOption.setOnClickListener(onClickListener);
		spanishOption.setOnClickListener(onClickListener);
		italianOption.setOnClickListener(onClickListener);
		russianOption.setOnClickListener(onClickListener);

		applyButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing Apply while the original language is still selected only dismisses the
				// dialog, so the activity is not recreated.
				if (hasLanguageChanged()) {
					applyLanguage(selectedLanguage);
				}
				dismiss();
			}
		});

		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * The context must be a SettingActivity; any other host fails the cast with a
	 * ClassCastException.
	 */
	private void applyLanguage(String languageCode) {
		CommonUtils.setLocale(context, languageCode);

		// restart activity to re-view views in language
		((SettingActivity) context).recreate();

		// save language to prefs
		AppSettings.setLanguage(context, languageCode);

		// LocalBroadcastManager delivers this only to receivers registered through it for
		// reloadAction within this app process.
		Intent reloadSettingsView = new Intent(reloadAction);
		LocalBroadcastManager.getInstance(context).sendBroadcast(reloadSettingsView);

	}

	private void selectCurrentLanguage() {
		originalLanguage = AppSettings.getLanguage();
		selectedLanguage = originalLanguage;
		// A stored code that matches no case leaves every option unmarked, but selectedLanguage
		// still holds that code. Picking any listed language then counts as a change.
		switch (originalLanguage) {
		case "en":
			englishOption.setState(true);
			break;
		case "fr":
			franceOption.setState(true);
			break;
		case "de":
			germanyOption.setState(true);
			break;
		case "vi":
			vietnameseOption.setState(true);
			break;
		case "es":
			spanishOption.setState(true);
			break;
		case "it":
			italianOption.setState(true);
			break;
		case "ru":
			russianOption.setState(true);
			break;
		default:
			break;
		}
	}

	private void clearSelection() {
		englishOption.setState(false);
		franceOption.setState(false);
		germanyOption.setState(false);
		vietnameseOption.setState(false);
		spanishOption.setState(false);
		italianOption.setState(false);
		russianOption.setState(false);
	}

	private boolean hasLanguageChanged() {
		// The comparison ignores case, so "EN" and "en" count as the same language.
		return !selectedLanguage.equalsIgnoreCase(originalLanguage);
	}
}
