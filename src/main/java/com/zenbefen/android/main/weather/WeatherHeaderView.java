/*
 * Draws the pull-to-refresh header as a zero-height row with a centred sun icon that stays hidden
 * until the first state change away from normal. WeatherScrollerView grows and shrinks it through
 * setVisiableHeight and drives setState as a pull crosses its threshold. The refreshing state
 * spins the icon until a later switch back to normal stops it.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.app1958.R;

/**
 * This class describes the refresh header view when refreshing.
 */
public class WeatherHeaderView extends LinearLayout {

    /**
     * Starts at STATE_NORMAL, so an initial setState(STATE_NORMAL) returns early and leaves the
     * icon hidden.
     */
    private int mState = STATE_NORMAL;
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private ImageView mImageView;

    private Animation mRotateAnim;

    public WeatherHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public WeatherHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // Height 0 keeps the header collapsed until a pull gives it height.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));

        mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.icon_sun);
        mImageView.setVisibility(View.GONE);
        addView(mImageView);

        // Turns once around the icon's centre every 2000 ms at constant speed, repeating until
        // clearAnimation is called.
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mRotateAnim.setDuration(2000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == mState)
            return;
        // Any accepted change shows the icon, and nothing here hides it again, even on a return to
        // normal.
        mImageView.setVisibility(View.VISIBLE);
        switch (state) {
        case STATE_NORMAL:
            mImageView.clearAnimation();
            break;
        case STATE_READY:
            break;
        case STATE_REFRESHING:
            mImageView.startAnimation(mRotateAnim);
            break;
        }
        mState = state;
    }

    public void setVisiableHeight(int height) {
        // A negative sum from an upward drag, such as 10 + (-25), becomes 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the last laid-out height, which can lag behind a height just set through
        // setVisiableHeight until the next layout pass.
        return getHeight();
    }

}
