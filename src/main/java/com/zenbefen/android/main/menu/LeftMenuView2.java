/*
 * A centred menu-item LinearLayout with the same pressed or normal background colors as the other
 * menu cells, and no size rule of its own.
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

public class LeftMenuView2 extends LinearLayout{
	
	public LeftMenuView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only menu style 2 combined with item gravity 0 aligns content left and vertically
		// centred, with a left padding of Util.toDip(20); every other combination centres the
		// content.
		if(ConfigureUtils.menuStyle == 2 && ConfigureUtils.menuItemGravity == 0){
			setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setPadding(Util.toDip(20), 0, 0, 0);
		}else{
			setGravity(Gravity.CENTER);
		}
		
		StateListDrawable stateDrawable = new StateListDrawable();
		
		Drawable dnormal = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgNormalColor, ConfigureUtils.menuItemBgNormalAlpha));   //默认选择 
		Drawable dpress = new ColorDrawable(Util.parseColor(ConfigureUtils.menuItemBgPressColor, ConfigureUtils.menuItemBgPressAlpha));  //按下选择 
				 
		// The pressed state goes first because StateListDrawable uses the first state set that
		// matches.
		stateDrawable.addState(new int[]{android.R.attr.state_pressed},dpress); //设置touch选择
		stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, dnormal);  //设置默认选择 
		setBackgroundDrawable(stateDrawable);
	}
}
