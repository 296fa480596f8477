package com.zenbefen.android.main.xlistview;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;

/**
 * ListView with pull-down refresh and pull-up (or tap) "load more", reported to an
 * IXListViewListener. The ListView twin of XScrollerView, driving the same XListViewHeader and
 * XListViewFooter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked yet.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private AbsListView.OnScrollListener mScrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight; // header content height, pulling beyond it triggers refresh.
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreshing.

	private XListViewFooter mFooterView;
	private View mFooterViewContent;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	private int mTotalItemCount;

	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	private final static int SCROLL_DURATION = 400; // scroll back duration
	private final static int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px at bottom, trigger
														// load more.
	private final static float OFFSET_RADIO = 1.8f; // support iOS like pull feature.

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView needs the scroll event, and it will dispatch the event to the user's listener
		// (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The declared height of the header content, as XScrollerView reads it.
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		addHeaderView(mHeaderView);

		// init footer view; it is added in setAdapter, after the caller's own footers.
		mFooterView = new XListViewFooter(context);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		// Hidden until setPullLoadEnable(true).
		mFooterViewContent.setVisibility(View.GONE);

		setFadingEdgeLength(0);
	}

	/**
	 * topMargin is empty space above the pull header (room for a bar drawn over the list),
	 * bottomMargin empty space below the footer, loadingColor the colour of the header spinner.
	 * Padding set on the list itself stays free for the caller.
	 */
	public void init(int topMargin, int bottomMargin, int loadingColor) {
		mHeaderView.setPadding(0, topMargin, 0, 0);
		mFooterView.setPadding(0, 0, 0, bottomMargin);
		mHeaderView.setLoadingColor(loadingColor);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure XListViewFooter is the last footer view, and only add once.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) { // disable, hide the content
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// When disabled the footer stays in the list, but it is empty and does not take clicks.
		if (!mEnablePullLoad) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears a load left running, so the next pull or tap can start one.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		// Back to normal also when the header was opened without a refresh running.
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * set last refresh time, given as milliseconds since 1970 in text; anything else is shown as
	 * it is.
	 */
	public void setRefreshTime(final String time) {
		final String text = getRefreshTimeText(time);
		// setText must run on the main thread. Calls from other threads are posted to the view.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mHeaderTimeView.setText(text);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					mHeaderTimeView.setText(text);
				}
			});
		}
	}

	/**
	 * Opens the header to visiableHeight in its refreshing state, as if the user had pulled it;
	 * stopRefresh closes it.
	 */
	public void showRefreshProgress(int visiableHeight) {
		mHeaderView.setVisiableHeight(visiableHeight);
		// With mPullRefreshing set, a release cannot fire onRefresh again until stopRefresh.
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// The int cast truncates. A 1 px move divided by 1.8 gives 0.55 and adds nothing.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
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
		// The Scroller animates the header height; computeScroll applies getCurrY.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A negative sum is ignored by setBottomMargin, so the previous margin stays.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load more.
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Scrolls the margin from its current value down to 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		// onLoadMore is called once; mPullLoading stays true until stopLoadMore, which the
		// listener may already call from inside onLoadMore.
		if (!mPullLoading) {
			mPullLoading = true;
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event may arrive without ACTION_DOWN, so tracking starts from whatever event
		// comes first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly open, moves in both directions resize it until it closes.
			if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move ends the pull, including cancel.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					// Refresh fires only on release beyond the full header height.
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Either hides the header or settles it at full height while refreshing.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true while the scroll back is still animating.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Asks for another frame so computeScroll runs again until the Scroller finishes.
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	private void invokeOnScrolling() {
		// Only listeners that also implement XScrollerView.OnXScrollListener hear about header
		// moves.
		if (mScrollListener instanceof XScrollerView.OnXScrollListener) {
			((XScrollerView.OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// send to user's listener
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 把刷新时间转为相对描述, as XScrollerView.getRefrshTime does.
	 */
	private String getRefreshTimeText(String time) {
		long millis;
		try {
			millis = Long.parseLong(time);
		} catch (NumberFormatException e) {
			// Long.parseLong(null) throws NumberFormatException, so a null time ends up here.
			return time == null ? "从未" : time;
		}
		if (millis == 0) {
			return "从未";
		}
		// Integer division. 90 minutes gives "1 小时前", 1500 minutes gives "1 天前", and a time in the
		// future falls under one minute.
		long min = (System.currentTimeMillis() - millis) / 1000 / 60;// 毫秒转为分钟
		if (min < 1) {
			return "刚刚";
		} else if (min < 60) {
			return min + " 分钟前";
		} else if (min / 60 < 24) {
			return min / 60 + " 小时前";
		}
		return min / 60 / 24 + " 天前";
	}

}
