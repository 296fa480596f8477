package com.obdelin.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tab bar and pager over a plain list of views: the View twin of FragmentPagerView.
 */
public class SimplePagerView extends TabPagerView {

    /**
     * The pages, in tab order; subclasses read them by position.
     */
    protected List<View> views;

    /**
     * Main-thread handler for subclasses' delayed work.
     */
    protected Handler handler = new Handler();

    /**
     * This only records the last value passed to enableTabBar. The visibility itself is set in
     * that method.
     */
    protected boolean isEnableTabBar = true;

    public SimplePagerView(Context context, int tagPagerLayoutId) {
        super(context, tagPagerLayoutId);
    }

    /**
     * Shows or hides the tab bar (and the divider under it).
     */
    public void enableTabBar(boolean enable) {
        isEnableTabBar = enable;
        int visibility = enable ? View.VISIBLE : View.GONE;
        tabLayout.setVisibility(visibility);
        // The divider may be null, and then only the tab bar is toggled.
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    /** An empty pager (before its first setViews) has no tab to move the underline to. */
    @Override
    public void onPageScrolled(int currentPosition, float positionOffset, int positionOffsetPixels) {
        if (views != null && !views.isEmpty()) {
            super.onPageScrolled(currentPosition, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Sets the pages. A new adapter is made on each call, so the pager picks up the new list;
     * views already shown may be passed again.
     */
    public void setViews(List<View> views) {
        this.views = views;
        viewPager.setAdapter(new ViewPagerAdapter());
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // views is null until the first setViews call. In that case the pager shows no pages
            // and does not fail.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            // A page reused from an earlier adapter may still sit in the pager.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in views, so a later instantiateItem adds the same object again.
            container.removeView((View) object);
        }
    }
}
