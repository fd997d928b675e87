/*
 * Tests the settings screen against AppSettings. Each switch is touched in turn and its flag
 * checked, and a fresh SettingActivity must then show the flipped values. The temperature unit
 * item toggles between Celsius and Fahrenheit, and the home screen's next reading follows it.
 * Choosing a new language recreates the settings screen and destroys the home screen, while
 * applying without a new choice leaves both alone. Further tests draw a switch with native
 * graphics, rebuild the screen from a saved state passed through a Parcel, and check a language
 * row built in code.
 */
package com.bralarix.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.bralarix.fastcharging.locale.prefs.AppSettings;
import com.bralarix.fastcharging.ui.MyLanguageView;
import com.bralarix.fastcharging.ui.MySwitchView;
import com.bralarix.fastcharging.view.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The settings switches, the temperature unit and the language.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    @Test
    public void switchesStoreTheirFlagsAndShowThemAgain() {
        // The two arrays are parallel: switch i writes the flag read by supplier i, so their order
        // must match.
        int[] switches = {R.id.swSoundSetting, R.id.swEnableNotification, R.id.sw_enable_fast_charge_when_connected,
                R.id.sw_auto_close_app_when_screen_off, R.id.sw_disable_auto_sync, R.id.sw_turn_off_bluetooth, R.id.sw_reduce_brightness};
        BooleanSupplier[] flags = {AppSettings::isSoundEnabled, AppSettings::isNotificationEnabled, AppSettings::isAutoFastChargeEnabled,
                AppSettings::isAutoCloseOnScreenOff, AppSettings::isAutoSyncDisabled, AppSettings::isTurnOffBluetooth, AppSettings::isReduceBrightness};
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            // Each flag is read before touching, so the test works with whatever the defaults are.
            before[i] = flags[i].getAsBoolean();
            touch(settings.findViewById(switches[i]));
            assertEquals(!before[i], flags[i].getAsBoolean());
        }
        Activity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < switches.length; i++) {
            // The switch keeps its state in a private field named isChecked, read by reflection;
            // the reopened screen must have loaded it from the stored flags.
            assertEquals(!before[i], ReflectionHelpers.getField(reopened.findViewById(switches[i]), "isChecked"));
        }
    }

    @Test
    public void temperatureUnitFollowsOnTheHomeScreen() {
        MainActivity main = startMain();
        runStartedService();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Celsius", text(settings.getWindow().getDecorView(), R.id.item_settings_change_temperature_unit_detail));
        settings.findViewById(R.id.item_settings_change_temperature_unit).performClick();
        assertEquals("Fahrenheit", text(settings.getWindow().getDecorView(), R.id.item_settings_change_temperature_unit_detail));
        sendBattery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        // 31.2 × 1.8 + 32 is 88.16, shown with one decimal as 88.1.
        assertEquals("88.1 °F", text(main.getWindow().getDecorView(), R.id.battery_info_one_value));
    }

    @Test
    public void chosenLanguageShowsNowAndAfterARestart() {
        MainActivity main = startMain();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity shown = settings.get();
        shown.findViewById(R.id.item_settings_change_language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        // Applying with no new choice dismisses the dialog without recreating the screen, so the
        // controller still holds the same instance.
        languages.findViewById(R.id.bt_apply_language).performClick();
        assertFalse(languages.isShowing());
        assertSame(shown, settings.get());

        shown.findViewById(R.id.item_settings_change_language).performClick();
        languages = ShadowDialog.getLatestDialog();
        languages.findViewById(R.id.rd_germany).performClick();
        languages.findViewById(R.id.bt_apply_language).performClick();
        // The recreation happens on the looper, so it is drained before checking.
        idle();
        assertEquals("de", AppSettings.getLanguage());
        assertNotSame(shown, settings.get());
        assertEquals("Einstellungen", settings.get().getTitle().toString());
        // The home screen is destroyed rather than recreated, so a new one is started to check its
        // German label.
        assertTrue(main.isDestroyed());

        assertEquals("Optimieren", text(startMain().getWindow().getDecorView(), R.id.home_btn_optimize));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchSetOnAgainKeepsItsThumbOnTheRight() {
        MySwitchView sound = (MySwitchView) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.swSoundSetting);
        // Sound is already on by default, so this sets the checked state again without a change.
        sound.setChecked(true);
        Bitmap picture = Bitmap.createBitmap(sound.getWidth(), sound.getHeight(), Bitmap.Config.ARGB_8888);
        sound.draw(new Canvas(picture));
        // Half the height scaled by 0.91 is taken as the thumb's centre; that point must be white
        // at the right end and not white at the left.
        int thumbCenter = (int) (0.91f * sound.getHeight() / 2);
        assertEquals(Color.WHITE, picture.getPixel(sound.getWidth() - thumbCenter, thumbCenter));
        assertNotEquals(Color.WHITE, picture.getPixel(thumbCenter, thumbCenter));
    }

    @Test
    public void switchesComeBackAfterTheProcessIsKilled() {
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        Bundle saved = new Bundle();
        // The state goes through a Parcel and is read back, as after the process is killed, so
        // only what survives marshalling reaches the new activity.
        first.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        // The sound switch comes back checked.
        assertEquals(true, ReflectionHelpers.getField(again.findViewById(R.id.swSoundSetting), "isChecked"));
    }

    @Test
    public void languageRowMadeInCodeShowsItsCheck() {
        // A row built in code with just a context must still inflate its check view.
        MyLanguageView row = new MyLanguageView(Robolectric.buildActivity(SettingActivity.class).setup().get());
        row.setState(true);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_language_status).getVisibility());
    }
}
