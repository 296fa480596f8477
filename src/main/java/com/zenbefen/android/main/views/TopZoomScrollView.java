/*
 * A scroll view that stretches a target header when the user pulls down at the top and animates it
 * back on release. setTargetView must come before any touch; the target's layout params must be
 * LinearLayout params with a fixed height, which is stored as the default. Each move at the top
 * grows the height by a third of the finger's travel, and a cancelled copy of the event is sent to
 * the scroll view. On release, a Scroller shrinks the height over 500 ms, and computeScroll
 * applies each step. invokeOnScrolling is an empty hook called on each change.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class TopZoomScrollView extends ScrollView {

	private View targetView;
	private int defaultHeight;
	/**
	 * Divisor for finger travel: 90 px of pull grows the header by 30 px.
	 */
	private float OFFSET_RADIO = 3.0f;
	/**
	 * -1 means no gesture is being tracked; the first event that arrives sets it, even if
	 * ACTION_DOWN went to a child.
	 */
	private float mLastY = -1;
	public Scroller mScroller;

	private int state = 0;

	public TopZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setTargetView(View targetView) {
		this.targetView = targetView;
		defaultHeight = targetView.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		float deltaY = ev.getRawY() - mLastY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastY = -1;
			if (targetView.getLayoutParams().height > defaultHeight) {
				resetHeaderHeight(500);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getRawY();
			// At the top: stretch the target view instead of scrolling
			if (getScrollY() == 0 && (targetView.getLayoutParams().height > defaultHeight || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
				// Handing ScrollView a cancel copy stops its own drag, so the content doesn't
				// scroll while the header stretches; the original event is not passed on.
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				try {
					return super.onTouchEvent(cancelEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void resetHeaderHeight(int dur) {
		int height = targetView.getLayoutParams().height;
		if (height > defaultHeight) {
			int finalHeight = 0;
			if (height > defaultHeight)
				finalHeight = defaultHeight;
			// The Scroller's y value carries the height, e.g. from 400 to a default of 250 is a
			// delta of -150 over dur ms.
			mScroller.startScroll(0, height, 0, finalHeight - height, dur);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing: each frame writes the current height and asks for another frame
		// until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) targetView.getLayoutParams();
			lp.height = mScroller.getCurrY();
			targetView.setLayoutParams(lp);
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	private void updateHeaderHeight(float height) {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) targetView.getLayoutParams();
		// A drag back up stops at the default height: the reset on release only shrinks a taller one.
		lp.height = Math.max(defaultHeight, (int) (lp.height + height));
		targetView.setLayoutParams(lp);
		// Keeps the content pinned to the top while the header grows.
		fullScroll(FOCUS_UP);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void invokeOnScrolling() {
	}
}
