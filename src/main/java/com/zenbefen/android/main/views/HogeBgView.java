/*
 * A colour swatch with a border: the inner child view carries the fill colour, and padding equal
 * to the border width insets it, so the layout's own background shows around it as the border.
 */
package com.zenbefen.android.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 配色
 */
public class HogeBgView extends LinearLayout {
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context here.
	 */
	View view = new View(getContext());

	public HogeBgView(Context context) {
		this(context, null);
	}

	public HogeBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(view);
	}

	public void setBgColor(int color) {
		view.setBackgroundColor(color);
	}

	public void setBorderWidth(int width) {
		setPadding(width, width, width, width);
	}

	public void setBorderColor(int color) {
		setBackgroundColor(color);
	}
}
