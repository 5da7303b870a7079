package com.landevan.ubabe.core.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming within NO_REPEAT_WINDOW_MS of the last tap it let
 * through.
 */
public abstract class OnNoRepeatClickListener implements View.OnClickListener {

    private static final long NO_REPEAT_WINDOW_MS = 1000L;

    private boolean clickedBefore;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clickedBefore && now - lastClickTime < NO_REPEAT_WINDOW_MS) {
            return;
        }
        clickedBefore = true;
        lastClickTime = now;
        onNoRepeatClick(v);
    }

    /**
     * Called for each tap that is not a repeat.
     */
    public abstract void onNoRepeatClick(View v);
}
