/*
 * Click listener that drops any click arriving within 500 ms of the last accepted one and passes
 * the rest to onClickEffective.
 */
package com.zenbefen.android.main.listeners;

import android.view.View;

public abstract class OnClickEffectiveListener implements View.OnClickListener {
    /**
     * Static, so one 500 ms window is shared by every instance: a click on one button blocks a
     * quick click on another.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: if the last accepted click was at 1000 ms, a click at 1400 is dropped without
        // moving the window, and a click at 1500 is accepted.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
       if (!isFastDoubleClick()) {
           onClickEffective(v);
       }
    }

    public abstract void onClickEffective(View v);
}
