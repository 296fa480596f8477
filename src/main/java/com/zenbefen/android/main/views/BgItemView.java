/*
 * A square tile that stacks four layers in a relative layout: an image, a translucent loading
 * spinner, a bottom label and a bottom selection strip. Callers toggle the layers: showLoading and
 * hideLoading switch the spinner, setDownload hides the label once the item counts as downloaded,
 * and select shows the strip and stores the flag that isSelect returns. onMeasure takes the width
 * its parent offers and measures the tile and its children at that size in both directions.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.util.Util;

public class BgItemView extends RelativeLayout {

    private HogeImageView imageView;
    private ProgressBar progressBar;
    private int height;
    private int width;
    private View vSelect;
    private TextView tvDownload;
    /**
     * Holds the last value passed to select and is false until select is first called.
     */
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void select(boolean isSelect) {
        this.isSelect = isSelect;
        // Passing false hides the strip with GONE, so it takes no space; true shows it.
        vSelect.setVisibility(!isSelect ? GONE : VISIBLE);
    }

    public BgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new HogeImageView(context, null);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        // The spinner fills the tile over a translucent black background, so the image shows
        // through dimmed while loading.
        progressBar.setBackgroundColor(Color.parseColor("#50000000"));
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Children draw in the order they are added, so the label and strip cover the bottom of
        // the image; the strip is added after the label, so it draws over it.
        addView(imageView);
        addView(progressBar);
        tvDownload = new TextView(context);
        tvDownload.setText("下载");
        tvDownload.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvDownload.setLayoutParams(params);
        tvDownload.setBackgroundColor(0xCCFFFFFF);
        addView(tvDownload);
        vSelect = new View(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Util.toDip(20));
        params2.addRule(ALIGN_PARENT_BOTTOM);
        vSelect.setLayoutParams(params2);
        vSelect.setBackgroundResource(R.drawable.item_bg_select);
        addView(vSelect);
        // The spinner starts hidden and appears only after showLoading.
        progressBar.setVisibility(GONE);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // getDefaultSize with a minimum of 0 takes the spec's size for AT_MOST and EXACTLY and
        // returns 0 for UNSPECIFIED, so the tile fills whatever width its parent offers.
        setMeasuredDimension(getDefaultSize(0, widthSpec),
                getDefaultSize(0, heightSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        heightSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        widthSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // Keep the item square: height follows the width
        height = widthSpec;
        // Passing the exact width spec for both dimensions means a slot 300 px wide and 500 px
        // tall measures the tile and its children as 300 by 300.
        width = widthSpec;
        setGravity(Gravity.CENTER);
        super.onMeasure(width, height);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(GONE);
    }

    public void setDownload(boolean isDownload) {
        // true hides the label; false shows it again along the bottom edge.
        tvDownload.setVisibility(isDownload ? GONE : VISIBLE);
    }

}
