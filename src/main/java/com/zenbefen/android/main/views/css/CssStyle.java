/*
 * One item layout of a theme, stored in ThemeStyle.cssids under its cssid and filled by Gson from
 * JSON keys matching the field names; it groups the outer view, text and image styles.
 */
package com.zenbefen.android.main.views.css;

import java.io.Serializable;

public class CssStyle implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int width ;
	public int height ;
	public String showViews;
	public ViewStyle styleView ;
	public TextStyle title;
	public TextStyle brief;
	public TextStyle typeInIndexPic;
	public ImgStyle indexPic;
	public ImgStyle childPic1;
	public ImgStyle childPic2;
	public ImgStyle childPic3;
	public ImgStyle playInIndexPic;
}
