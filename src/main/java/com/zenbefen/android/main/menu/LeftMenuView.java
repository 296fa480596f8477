/*
 * A menu cell with the same centring and pressed or normal background colors as the grid cell, but
 * made square from the height it is offered, so a cell offered 300 by 120 measures 120 by 120.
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

public class LeftMenuView extends LinearLayout{
	
	private int height=0;
	
	private int width=0;
	
	public LeftMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		StateListDrawable stateDrawable = new StateListDrawable();
		
		Drawable dnormal = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgNormalColor, ConfigureUtils.menuItemBgNormalAlpha));   //默认选择 
		Drawable dpress = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgPressColor, ConfigureUtils.menuItemBgPressAlpha));  //按下选择 
				 
		// The pressed state must be added first because StateListDrawable picks the first matching
		// state set.
		stateDrawable.addState(new int[]{android.R.attr.state_pressed},dpress); //设置touch选择
		stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, dnormal);  //设置默认选择 
		setBackgroundDrawable(stateDrawable);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			
			// With a default of 0, an UNSPECIFIED spec yields a size of 0 here.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));

			int childWidthSize = getMeasuredWidth();
			int childHeightSize = getMeasuredHeight();
			
			height = MeasureSpec.makeMeasureSpec(childHeightSize,
					MeasureSpec.EXACTLY);
			width = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
			// Replacing the width spec with the height spec lets the height alone decide the side,
			// the reverse of the grid cell.
			width=height;
			super.onMeasure(width, height); // 父元素强制为正方形
		}
}
