/*
 * Horizontally scrolling tab strip with a sliding underline. When a RelativeLayout child is added,
 * from XML or through setTags with a layout, the strip takes its cursor view and inserts a
 * LinearLayout row that holds the tabs. setTags builds one view per tag and sizes it for the
 * chosen show type, so that type, maxCount and the item callback must be set before it. A tab
 * click moves the linked TabPagerView's pager. move slides the underline while paging, and
 * updatePosition marks the selected tab, can snap the underline to it, and scrolls to center it.
 */
package com.obdelin.pager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView implements
        ViewGroup.OnHierarchyChangeListener {

    /**
     * SHOW_BY_WEIGHT divides the screen width among the tabs; SHOW_BY_SCOLL lets each tab wrap its
     * content and the strip scroll.
     */
    public static final int SHOW_BY_WEIGHT = 1;
    public static final int SHOW_BY_SCOLL = 2;

    //容器
    private RelativeLayout mContainer;
    //标签主体容器
    private LinearLayout mTagsContainer;
    //移动下划线
    private View mCursorView;
    /**
     * Shared by move and updatePosition; edited in place and set back on the cursor view.
     */
    RelativeLayout.LayoutParams lpCursor;
    private List<TabData> tags;
    private TabPagerView tagPagerView;
    //标签文字颜色
    private ColorStateList tabStateList;

    /**
     * Holds the tag views in the same order as tags, so an index picks the same tab in both lists.
     */
    private List<View> tagViews = new ArrayList<View>();
    private InitTagCallback initTagCallback;

    //显示类型
    private int SHOW_TYPE = SHOW_BY_SCOLL;
    private int DEFAULT_COUNT = 5;
    /**
     * Read only in SHOW_BY_WEIGHT mode.
     */
    private int maxCount = DEFAULT_COUNT;
    private DisplayMetrics dm;
    //Tag的总数
    private int tagSize = 0;
    /**
     * WRAP_CONTENT is negative, so the itemWidth > 0 check in initTags leaves scroll-mode tabs at
     * their own width.
     */
    private int itemWidth = 0;
    //当前选中的position
    private int postion = 0;

    public TabLayout(Context context, AttributeSet attrs)  {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets a RelativeLayout added as a child from XML be set up through onChildViewAdded.
        setOnHierarchyChangeListener(this);
        dm = getResources().getDisplayMetrics();
    }


    public void setTagPagerView(TabPagerView tagPagerView) {
        this.tagPagerView = tagPagerView;
    }

    public View getCursorView() {
        return mCursorView;
    }

    public void setTabStateList(ColorStateList tabStateList) {
        this.tabStateList = tabStateList;
    }

    public void setInitTagCallback(InitTagCallback initTagCallback) {
        this.initTagCallback = initTagCallback;
    }

    /**
     * 自定义tagitem
     *
     * @param testViewId
     */
    public void setTagItemLayout(int testViewId) {
        //初始化tag
        this.initTagCallback = new InitTagCallback() {
            @Override
            public View getView(int position, TabData bean) {
                // testViewId must have a TextView root for this cast; inflating with no parent
                // drops its root layout attributes.
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(testViewId, null);
                textView.setText(bean.getTitle());
                if (tabStateList != null) {
                    textView.setTextColor(tabStateList);
                }
                return textView;
            }
        };
    }

    /**
     * 设置显示方式
     * SHOW_BY_WEIGHT 或者 SHOW_BY_SCOLL
     *
     * @param showType
     */
    public void setShowType(int showType) {
        SHOW_TYPE = showType;
    }

    /**
     * 设置Tag标签
     *
     * @param tags
     */
    public void setTags(List<TabData> tags) {
        // A null or empty list is rejected before any state changes.
        if (tags == null || tags.size() == 0) {
            throw new RuntimeException("标签数不能为0");
        }
        this.tags = tags;
        tagSize = tags.size();
        initTags();
    }

    public void setTags(List<TabData> tags, int titleLayout) {
        if (tags == null || tags.size() == 0) {
            throw new RuntimeException("标签数不能为0");
        }
        this.tags = tags;
        tagSize = tags.size();
        RelativeLayout _container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(titleLayout, null);
        // Adding the container fires onChildViewAdded, which creates the tag row that initTags
        // fills.
        addView(_container);
        initTags();
    }

    /**
     * 在只有SHOW_BY_WEIGHT模式下使用
     *
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 加载Tag标签
     */
    private void initTags() {
        // Weight mode example: on a 1080-pixel-wide screen with maxCount 5, eight tags get 216
        // pixels each; three tags get 360 pixels each.
        if (SHOW_TYPE == SHOW_BY_SCOLL) {
            itemWidth = LayoutParams.WRAP_CONTENT;
        } else if (SHOW_TYPE == SHOW_BY_WEIGHT) {
            if (tags.size() > maxCount) {
                itemWidth = dm.widthPixels / maxCount;
            } else {
                itemWidth = dm.widthPixels / tags.size();
            }
        }
        // Any tabs from an earlier setTags are dropped before the new ones are built.
        mTagsContainer.removeAllViews();
        tagViews.clear();
        // The old selection went with the old tags; the new row starts on its first tag.
        postion = 0;
        if (initTagCallback == null) {
            setTagItemLayout(R.layout.default_tag_item_layout);
        }
        for (int i = 0; i < tags.size(); i++) {
            // The callback runs once per tag, in order, and its view's width and height are then
            // overwritten here.
            View tagView = this.initTagCallback.getView(i, tags.get(i));
            mTagsContainer.addView(tagView, i);
            // Each tab takes this strip's own layout height.
            tagView.getLayoutParams().height = getLayoutParams().height;
            if (itemWidth > 0) {
                tagView.getLayoutParams().width = itemWidth;
            }
            tagViews.add(tagView);
            // The tag holds the index that the click handler reads back.
            tagView.setTag(i);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tPostion = Integer.parseInt("" + v.getTag());
                    if (tagPagerView != null)
                        tagPagerView.getViewPager().setCurrentItem(tPostion, true);
                    if (pageSelectListener != null)
                        pageSelectListener.onPageSelect(tPostion);
                }
            });
        }
        lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
        if (tags != null && tags.size() > 0) {
            // Posted with a 10 ms delay because updatePosition reads tab widths and left edges,
            // which are only set once layout has run.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePosition(0, true);
                    if (tagPagerView != null) {
                        tagPagerView.onPageSelected(0);
                    }
                }
            }, 10);
        }
    }

    /**
     * Blends the underline between the current and next tab. Example: the current tab spans 0 to
     * 200, the next spans 200 to 360, and the offset is 0.25, giving left 50, right 240 and width
     * 190. On the last tab it stays on that tab.
     */
    public void move(int currentPosition, float currentPositionOffset) {
        View currentTab = mTagsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f 
        		&& (currentPosition < tagSize - 1)) {
            View nextTab = mTagsContainer.getChildAt(currentPosition + 1);
            float nextTabLeft = nextTab.getLeft();
            float nextTabRight = nextTab.getRight();
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
        }
        lpCursor.width = (int) (lineRight - lineLeft);
        lpCursor.leftMargin = (int) (lineLeft);
        mCursorView.setLayoutParams(lpCursor);
        mCursorView.invalidate();
    }

    public int getPostion() {
        return postion;
    }

    public int getSize() {
        return tagSize;
    }


    /**
     * 滑动时，更新标签
     *
     * @param pos
     */
    public void updatePosition(int pos, boolean widthUnderline) {
        // Deselects the previously selected index before selecting the new one; if both are the
        // same, that tab ends up selected.
        View vNext = tagViews.get(pos);
        View vCur = tagViews.get(postion);
        vCur.setSelected(false);
        vNext.setSelected(true);
        // Pager callbacks pass false, since move already places the underline during the scroll.
        if (widthUnderline) {
            int width = vNext.getWidth();
            int posNext = vNext.getLeft();
            lpCursor = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
            lpCursor.width = width;
            lpCursor.leftMargin = posNext;
            mCursorView.setLayoutParams(lpCursor);
            mCursorView.invalidate();
        }

        postion = pos;
        int[] location = new int[2];
        vNext.getLocationOnScreen(location);
        // Scrolls so the tab's center lands at the screen's center. Example: width 1080, tab at
        // screen x 700 and 200 wide, giving a scroll of 700 - 540 + 100 = 260.
        if (location[0] + vNext.getWidth() / 2 != dm.widthPixels / 2) {
            TabLayout.this.smoothScrollBy(location[0] - dm.widthPixels / 2 + vNext.getWidth() / 2, 0);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Only a RelativeLayout child is taken as the tab container.
        if (child instanceof RelativeLayout) {
            initTagView((RelativeLayout) child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

    private void initTagView(RelativeLayout container) {
        mContainer = container;
        // The container layout must contain a view with the id cursor.
        mCursorView = mContainer.findViewById(R.id.cursor);
        mTagsContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContainer.getLayoutParams().width, mContainer.getLayoutParams().height);
        lp.gravity = Gravity.CENTER;
        mTagsContainer.setLayoutParams(lp);
        // The container must already have at least one child; the row goes at index 1, after the
        // first child in drawing order.
        mContainer.addView(mTagsContainer, 1);
    }

    public interface InitTagCallback {
        public View getView(int position, TabData bean);
    }

    /**
     * Called only on tab clicks, not on swipes.
     */
    private OnPageSelectListener pageSelectListener;

    public void setPageSelectListener(OnPageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }
}
