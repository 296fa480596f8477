/*
 * A pull-to-refresh ScrollView whose one child is a vertical container of header, a horizontal
 * content row and footer. dispatchTouchEvent watches each drag: one that starts at the top grows
 * the header's visible height, one at the bottom grows the footer's bottom margin, both by the
 * finger movement divided by 1.8. On release, a header pulled past its full height triggers
 * onRefresh and a footer pulled past 50px triggers onLoadMore, and a Scroller driven from
 * computeScroll shrinks them back. Callers end each round with stopRefresh or stopLoadMore, which
 * clear the loading flags and drag state.
 */
package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.Util;

public class XScrollerView extends ScrollView {

	/**
	 * -1 means no gesture is in progress, so the next event measures a delta of 0.
	 */
	public float mLastY = -1; // save event y
	public Scroller mScroller = null; // used for scroll back

	/**
	 * Finger movement is divided by this: a 90px drag changes the header or footer by 50px.
	 */
	public static final float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.
	public static final int SCROLLBACK_HEADER = 0;
	public static final int SCROLLBACK_FOOTER = 1;

	/**
	 * Compared with the footer's bottom margin in pixels, both while dragging and on release.
	 */
	public static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
														// at bottom, trigger
														// load more.
	public int mScrollBack;
	public XListViewHeader mHeaderView;
	public RelativeLayout mHeaderViewContent;
	protected LinearLayout dataView;
	public TextView mHeaderTimeView;
	/**
	 * Stays 0 until the first layout, so before then any pull counts as past the threshold.
	 */
	public int mHeaderViewHeight; // header content height, pulling beyond it
									// triggers refresh.
	public boolean mEnablePullRefresh = true;
	public boolean mPullRefreshing = false; // is refreashing.

	public XListViewFooter mFooterView;
	public RelativeLayout mFooterViewContent;
	public boolean mEnablePullLoad;
	public boolean mPullLoading;
	public boolean mIsFooterReady = false;

	public int mTotalItemCount;
	private boolean isShow = false;

	public AbsListView.OnScrollListener mScrollListener; // user's scroll
															// listener

	// the interface to trigger refresh and load more.
	public IXListViewListener mListViewListener;

	public String refresh_time;

	public TextView tv;

	public XScrollerView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	public XScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context) {
		initWithContext(context, null);
	}

	private LinearLayout container;

	private int y;

	public void initWithContext(Context context, AttributeSet attrs) {

		// Animates only the header height and footer margin back, stepped from computeScroll.
		mScroller = new Scroller(context, new DecelerateInterpolator());

		// init header view
		mHeaderView = new XListViewHeader(context);
		mHeaderView.setClickable(true);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);

		// init footer view
		mFooterView = new XListViewFooter(context);

		mFooterViewContent = (RelativeLayout) mFooterView.findViewById(R.id.xlistview_footer_content);

		// init header height
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Uses the content's declared layout height, not its measured height, as the
				// refresh threshold.
				mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.setMinimumHeight(Variable.HEIGHT - Util.toDip(50));
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(mHeaderView);

		dataView = new LinearLayout(context);
		// dataView is protected for subclasses to fill; it gets 6dp padding on each side.
		int offset = Util.toDip(6);
		dataView.setPadding(offset, offset, offset, offset);
		dataView.setOrientation(LinearLayout.HORIZONTAL);
		dataView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(dataView);

		container.addView(mFooterView);

		this.addView(container);
		setFadingEdgeLength(0);
	}

	public void setFooterReady(boolean ready) {
		mIsFooterReady = ready;
	}

	/**
	 * enable or disable pull down refresh feature.
	 *
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		this.mEnablePullRefresh = enable;
		// INVISIBLE hides the header content, but the header can still be pulled open; only the
		// refresh trigger checks mEnablePullRefresh.
		if (!mEnablePullRefresh) { // disable, hide the content
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 *
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);

		} else {
			// Re-enabling clears a stale loading flag so the next pull or footer click can call
			// onLoadMore.
			mPullLoading = false;
			// both "pull up" and "click" will invoke load more.
			mFooterViewContent.setVisibility(View.VISIBLE);
			if (!isShow) {

			}
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Clearing mPullRefreshing first makes resetHeaderHeight animate the header to 0 over 500ms;
	 * state is reset even when no refresh was running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight(500);
		}
		state = 0;
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
		state = 0;

	}

	/**
	 * set last refresh time
	 *
	 * @param time
	 */
	public void setRefreshTime(final String time) {
		// The label is set through a Handler on the calling thread's Looper, so the caller needs a
		// Looper; time must be a decimal millisecond string or parseLong throws when the message
		// runs.
		refresh_time = time;
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mHeaderTimeView.setText("" + getRefrshTime(Long.parseLong(time)));
			}
		}.sendEmptyMessage(0);
	}

	public void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	public void updateHeaderHeight(float delta) {
		// Adds the scaled drag to the header's visible height; fullScroll keeps the view at its
		// top while the header grows.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());

		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		fullScroll(View.FOCUS_UP);
	}

	public void resetHeaderHeight(int time) {
		// While refreshing, a header at or below full height is left alone; otherwise it animates
		// to full height when refreshing and to 0 when not. Example: refreshing, height 150, full
		// height 100 gives a scroll from 150 by -50. A time of 0 makes the next computeScroll jump
		// straight to the final height.
		int height = mHeaderView.getVisiableHeight();
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, time);
		// trigger computeScroll
		invalidate();
	}

	public void updateFooterHeight(float delta) {
		// Over 50px of margin the footer shows its ready state, unless loading is disabled or
		// already running.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
													// more.
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);

		fullScroll(View.FOCUS_DOWN);
	}

	public void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// computeScroll sets the margin straight to 0 on the first frame instead of following
			// the scroller's value.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, 500);
			invalidate();
		}
	}

	public void startLoadMore() {
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		// onLoadMore runs only when no load is in progress, so repeated triggers before
		// stopLoadMore only re-show the loading state.
		if (mListViewListener != null && !mPullLoading) {
			mListViewListener.onLoadMore();
		}
		mPullLoading = true;
	}

	/**
	 * Edge the current drag began at: 0 none, 1 top (header), 2 bottom (footer); once set it holds
	 * until release or a stop call.
	 */
	int state = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each ACTION_UP starts polling the scroll position to detect when fling scrolling
		// settles.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			check();
		}
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		// Taken before mLastY is updated, so a positive value means the finger moved down since
		// the last event.
		float deltaY = ev.getRawY() - mLastY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mLastY = ev.getRawY();

			// state 记录从哪边开始拖动: 1 顶部, 2 底部
			if (state == 1 || (getScrollY() == 0 && deltaY > 0f)) {
				state = 1;
			} else if (state == 2 || (getScrollY() + getHeight()) >= computeVerticalScrollRange()) {
				state = 2;
			} else {
				state = 0;
			}

			// The header follows the finger while open or pulled down, so pushing up on a closed
			// header falls through to normal scrolling; the footer branch mirrors this for an
			// upward drag.
			if (state == 1 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (state == 2 && ((mFooterView.getBottomMargin() > 0) || (-deltaY > 0))) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}

			break;

		// Every action other than MOVE, including DOWN, UP and CANCEL, ends the gesture here.
		default:
			mLastY = -1; // reset

			if (state == 2) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			} else if (state == 1) {
				// onRefresh is skipped if a refresh is already running; resetHeaderHeight(0) then
				// snaps the header to full height.
				if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null && !mPullRefreshing) {
						mListViewListener.onRefresh();
					}
					mPullRefreshing = true;
				}
				resetHeaderHeight(0);
			}
			state = 0;
			break;
		}
		// The event is always passed on, so the ScrollView scrolls normally alongside the header
		// and footer handling.
		return super.dispatchTouchEvent(ev);
	}

	private void check() {
		// Polls every 500ms until two readings of scrollY match, then calls stop(); y starts at 0,
		// so a first release at the top stops at once.
		if (y == getScrollY()) { // 停止后最终的位置
			stop();
		} else {
			y = getScrollY();
			checkHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	private Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			check();
		};
	};

	/**
	 * Hook for subclasses, called once scrolling has settled after a release; empty here.
	 */
	protected void stop() {

	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// mScrollBack = SCROLLBACK_FOOTER，footer为拖起来的。
			if (mScrollBack == SCROLLBACK_HEADER) {
				// postInvalidate below requests the next frame, so this repeats until the scroller
				// finishes.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(0);
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * 把刷新时间转为相对描述
	 */
	public String getRefrshTime(long time) {
		// Counts whole units, truncating: 0 means never, under 1 minute just now, then minutes,
		// hours under 24, days. Example: 3000 minutes ago is 50 hours, shown as 2 days. A future
		// time gives a negative count and reads as just now.
		String str_time;
		if (time == 0) {
			str_time = "从未";
		} else {
			long cur_time = System.currentTimeMillis();
			long min = (cur_time - time) / 1000 / 60;// 毫秒转为分钟

			if (min < 60) {
				if (min < 1) {
					str_time = "刚刚";
				} else {
					str_time = min + " 分钟前";
				}

			} else {
				long h = min / 60;
				if (h < 24) {
					str_time = h + " 小时前";
				} else {
					long day = h / 24;
					str_time = day + " 天前";
				}
			}
		}
		return str_time;
	}

	public void setFooterHeight(int heigth) {

	}

	public void setIsShowBottom(boolean show) {
		isShow = show;
	}

	/**
	 * 展示加在进度条
	 *
	 * @param visiableHeight
	 */
	public void showRefreshProgress(int visiableHeight) {
		// Shows the header refreshing at the given height without calling onRefresh; stopRefresh
		// later collapses it.
		mHeaderView.setVisiableHeight(visiableHeight);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
