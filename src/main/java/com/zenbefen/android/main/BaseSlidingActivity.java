package com.zenbefen.android.main;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.Util;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the sliding-menu main screen: the SlidingMenu activity (content plus a left and a right
 * menu) with BaseActivity's startup checks and the fields its swipe handling uses. The swipe
 * detection itself lives in the subclass's dispatchTouchEvent; this class only decides what a
 * swipe or the back key does on the home screen.
 */
public abstract class BaseSlidingActivity extends SlidingFragmentActivity {
	public Context mContext;
	public boolean mCanL2R = true;
	public SharedPreferenceService mSharedPreferenceService = null;
	/**
	 * These are the touch-down (x1, y1) and touch-up (x2, y2) points that the subclass records in
	 * dispatchTouchEvent to tell which way a swipe went.
	 */
	protected int x1 = 0;
	protected int y1 = 0;
	protected int x2 = 0;
	protected int y2 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		BaseActivity.initOrRestart(this);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
	}

	/**
	 * Back on the content opens the left menu (the home of this template); subclasses handle back
	 * while a menu is showing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling never finishes the
		// activity here. Repeats while the key is held also land here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A right-to-left swipe from the right edge opens the right (secondary) menu.
	 */
	public void right2Left() {
		Util.logt("BaseSliding", "right2Left");
		showSecondaryMenu();
	}

	/**
	 * This only logs. A subclass overrides it to act on a left-to-right swipe.
	 */
	public void left2Right() {
		Util.logt("BaseSliding", "left2Right");
	}
}
