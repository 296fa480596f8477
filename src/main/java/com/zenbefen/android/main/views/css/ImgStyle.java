/*
 * Size and position of one image in an item layout, read by Gson with the theme.
 */
package com.zenbefen.android.main.views.css;

import java.io.Serializable;

public class ImgStyle implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int width ;
	public int height ;
	public int x ;
	public int y ;
}
