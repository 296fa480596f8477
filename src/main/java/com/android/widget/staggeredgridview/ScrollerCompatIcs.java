package com.android.widget.staggeredgridview;

import android.annotation.TargetApi;
import android.widget.Scroller;

/**
 * Implementation for ICS devices.
 */
class ScrollerCompatIcs {
    /**
     * Returns the current velocity.
     *
     * @return The original velocity less the deceleration. Result may be
     * negative.
     * @see android.widget.Scroller#getCurrVelocity()
     */
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        // Delegates straight to the platform call, which exists only from API 14, so callers must
        // check the SDK level before using this class.
        return scroller.getCurrVelocity();
    }
}
