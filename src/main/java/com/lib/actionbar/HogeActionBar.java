/*
 * A custom action bar view that lays out three LinearLayout groups inside a RelativeLayout: a
 * full-width center group holding the title, a left group holding one action view, and a right
 * group of menu views looked up by integer tags. The constructor reads several settings from the
 * style named by the theme's actionbarStyle attribute: bar height, colors, title gravity and text
 * size, divider visibility and side paddings. It then builds the groups and a 1dp bottom divider.
 * Each method that adds or removes a child calls update(), which re-pads the center group so the
 * title stays clear of the side groups. Clicks on the title, the left view and each menu view all
 * go to one OnMenuClickListener with an id.
 */
package com.lib.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.lib.R;

public class HogeActionBar extends RelativeLayout {
    /**
     * Id reported to the listener for clicks on the left action view; menu ids and tags share one
     * integer space, so addMenu ids should avoid -1, -2 and -3.
     */
    public static final int ACTIONBAR_ICON = -2;
    public static final int ACTIONBAR_TITLE = -3;
    /**
     * Tag that marks the loading spinner in the right group; a menu added with id -1 would be
     * found by showLoading, isLoadingShowing and hideLoading as if it were the spinner.
     */
    private static final int ACTIONBAR_PROGRESS = -1;

    private Context mContext;
    private LinearLayout layout_left, layout_right, layout_center;
    private OnMenuClickListener menuClickListener;
    private View divider;

    /**
     * Pixels, not dp; the constructor replaces it with the style value, the layout_height
     * attribute or a 45dp fallback.
     */
    private int barHeight = 45;
    private int background = Color.WHITE;
    private int titleColor = Color.BLACK;
    private int titleGravity = Gravity.CENTER;
    private int dividerColor = Color.DKGRAY;
    /**
     * Applied in sp when setTitle builds the title view.
     */
    private float titleTextSize = 19;
    private float density;

    /**
     * Field initializers run before the constructor body sets density, so this is 0 until the
     * constructor's last step sets it to 80dp.
     */
    private int actionWidth = toDip(50);

    /**
     * 构造函数
     *
     * @param context
     */
    public HogeActionBar(Context context, AttributeSet attrs) {
        // Bar settings come from the style resolved below, not from the XML attributes passed in,
        // except for layout_height.
        super(context, attrs, R.attr.actionbarStyle);
        mContext = context;

        density = mContext.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER_VERTICAL);

        // Looks up which style resource the theme names for the bar, falling back to
        // R.style.HogeActionBar when the theme does not set actionbarStyle.
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(new int[]{R.attr.actionbarStyle});
        int barId = ta.getResourceId(0, R.style.HogeActionBar);
        ta.recycle();

        TypedArray taaction = mContext.getTheme().obtainStyledAttributes(barId, R.styleable.HogeActionBar);
        barHeight = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_height, barHeight);

        if (attrs != null) {
            // An explicit android:layout_height overrides the style height; getAttributeIntValue
            // returns the current value when the attribute is absent.
            barHeight = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "layout_height", barHeight);
        }
        // Non-positive heights, such as the -1 and -2 that match_parent and wrap_content carry,
        // fall back to 45dp; with density 2 that is 90px.
        if (barHeight <= 0) {
            barHeight = (int) (45 * density);
        }

        background = taaction.getColor(R.styleable.HogeActionBar_background, Color.WHITE);
        titleColor = taaction.getColor(R.styleable.HogeActionBar_titleColor, Color.BLACK);
        dividerColor = taaction.getColor(R.styleable.HogeActionBar_dividerColor, Color.CYAN);
        // The style stores title gravity as a code: 1 means left, 2 means right, anything else
        // center, mapped here to Gravity flags.
        titleGravity = taaction.getInteger(R.styleable.HogeActionBar_titleGravity, 0);
        if (titleGravity == 1) {
            titleGravity = Gravity.LEFT | Gravity.CLIP_VERTICAL;
        } else if (titleGravity == 2) {
            titleGravity = Gravity.RIGHT | Gravity.CLIP_VERTICAL;
        } else {
            titleGravity = Gravity.CENTER;
        }
        titleTextSize = taaction.getFloat(R.styleable.HogeActionBar_titleTextSize, 19);

        boolean dividerShow = taaction.getBoolean(R.styleable.HogeActionBar_dividerVisible, false);

        int paddingLeft = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_leftPadding, 0);
        int paddingRight = taaction.getDimensionPixelSize(R.styleable.HogeActionBar_rightPadding, 0);

        // Recycled only after every attribute has been read; the array must not be read
        // afterwards.
        taaction.recycle();

        layout_left = new LinearLayout(mContext);
        layout_right = new LinearLayout(mContext);
        layout_center = new LinearLayout(mContext);

        // 左
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout_left.setLayoutParams(params);
        layout_left.setPadding(paddingLeft, 0, 0, 0);
        layout_left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // 右
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout_right.setLayoutParams(params);
        layout_right.setPadding(0, 0, paddingRight, 0);
        layout_right.setOrientation(LinearLayout.HORIZONTAL);
        layout_right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // 中
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The center group spans the whole bar; its padding, set in update(), keeps the title out
        // from under the side groups.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_center.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        layout_center.setLayoutParams(params);

        // The center group is added first, so the left and right groups are drawn above it where
        // they overlap.
        this.removeAllViews();
        this.addView(layout_center);
        this.addView(layout_left);
        this.addView(layout_right);

        // 分割线
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider = new View(mContext);
        divider.setBackgroundColor(dividerColor);
        divider.setLayoutParams(params);
        this.addView(divider);
        setDividerVisible(dividerShow);

        this.setBackgroundColor(background);
        setActionBarHeight(barHeight);
        // Set here because density is known only now; every later update() uses this width.
        actionWidth = toDip(80);
    }

    private int toDip(int value) {
        return (int) (value * density);
    }

    public int getBarHeight() {
        return this.barHeight;
    }

    /**
     * Stores the gravity for titles that setTitle creates later and for update()'s padding choice,
     * but the center group keeps its current padding until the next update().
     */
    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
        layout_center.setGravity(gravity);
    }

    public void setMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Replaces the bar's layout params with full-width RelativeLayout params of the given pixel
     * height; barHeight and getBarHeight() keep their old value.
     */
    public void setActionBarHeight(int height) {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 设置TITLE.<br>
     *
     * @param title TITLE 名
     */
    public TextView setTitle(String title) {
        // Replaces the center content with a single-line TextView that ellipsizes at the end,
        // takes the stored gravity, color and sp size, and reports clicks as ACTIONBAR_TITLE; the
        // view is returned so callers can adjust it.
        TextView textView = new TextView(mContext);
        textView.setText(title);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        textView.setSingleLine();
        textView.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
                }
            }
        });
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleTextSize);
        textView.setTextColor(titleColor);
        layout_center.removeAllViews();
        layout_center.addView(textView);
        update();
        return textView;
    }

    /**
     * Setting a color also forces the divider visible, undoing hideDivider or a false
     * dividerVisible style value.
     */
    public void setDividerColor(int c) {
        divider.setVisibility(View.VISIBLE);
        divider.setBackgroundColor(c);
    }

    /**
     * 设置TITLE字体颜色
     *
     * @param color
     */
    public void setTitleColor(int color) {
        // The color is kept for later setTitle calls even when no title exists; only a TextView in
        // the first center slot is recolored now.
        this.titleColor = color;
        if (layout_center.getChildCount() == 0) {
            return;
        }
        View v = layout_center.getChildAt(0);
        if (v == null) {
            return;
        }
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }
    }

    /**
     * 设置TITLE图片
     *
     * @param drawableId
     */
    public void setTitleImg(int drawableId) {
        // The drawable becomes the background of an empty TextView, so its size follows the view's
        // layout, and it replaces any text title.
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(drawableId);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
                }
            }
        });
        layout_center.removeAllViews();
        layout_center.addView(textView);
        update();
    }

    public void update() {
        // For titleGravity exactly Gravity.LEFT or Gravity.RIGHT, the left padding is actionWidth
        // and the right padding is the right group's width. For Gravity.CENTER both sides use the
        // larger of the two so the title stays centered: with density 2, actionWidth is 160px, so
        // a 100px right group gives 160px each side and a 200px one gives 200px. Any other gravity
        // leaves the padding unchanged.
        int sidePadding = actionWidth;
        // getWidth() reflects the last layout pass, so a menu added just before this call is not
        // yet counted, and before the first layout it is 0.
        int rightWidth = layout_right.getWidth();
        switch (titleGravity) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
                sidePadding = sidePadding == 0 ? actionWidth : sidePadding;
                layout_center.setPadding(sidePadding, 0, rightWidth, 0);
                break;
            case Gravity.CENTER:
                sidePadding = sidePadding > rightWidth ? sidePadding : rightWidth;
                sidePadding = sidePadding == 0 ? actionWidth : sidePadding;
                layout_center.setPadding(sidePadding, 0, sidePadding, 0);
                break;
        }
    }

    /**
     * 左边图标.<br>
     *
     * @param drawableId
     */
    public void setActionView(int drawableId) {
        // Wraps the drawable in a 50dp square ImageView and hands it to setActionView(View).
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(drawableId);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(toDip(50), toDip(50)));
        setActionView(imageView);
    }

    /**
     * The left group holds one view at a time; any click listener the view already had is replaced
     * by one that reports ACTIONBAR_ICON.
     */
    public void setActionView(View v) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(ACTIONBAR_ICON, v);
                }
            }
        });
        layout_left.removeAllViews();
        layout_left.addView(v);
        update();
    }

    /**
     * 右边菜单按钮
     *
     * @param menuId
     * @param drawableId
     */
    public View addMenu(final int menuId, int drawableId) {
        // An id already present returns the existing view and the drawable is ignored.
        View v = layout_right.findViewWithTag(menuId);
        if (v == null) {
            ImageView menuView = new ImageView(mContext);
            menuView.setBackgroundResource(drawableId);
            // menuView is statically an ImageView, so this resolves to the View overload and gets
            // a 45dp square size.
            v = addMenu(menuId, menuView);
        }
        return v;
    }

    /**
     * 右边按钮
     *
     * @param menuId
     * @param menuView
     * @return
     */
    public View addMenu(final int menuId, final View menuView) {
        // findViewWithTag compares tags with equals, so the boxed menuId matches an earlier
        // Integer tag of the same value.
        View v = layout_right.findViewWithTag(menuId);
        if (v == null) {
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(menuId, v);
                    }
                }
            });
            menuView.setTag(menuId);
            // A TextView passed with static type View also lands in this overload and is forced to
            // 45dp square.
            menuView.setLayoutParams(new RelativeLayout.LayoutParams(toDip(45), toDip(45)));
            layout_right.addView(menuView);
            update();
            v = menuView;
        }
        return v;
    }

    /**
     * 右边文字按钮
     *
     * @param menuId
     * @param textView
     * @return
     */
    public View addMenu(final int menuId, final TextView textView) {
        View v = layout_right.findViewWithTag(menuId);
        if (v == null) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(menuId, v);
                    }
                }
            });
            textView.setTag(menuId);
            // Text menus wrap their width and fill the bar height instead of taking the 45dp
            // square.
            textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            layout_right.addView(textView);
            update();
            v = textView;
        }
        return v;
    }

    /**
     * Like addMenu, but leaves the view's own layout params in place.
     */
    public View addCustomerMenu(final int menuId, final View menuView) {
        View v = layout_right.findViewWithTag(menuId);
        if (v == null) {
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuClick(menuId, v);
                    }
                }
            });
            menuView.setTag(menuId);
            layout_right.addView(menuView);
            update();
            v = menuView;
        }
        return v;
    }

    /**
     * 删除菜单按钮
     *
     * @param menuId
     */
    public void removeMenu(int menuId) {
        // Does nothing when no view in the right group carries the id.
        View v = layout_right.findViewWithTag(menuId);
        if (v != null) {
            layout_right.removeView(v);
            update();
        }
    }

    /**
     * 设置可用状态
     *
     * @param menuId
     * @param isEnabled
     */
    public void enableMenu(int menuId, boolean isEnabled) {
        // Only the enabled flag changes; the listener stays attached, and a disabled view does not
        // deliver clicks.
        View v = layout_right.findViewWithTag(menuId);
        if (v != null) {
            v.setEnabled(isEnabled);
        }
    }

    /**
     * 显示等待状态
     */
    public void showLoading() {
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        if (v == null) {
            // A 30dp small spinner inserted at index 0 so it sits leftmost in the right group; a
            // call while one is showing adds nothing.
            ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
            bar.setLayoutParams(new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density)));
            bar.setTag(ACTIONBAR_PROGRESS);
            layout_right.addView(bar, 0);
            update();
        }
    }

    public boolean isLoadingShowing() {
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        return v != null ? true : false;
    }

    public void hideLoading() {
        View v = layout_right.findViewWithTag(ACTIONBAR_PROGRESS);
        if (v != null) {
            layout_right.removeView(v);
            update();
        }
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    public void setDividerVisible(boolean isShow) {
        divider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * menuId is the addMenu id for right-group views, or ACTIONBAR_ICON or ACTIONBAR_TITLE.
     */
    public interface OnMenuClickListener {
        /**
         * 菜单按钮点击事件<br>
         *
         * @param v
         */
        void onMenuClick(int menuId, View v);
    }

}
