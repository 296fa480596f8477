/*
 * Working replacement of the pull-to-refresh library's pager class (com.handmark.pulltorefresh.library):
 * the support-v4 ViewPager that PullToRefreshViewPager wraps. Nothing is added.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PTRViewPager extends ViewPager {

	public PTRViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
