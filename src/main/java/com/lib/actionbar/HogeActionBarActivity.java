/*
 * Base activity that puts a HogeActionBar over each screen: onCreate builds a FrameLayout root
 * holding the bar, and the setContentView overloads funnel into setContentView(View, boolean),
 * which swaps in content behind the bar, either pushed below it by the bar height or overlapping
 * it. The activity is its own menu listener; the left icon finishes it, and subclasses override
 * onMenuClick for other ids.
 */
package com.lib.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

public class HogeActionBarActivity extends FragmentActivity implements HogeActionBar.OnMenuClickListener {
    protected FrameLayout layout = null;
    protected HogeActionBar actionBar;
    private final int ACTIONBAR_ID = 1;
    private boolean isBelowActionBar;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        // super is called directly because this class's own overloads expect the root and bar to
        // exist already.
        super.setContentView(layout);
        actionBar = new HogeActionBar(this, null);
        actionBar.setMenuClickListener(this);
        actionBar.setId(ACTIONBAR_ID);
        layout.addView(actionBar);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, true);
    }

    /**
     * @param layoutResID
     * @param isBelowActionBar 是否在ActionBar下方
     */
    public void setContentView(int layoutResID, boolean isBelowActionBar) {
        // Inflating with a null root drops the XML root's layout_ attributes; full-size
        // FrameLayout params are supplied afterwards.
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v, isBelowActionBar);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, true);
    }

    public void setContentView(View view, boolean isBelowActionBar) {
        this.isBelowActionBar = isBelowActionBar;
        if (contentView != null) {
            layout.removeView(contentView);
        }
        this.contentView = view;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (isBelowActionBar) {
            lp.topMargin = actionBar.getBarHeight();
        }
        // Index 0 puts the content beneath the bar in drawing order, so the bar stays on top where
        // they overlap.
        layout.addView(view, 0, lp);
    }

    public void enabledActionBar(boolean enable) {
        // Only below-bar content has a margin to adjust, and contentView must already be set in
        // that case.
        if (isBelowActionBar) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            lp.topMargin = enable ? actionBar.getBarHeight() : 0;
            contentView.setLayoutParams(lp);
        }
        actionBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case HogeActionBar.ACTIONBAR_ICON:// 返回按钮事件
                finish();
                break;
            case HogeActionBar.ACTIONBAR_TITLE:// TITLE事件
                break;
            default:
                break;
        }
    }

}
