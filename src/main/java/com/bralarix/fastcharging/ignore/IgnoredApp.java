package com.bralarix.fastcharging.ignore;

/**
 * An app the optimizer leaves running.
 */
public class IgnoredApp {
    private final String packageName;

    public IgnoredApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
