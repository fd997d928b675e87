package com.bralarix.fastcharging.toggle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One system setting of the shortcut dialog. A listener hears the state and the drawable for it
 * when it registers and after each change, on the main thread's next turn.
 */
public abstract class ToggleItem {

    public interface ToggleListener {
        void onToggleChanged(ToggleItem toggle, boolean isOn, int resId, boolean locked);
    }

    protected final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ToggleListener> listeners = new ArrayList<>();

    protected ToggleItem(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract boolean isEnabled();

    /**
     * The drawable for the current state.
     */
    protected abstract int getImageRes();

    /**
     * The action of the setting's system page.
     */
    protected abstract String getSettingsAction();

    /**
     * For a setting no app may change, the default: its system page opens instead.
     */
    public void setEnabled(boolean on, boolean locked) {
        openSettings();
    }

    public void addListener(ToggleListener listener) {
        listeners.add(listener);
        listener.onToggleChanged(this, isEnabled(), getImageRes(), false);
    }

    public void openSettings() {
        Intent intent = new Intent(getSettingsAction());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void notifyChanged(final boolean locked) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ToggleListener listener : listeners) {
                    listener.onToggleChanged(ToggleItem.this, isEnabled(), getImageRes(), locked);
                }
            }
        });
    }
}
