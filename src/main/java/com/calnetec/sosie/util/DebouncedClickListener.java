package com.calnetec.sosie.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs onSingleClick once for a burst of clicks: a click within MINIMUM_INTERVAL of the last one
 * that ran is dropped.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MINIMUM_INTERVAL = 500;

    private long lastClickTime = -MINIMUM_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MINIMUM_INTERVAL) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
