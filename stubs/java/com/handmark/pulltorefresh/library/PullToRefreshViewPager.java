/*
 * Working replacement of PullToRefreshViewPager (com.handmark.pulltorefresh.library), usable from
 * a layout XML: a horizontal PullToRefreshBase around a PTRViewPager. It is ready to pull from the
 * start on the first page and from the end on the last page.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

public class PullToRefreshViewPager extends PullToRefreshBase<PTRViewPager> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PTRViewPager createRefreshableView(Context context, AttributeSet attrs) {
		PTRViewPager pager = new PTRViewPager(context, null);
		// The id is generated here, whereas the library gives the pager a fixed id resource.
		pager.setId(View.generateViewId());
		return pager;
	}

	@Override
	protected int getPullOrientation() {
		return HORIZONTAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		PTRViewPager pager = getRefreshableView();
		return pager.getAdapter() != null && pager.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PTRViewPager pager = getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		return adapter != null && pager.getCurrentItem() == adapter.getCount() - 1;
	}
}
