/*
 * Size, position, text look and alignment of one text element in an item layout, read by Gson with
 * the theme.
 */
package com.zenbefen.android.main.views.css;

import java.io.Serializable;

public class TextStyle implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int x = 0;
	public int y = 0;
	public int height = 0;
	public int width = 0;
	public String textColor ;
	public float fontSize ;
	/**
	 * Stays -1 when the theme omits alpha, because Gson keeps field initializers.
	 */
	public float alpha = -1;
	public int numberOfLines;
	public float leading;
	public String backgroundColor;
	public int layoutAlign ;
	public int gravity;
}
