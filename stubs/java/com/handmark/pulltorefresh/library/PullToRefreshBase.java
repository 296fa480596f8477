/*
 * Working replacement of Chris Banes' PullToRefreshBase (com.handmark.pulltorefresh.library),
 * written from the app's calls only, in a simple form: a LinearLayout holding the refreshable view
 * between a header and a footer label. Dragging the view past its start (or end) edge and letting
 * go refreshes from that side (both sides are on). onRefreshComplete() ends the refreshing state.
 * No scrolling physics.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only the refreshable view moves while pulling, by half the drag, and a fixed label appears once
 * refreshing starts. The library's default mode pulls from the start only, and the library reads
 * ptr layout attributes. This stub always allows both ends, reads no attributes, and has no mode
 * setting and no pull or release labels.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final String REFRESHING_LABEL = "正在载入...";

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;

	private final int mTouchSlop;
	private final float mPullThreshold;
	private float mDownX, mDownY;
	private int mPullDirection; // 0 none, 1 from start, -1 from end

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(getPullOrientation());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = 64 * context.getResources().getDisplayMetrics().density;
		mHeader = makeLabel(context);
		mFooter = makeLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		LayoutParams lp = getPullOrientation() == HORIZONTAL
				? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
				: new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		addView(mHeader);
		addView(mRefreshableView, lp);
		addView(mFooter);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** HORIZONTAL or VERTICAL: the direction of pulling. */
	protected abstract int getPullOrientation();

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Hides the label at once, whereas the library scrolls its header back with an animation.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void startRefreshing(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setVisibility(View.VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private TextView makeLabel(Context context) {
		TextView label = new TextView(context);
		label.setText(REFRESHING_LABEL);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(View.GONE);
		return label;
	}

	private float pullDistance(MotionEvent ev) {
		return getPullOrientation() == HORIZONTAL ? ev.getX() - mDownX : ev.getY() - mDownY;
	}

	private float crossDistance(MotionEvent ev) {
		return getPullOrientation() == HORIZONTAL ? ev.getY() - mDownY : ev.getX() - mDownX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float d = pullDistance(ev);
			if (!mRefreshing && Math.abs(d) > mTouchSlop && Math.abs(d) > Math.abs(crossDistance(ev))) {
				if (d > 0 && isReadyForPullStart()) {
					mPullDirection = 1;
				} else if (d < 0 && isReadyForPullEnd()) {
					mPullDirection = -1;
				}
			}
			break;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullDirection == 0) {
			return false;
		}
		float d = pullDistance(ev) / 2;
		d = mPullDirection > 0 ? Math.max(0, d) : Math.min(0, d);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getPullOrientation() == HORIZONTAL) {
				mRefreshableView.setTranslationX(d);
			} else {
				mRefreshableView.setTranslationY(d);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRefreshableView.setTranslationX(0);
			mRefreshableView.setTranslationY(0);
			int direction = mPullDirection;
			mPullDirection = 0;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(d) >= mPullThreshold) {
				startRefreshing(direction > 0);
			}
			break;
		}
		return true;
	}
}
