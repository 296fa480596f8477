/*
 * Hosts a MyViewPager and a TabLayout and links them in both directions. Both can come from a
 * layout passed to the second constructor, where they are found by id, or from child views picked
 * up by the hierarchy listener. Page scroll events drive the underline through TabLayout.move, and
 * a page selection updates the highlighted tab. setEnablePager turns swiping on or off.
 */
package com.obdelin.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbefen.android.app1958.R;

/**
 * ViewPager 与 TabLayout包含的容器
 */
public class TabPagerView extends FrameLayout implements ViewPager.OnPageChangeListener, ViewGroup.OnHierarchyChangeListener {

    protected MyViewPager viewPager;
    protected TabLayout tabLayout;
    protected View divider;


    public TabPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Catches the pager and the tab strip when they are direct children declared in XML.
        setOnHierarchyChangeListener(this);
    }

    /**
     * 动态加载布局
     *
     * @param context
     * @param tagPagerLayoutId
     */
    public TabPagerView(Context context, int tagPagerLayoutId) {
        super(context, null);
        View v = LayoutInflater.from(getContext()).inflate(tagPagerLayoutId, null);
        addView(v);
        // The inflated layout must hold views with the ids tab_layout, viewpager and divider.
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        viewPager = (MyViewPager) v.findViewById(R.id.viewpager);
        divider=v.findViewById(R.id.divider);
        tabLayout.setTagPagerView(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 是否可以滑动切换fragment
     * @param isEnable
     */
    public void setEnablePager(final boolean isEnable){
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the pager cannot be swiped; false passes
                // touches through.
                return !isEnable;
            }
        });
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    public TabLayout getTagLayout() {
        return tabLayout;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int currentPosition, float positionOffset, int positionOffsetPixels) {
        tabLayout.move(currentPosition, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // The underline is left alone here because move has already moved it during the scroll.
        tabLayout.updatePosition(position, false);
    }


    @Override
    public void onChildViewAdded(View parent, View child) {
        // Any ViewPager child must be a MyViewPager for this cast to succeed.
        if (child instanceof ViewPager) {
            viewPager = (MyViewPager) child;
            viewPager.setOnPageChangeListener(this);
        }
        if (child instanceof TabLayout) {
            tabLayout = (TabLayout) child;
            tabLayout.setTagPagerView(this);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }
}
