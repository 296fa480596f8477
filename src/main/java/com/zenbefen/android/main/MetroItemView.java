/*
 * A metro menu cell that inflates one of two cell layouts into itself and styles its label from
 * ConfigureUtils. It starts invisible. setData stores the module and builds a background that
 * switches between a normal and a pressed color. Each color and alpha comes from the module when
 * set, otherwise from the ConfigureUtils defaults.
 */
package com.zenbefen.android.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

public class MetroItemView extends RelativeLayout {
	private View root;
	private ModuleData data;
	private ImageView moduleIcon;
	private TextView moduleName;

	public MetroItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The configured template name chooses the layout; both layouts must provide iv_icon and
		// tv_name for the lookups below.
		if (ConfigureUtils.temp_name.equals("aihangzhou")) {
			root = LayoutInflater.from(context).inflate(R.layout.main_metro_cell2, null);
		} else {
			root = LayoutInflater.from(context).inflate(R.layout.main_metro_cell, null);
		}
		moduleIcon = (ImageView) root.findViewById(R.id.iv_icon);
		moduleName = (TextView) root.findViewById(R.id.tv_name);
		moduleName.setTextColor(ConfigureUtils.getMenuTextColor());
		moduleName.setTextSize(ConfigureUtils.menuTextSize);
		addView(root);
		setGravity(Gravity.CENTER);
		// No method in this class sets the cell visible again.
		setVisibility(View.INVISIBLE);
	}


	public ModuleData getData() {
		return data;
	}

	/**
	 * data must not be null, since its getters are called directly.
	 */
	public void setData(ModuleData data) {
		this.data = data;
		MLog.log("====");
		StateListDrawable s = new StateListDrawable();
		int normal = ConfigureUtils.menuItemBgNormalColor;
		// An empty override keeps the default; for example, an empty normal color leaves
		// ConfigureUtils.menuItemBgNormalColor in use.
		if (!Util.isEmpty(data.getMenuItemBgNormalColor())) {
			normal = Util.parseColor(data.getMenuItemBgNormalColor());
		}
		float normalAlpha = ConfigureUtils.menuItemBgNormalAlpha;
		if (!Util.isEmpty(data.getMenuItemBgNormalAlpha())) {
			normalAlpha = ConvertUtils.toFloat(data.getMenuItemBgNormalAlpha());
		}

		int press = ConfigureUtils.menuItemBgPressColor;
		if (!Util.isEmpty(data.getMenuItemBgPressColor())) {
			press = Util.parseColor(data.getMenuItemBgPressColor());
		}

		float pressAlpha = ConfigureUtils.menuItemBgPressAlpha;
		if (!Util.isEmpty(data.getMenuItemBgPressAlpha())) {
			pressAlpha = ConvertUtils.toFloat(data.getMenuItemBgPressAlpha());
		}
		Drawable dnormal = new ColorDrawable(Util.parseColor(normal, normalAlpha));
		Drawable dpress = new ColorDrawable(Util.parseColor(press, pressAlpha));
		// The negated state_pressed entry matches every unpressed state and the second entry the
		// pressed one, so every state gets one of the two colors.
		s.addState(new int[]{-android.R.attr.state_pressed}, dnormal);
		s.addState(new int[]{android.R.attr.state_pressed}, dpress);
		setBackgroundDrawable(s);
	}

	public ImageView getModualIcon() {
		return moduleIcon;
	}

	public TextView getModualName() {
		return moduleName;
	}

}
