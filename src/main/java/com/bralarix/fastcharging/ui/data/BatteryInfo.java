/*
 * Plain mutable holder for one battery snapshot that can travel between components as a
 * Parcelable, such as the Intent extra BatteryInfoActivity reads. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. Any added field must therefore go into
 * both methods at the same position, or every later field reads shifted values.
 */
package com.bralarix.fastcharging.ui.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last battery readings, as ReceiverStatusBattery takes them from BATTERY_CHANGED, with the
 * estimated time left. Temperature is in tenths of a degree Celsius, voltage in millivolts.
 */
public class BatteryInfo implements Parcelable {
    public int level;
    public int scale;
    public int temperature;
    public int voltage;
    public String technology;
    public int health;
    public int status;
    public int plugged;
    public int hourLeft;
    public int minLeft;

    public BatteryInfo() {
    }

    /**
     * Used by CREATOR to rebuild an instance, and technology comes back null if it was written as
     * null.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        technology = in.readString();
        health = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        hourLeft = in.readInt();
        minLeft = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeString(technology);
        dest.writeInt(health);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(hourLeft);
        dest.writeInt(minLeft);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name.
     */
    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}
