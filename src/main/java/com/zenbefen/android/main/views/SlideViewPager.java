package com.zenbefen.android.main.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The pager inside a SlideImageView. While a finger is on it, the containers around the slider
 * (list, tab pager, sliding menu) are asked not to take the gesture, so a sideways swipe pages the
 * images instead of switching tabs or opening the menu.
 */
public class SlideViewPager extends ViewPager {

	private SlideImageView parentLayout;

	/**
	 * The touch slop in pixels for this device's density.
	 */
	private int touchSlop;

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setParentLayout(SlideImageView parentLayout) {
		this.parentLayout = parentLayout;
	}

	private float downX;
	private float downY;
	private boolean directionDecided;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a parent layout this behaves as a plain ViewPager.
		if (parentLayout != null) {
			// getAction matches only single-pointer actions; second-finger events fall through
			// untouched.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				directionDecided = false;
				// The request travels up from the slider through every ancestor.
				parentLayout.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				// Decided once per gesture, after the finger has moved past the touch slop: a mostly
				// vertical move is handed back, so the list around the slider can scroll.
				if (!directionDecided && (dx > touchSlop || dy > touchSlop)) {
					directionDecided = true;
					// A tie between dx and dy counts as sideways and stays with the pager.
					parentLayout.requestDisallowInterceptTouchEvent(dx >= dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released at the end of every gesture, so the next one starts with the ancestors
				// free to intercept.
				parentLayout.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
