package com.zenbefen.android.main.pub_module;

import android.content.Context;
import android.util.AttributeSet;

import com.obdelin.pager.MyViewPager;

/**
 * ViewPager for pages of zoomable PhotoViews: MyViewPager already drops the touch events a pinch
 * inside a PhotoView can leave with a pointer index the pager no longer knows.
 */
public class PhotoViewPager extends MyViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	/**
	 * This is the constructor used when the pager is inflated from XML.
	 */
	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
