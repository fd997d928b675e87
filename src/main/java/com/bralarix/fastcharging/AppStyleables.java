package com.bralarix.fastcharging;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

/**
 * The custom views' attribute arrays, declared in res/values/attrs.xml. The attribute names sort
 * in the index order the views read: MyLanguageView 0 checked, 1 name; MySwitchView 0 checked,
 * 1 off colour, 2 on colour.
 */
public final class AppStyleables {
    public static final class Styleable {
        public static final int[] MyLanguageView = R.styleable.MyLanguageView;
        public static final int[] app = R.styleable.MySwitchView;
    }
}
