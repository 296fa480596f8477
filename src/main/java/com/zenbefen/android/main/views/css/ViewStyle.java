/*
 * Frame, background and border of an item's outer view, read by Gson with the theme; width and
 * height are floats.
 */
package com.zenbefen.android.main.views.css;

import java.io.Serializable;

public class ViewStyle implements Serializable {

	private static final long serialVersionUID = -2441459878922621058L;
	public float width ;
	public float height ;
	public int x ;
	public int y ;
	public String backgroundColor;
	public String borderColor;
	public float borderWidth;
}
