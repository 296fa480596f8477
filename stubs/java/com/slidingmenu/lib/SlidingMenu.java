/*
 * Working replacement of SlidingMenu (com.slidingmenu.lib), written from the app's calls only, in a
 * simple form: a FrameLayout holding a left menu, a right (secondary) menu and the content above
 * them. Showing a menu makes it visible and shifts the content aside, leaving the behind offset of
 * the content on screen; at most one menu is shown at a time. A horizontal swipe (over the whole
 * content, or from its edge in TOUCHMODE_MARGIN, never starting on an ignored view) opens or
 * closes a menu, and a tap on the shifted content closes it. Scroll scale and fading are kept but
 * not drawn; the shadow drawables are drawn at the content's edge.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;
	private final List<View> mIgnoredViews = new ArrayList<View>();

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mBehindSecondaryOffset;
	private int mShowing = SHOWING_CONTENT;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private int mShadowWidth;
	private float mBehindScrollScale;
	private boolean mFadeEnabled;
	private float mFadeDegree;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private boolean mTapClose;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		apply();
	}

	/** The content above the menus (the activity's content view). */
	public void setContent(View view) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The left menu. */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int res) {
		View view = LayoutInflater.from(getContext()).inflate(res, mSecondaryFrame, false);
		mSecondaryFrame.removeAllViews();
		mSecondaryFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Any value is taken here. SlidingMenu throws IllegalStateException for a mode other than
	 * LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		mMode = mode;
		if ((mShowing == SHOWING_MENU && mode == RIGHT) || (mShowing == SHOWING_SECONDARY && mode == LEFT)) {
			mShowing = SHOWING_CONTENT;
		}
		apply();
	}

	/**
	 * Any value is taken here, and there is no TOUCHMODE_NONE. Another value turns swiping off
	 * unless a menu shows. SlidingMenu throws IllegalStateException for an unknown touch mode.
	 */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** Width of the content left on screen when the left menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		apply();
	}

	/** Width of the content left on screen when the right menu shows. */
	public void setBehindSecondaryOffset(int offset) {
		mBehindSecondaryOffset = offset;
		apply();
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setSecondaryShadowDrawable(Drawable d) {
		mSecondaryShadow = d;
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/**
	 * Degrees outside 0 to 1 are taken here. SlidingMenu throws IllegalStateException for them.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		mIgnoredViews.remove(v);
	}

	/** True while the left or the right menu shows. */
	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	public void showMenu() {
		if (mMode != RIGHT) {
			mShowing = SHOWING_MENU;
			apply();
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			mShowing = SHOWING_SECONDARY;
			apply();
		}
	}

	public void showContent() {
		mShowing = SHOWING_CONTENT;
		apply();
	}

	/** Shows the content if a menu shows, else the left menu. */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * This moves everything at once. SlidingMenu's showMenu, showSecondaryMenu and showContent
	 * slide the content with an animation.
	 */
	private void apply() {
		int width = getWidth();
		((LayoutParams) mMenuFrame.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondaryFrame.getLayoutParams()).leftMargin = mBehindSecondaryOffset;
		mMenuFrame.setVisibility(mShowing == SHOWING_MENU ? View.VISIBLE : View.GONE);
		mSecondaryFrame.setVisibility(mShowing == SHOWING_SECONDARY ? View.VISIBLE : View.GONE);
		if (mShowing == SHOWING_MENU) {
			mContentFrame.setTranslationX(Math.max(0, width - mBehindOffset));
		} else if (mShowing == SHOWING_SECONDARY) {
			mContentFrame.setTranslationX(-Math.max(0, width - mBehindSecondaryOffset));
		} else {
			mContentFrame.setTranslationX(0);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				apply();
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mContentFrame.getTranslationX();
		if (mShowing == SHOWING_MENU && mShadow != null) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		} else if (mShowing == SHOWING_SECONDARY && mSecondaryShadow != null) {
			int right = left + getWidth();
			mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}

	private boolean onIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean onContent(MotionEvent ev) {
		float x = ev.getX() - mContentFrame.getTranslationX();
		return x >= 0 && x < getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// a tap on the shifted content closes the menu, as the content is not in use then
			mTapClose = isMenuShowing() && onContent(ev);
			boolean allowed = isMenuShowing() || (mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| mTouchModeAbove == TOUCHMODE_MARGIN && (mDownX < mMarginWidth || mDownX > getWidth() - mMarginWidth));
			if (!allowed || !isMenuShowing() && onIgnoredView(ev)) {
				mDownX = Float.NaN;
			}
			return mTapClose;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!Float.isNaN(dx) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
			}
			return mSwiping;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mTapClose;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!Float.isNaN(dx) && Math.abs(dx) > mTouchSlop) {
				mSwiping = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float d = ev.getX() - mDownX;
			if (mSwiping && !Float.isNaN(d)) {
				if (d > 0) {
					if (mShowing == SHOWING_SECONDARY) {
						showContent();
					} else if (mShowing == SHOWING_CONTENT) {
						showMenu();
					}
				} else if (mShowing == SHOWING_MENU) {
					showContent();
				} else if (mShowing == SHOWING_CONTENT) {
					showSecondaryMenu();
				}
			} else if (mTapClose) {
				showContent();
			}
			mSwiping = false;
			mTapClose = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			mTapClose = false;
			return true;
		}
		return true;
	}
}
