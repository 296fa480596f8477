/*
 * Plain stand-in for Vitamio's MediaController (io.vov.vitamio.widget): no controls are drawn; it
 * keeps the shown/hidden state that VideoView toggles on a tap, hiding itself after 3 seconds.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private boolean mShowing;

	public MediaController(Context context) {
		super(context);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		mShowing = true;
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, DEFAULT_TIMEOUT);
	}

	public void hide() {
		mShowing = false;
		mHandler.removeCallbacks(mHide);
	}
}
