/*
 * A LinearLayout used as a menu cell that centres its children, shows one ConfigureUtils color
 * while pressed and another otherwise, and measures itself square with the side taken from the
 * width it is offered.
 */
package com.zenbefen.android.main.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

public class GridMenuView extends LinearLayout{
	
	private int height=0;
	
	private int width=0;
	
	public GridMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(ConfigureUtils.menuItemBgNormalColor);
		setGravity(Gravity.CENTER);
		// StateListDrawable uses the first state set that matches, so the pressed entry has to
		// stay ahead of the not-pressed one.
		StateListDrawable stateDrawable = new StateListDrawable();
		
		Drawable dnormal = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgNormalColor, ConfigureUtils.menuItemBgNormalAlpha));   //默认选择 
		Drawable dpress = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgPressColor, ConfigureUtils.menuItemBgPressAlpha));  //按下选择 
				 
		stateDrawable.addState(new int[]{android.R.attr.state_pressed},dpress); //设置touch选择
		stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, dnormal);  //设置默认选择 
		setBackgroundDrawable(stateDrawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			// getDefaultSize with a default of 0 takes the size of an AT_MOST or EXACTLY spec and
			// gives 0 for UNSPECIFIED, so a cell inside an unbounded parent measures 0.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));

			//强制父元素使子元素宽高为正方形
			int childWidthSize = getMeasuredWidth();
			int childHeightSize = getMeasuredHeight();
			
			height = MeasureSpec.makeMeasureSpec(childHeightSize,
					MeasureSpec.EXACTLY);
			width = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
			// Copying the width spec over the height makes both sides EXACTLY the measured width;
			// a cell offered 200 by 350 ends up 200 by 200.
			height=width;
			super.onMeasure(width, height); // 父元素强制为正方形
		}
}
