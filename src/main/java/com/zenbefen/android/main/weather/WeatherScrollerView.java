/*
 * Wraps a vertical container, a WeatherHeaderView above a padded dataView, in a ScrollView and
 * adds pull-to-refresh. Downward drags at the top grow the header by the drag distance divided by
 * 1.8. Releasing past mHeaderViewHeight starts a refresh, calls the IXListViewListener once and
 * settles the header at that height; otherwise the header collapses, with mScroller stepping the
 * height and computeScroll applying each step. Separately, every release starts a 500 ms poll that
 * calls the overridable stop() once scrolling settles, and each vertical scroll change is reported
 * to a ScrollerChange.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;

/**
 * This class describes the special ScrollerView
 */
public class WeatherScrollerView extends ScrollView {
    public final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Drag distance is divided by this: a 90 px finger move grows the header by 50 px.
     */
    public final static float OFFSET_RADIO = 1.8f; // support iOS like pull
                                                   // feature.

    public float mLastY = -1; // save event y
    public Scroller mScroller; // used for scroll back
    public AbsListView.OnScrollListener mScrollListener; // user's scroll listener

    // the interface to trigger pull refresh action
    public IXListViewListener mListViewListener;

    // is refreashing
    public boolean mPullRefreshing = false;
    // the header view
    public WeatherHeaderView mHeaderView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    public int mHeaderViewHeight;
    // for mScroller, scroll back from header or footer.
    public static final int SCROLLBACK_HEADER = 0;

    public static final int SCROLLBACK_FOOTER = 1;

    /**
     * Selects what computeScroll resizes; only SCROLLBACK_HEADER is acted on.
     */
    public int mScrollBack;

    public int mTotalItemCount;

    public String refresh_time;

    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        public void onXScrolling(View view);
    }

    public boolean mEnablePullRefresh = true;

    public WeatherScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context, attrs);
    }

    public WeatherScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context, attrs);
    }

    public WeatherScrollerView(Context context) {
        super(context);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        initWithContext(context, null);
    }

    protected LinearLayout dataView;

    private LinearLayout container;

    public void initWithContext(Context context, AttributeSet attrs) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderView = new WeatherHeaderView(context);
        // Threshold past which a release triggers a refresh, and the resting height of the header
        // while refreshing.
        mHeaderViewHeight = Util.toDip(60);

        container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        container.setMinimumHeight(Variable.HEIGHT - Util.toDip(50));
        container.setOrientation(LinearLayout.VERTICAL);
        // Header first, so it sits above the data and pushes it down as it grows.
        container.addView(mHeaderView);

        dataView = new LinearLayout(context);
        int padding = Util.toDip(6);
        dataView.setPadding(padding, padding, padding, padding);
        dataView.setOrientation(LinearLayout.VERTICAL);
        dataView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        container.addView(dataView);

        addView(container);
        setFadingEdgeLength(0);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;

        if (!mEnablePullRefresh) { // disable, hide the content
            // Only hides the header; drags can still change its height, but it never reaches the
            // ready or refreshing state.
            mHeaderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * stop refresh, reset header/footer views.
     */
    public void stopRefresh() {

        // Does nothing unless a refresh is running; clearing the flag first makes
        // resetHeaderHeight collapse to 0 over 500 ms instead of settling at the threshold.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight(500);
            mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
        }
    }

    public void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) mScrollListener;
            l.onXScrolling(this);
        }
    }

    public void updateHeaderHeight(float delta) {

        // The cast truncates toward zero, so scaled moves under 1 px change nothing, and negative
        // deltas shrink the header down to 0.
        mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());

        // While refreshing, the header keeps its refreshing state whatever its height.
        if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新头部状态
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(WeatherHeaderView.STATE_READY);
            } else {
                mHeaderView.setState(WeatherHeaderView.STATE_NORMAL);
            }
        }

        // Holds the scroll at the top while the header changes, so the drag resizes the header
        // rather than scrolling the content.
        fullScroll(View.FOCUS_UP);
    }

    /**
     * reset header view's height.
     */
    public void resetHeaderHeight(int dur) {
        int height = mHeaderView.getVisiableHeight();

        // refreshing and header isn't shown fully. do nothing.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Example: while refreshing, height 200 with threshold 120 scrolls by -80 to 120; when not
        // refreshing, it scrolls by -200 to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, dur);
        // trigger computeScroll
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Starts the settle poll on every release, before the release is handled below.
            check();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y becomes the reference for the next move's delta.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();

                // Grows the header when pulling down at the top, and keeps tracking both
                // directions while any header is visible, so pushing up shrinks it.
                if ((getScrollY() == 0 && deltaY > 0) || mHeaderView.getVisiableHeight() > 0) {// 在顶部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Handles UP and CANCEL; a second finger going down or up leaves the drag as it is.
            // onRefresh fires only on the first release past the threshold, not while a refresh is
            // already running.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                    mHeaderView.setState(WeatherHeaderView.STATE_REFRESHING);

                    if (mListViewListener != null && !mPullRefreshing) {
                        mListViewListener.onRefresh();
                    }

                    mPullRefreshing = true;
                }

                // Zero duration makes the header jump to its target on the next computeScroll.
                resetHeaderHeight(0);

                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    // polls the scroll position until it stops changing, then calls stop()
    private void check() {
        // lastScrollY starts at 0, so a release at the top calls stop() at once; otherwise it
        // rechecks every 500 ms until two readings match.
        if (lastScrollY == getScrollY()) {
            stop();
        } else {
            lastScrollY = getScrollY();
            checkHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Empty hook for subclasses, run once scrolling has settled after a release.
     */
    protected void stop() {
    }

    private int lastScrollY;

    private Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            WeatherScrollerView.this.check();
        }

    };

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                // Each step writes the scroller's current Y as the header height until the scroll
                // finishes.
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            }
            // Requests another frame so computeScroll runs again.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private ScrollerChange change;

    public void setChange(ScrollerChange change) {
        this.change = change;
    }

    public interface ScrollerChange {
        public void change(float f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Passes the new top offset t only when the vertical position actually changed.
        if (change != null && t != oldt) {
            change.change(t);
        }
    }

}
