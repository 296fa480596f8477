package com.obdelin.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;

import java.util.List;

public class FragmentPagerView extends TabPagerView {
    public FragmentPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentPagerView(Context context, int tagPagerLayoutId) {
        super(context, tagPagerLayoutId);
    }

    private List<Fragment> views;

    /**
     * 设置fragment的view
     *
     * @param views
     */
    public void setViews(List<Fragment> views, FragmentManager fm) {
        // The list is read live by the adapter; getCount treats a null list as zero pages.
        this.views = views;
        // A new adapter is made on each call so the pager picks up the new list and manager.
        viewPager.setAdapter(new ViewPagerAdapter(fm));
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the caller's fragment instance for the position; the position must be within
            // the list.
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The manager keeps fragments by item id, so the id follows the fragment, not its
            // position: a new list's fragments are not mistaken for the old ones.
            return views.get(position).hashCode();
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }
    }
}
