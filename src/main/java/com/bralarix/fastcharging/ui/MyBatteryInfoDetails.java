/*
 * Compound view with three battery rows: temperature, voltage and technology. Each row is a label
 * and an HTML-formatted value. The constructor inflates the layout into this view and binds the
 * six text views. updateInfo then formats a BatteryInfo snapshot through string resources and
 * fills each row. infoPairs keeps the label and value pairs of the last update.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bralarix.fastcharging.locale.CommonUtils;
import com.bralarix.fastcharging.ui.data.BatteryInfo;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class MyBatteryInfoDetails extends LinearLayout {
    private LayoutInflater inflater;
    Context appContext = null;
    MyTextView voltageSummary;
    MyTextView voltageValue;
    MyTextView temperatureSummary;
    MyTextView temperatureValue;
    MyTextView technologySummary;
    MyTextView technologyValue;
    /**
     * Key 0 is temperature, 1 is voltage and 2 is technology. It is cleared on each update, so
     * append always adds keys in rising order.
     */
    SparseArray<Pair<String, String>> infoPairs = new SparseArray<>();

    public MyBatteryInfoDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater.inflate(R.layout.battery_info_view, this, true);
        this.appContext = context.getApplicationContext();
        bindViews();
    }

    private void bindViews() {
        // Layout ids one, two and three map to temperature, voltage and technology, in that order.
        this.temperatureSummary = (MyTextView) findViewById(R.id.battery_info_one_summary);
        this.temperatureValue = (MyTextView) findViewById(R.id.battery_info_one_value);
        this.voltageSummary = (MyTextView) findViewById(R.id.battery_info_two_summary);
        this.voltageValue = (MyTextView) findViewById(R.id.battery_info_two_value);
        this.technologySummary = (MyTextView) findViewById(R.id.battery_info_three_summary);
        this.technologyValue = (MyTextView) findViewById(R.id.battery_info_three_value);
    }

    public void updateInfo(BatteryInfo batteryInfo) {
        int temperature = batteryInfo.temperature;
        int voltage = batteryInfo.voltage;
        String technology = batteryInfo.technology;
        this.infoPairs.clear();
        // Element 0 is cut, not rounded, to four characters, so "31.25" becomes "31.2". Element 1
        // fills the second format argument.
        String[] tempVal = CommonUtils.formatTemperature(temperature);
        Object[] temArgs = new Object[2];
        if (tempVal[0].length() > 4) {
            temArgs[0] = tempVal[0].substring(0, 4);
        } else {
            temArgs[0] = tempVal[0];
        }
        temArgs[1] = tempVal[1];
        this.infoPairs.append(0, new Pair<>(this.appContext.getString(R.string.battery_info_temperature), this.appContext.getString(R.string.battery_info_value_2, temArgs)));
        this.temperatureSummary.setText(this.infoPairs.get(0).first);
        // Values go through Html.fromHtml, so the format strings may carry markup.
        this.temperatureValue.setText(Html.fromHtml(this.infoPairs.get(0).second));


        String voltageText;
        // Voltage arrives in millivolts. 4123 / 1000.0f is the float 4.123, which widens to a
        // double with extra digits, "4.123000144958496"; the four-character cut leaves "4.12". A
        // missing voltage of -1 gives "-0.0".
        String vStr = Double.toString(voltage / 1000.0f);
        if (vStr.length() > 4) {
            voltageText = vStr.substring(0, 4);
        } else {
            voltageText = vStr;
        }
        String voltageUnit = this.appContext.getString(R.string.voltage_unit);

        this.infoPairs.append(1, new Pair<>(this.appContext.getString(R.string.battery_info_voltage), this.appContext.getString(R.string.battery_info_value_2, voltageText, voltageUnit)));
        this.voltageSummary.setText(this.infoPairs.get(1).first);
        this.voltageValue.setText(Html.fromHtml(this.infoPairs.get(1).second));

        // A technology missing from the broadcast is null, and the format renders it as the text
        // null.
        this.infoPairs.append(2, new Pair<>(this.appContext.getString(R.string.battery_info_technology), this.appContext.getString(R.string.battery_info_value_1, technology)));
        this.technologySummary.setText(this.infoPairs.get(2).first);
        this.technologyValue.setText(Html.fromHtml(this.infoPairs.get(2).second));
    }
}
