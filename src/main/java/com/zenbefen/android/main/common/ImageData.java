package com.zenbefen.android.main.common;

import java.io.Serializable;

/**
 * An image from the API: its url, its size in pixels (0 when unknown) and its caption.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Public fields are read directly. A width or height of 0 means the size is unknown, so guard
	 * before dividing by it.
	 */
	public String url;
	public int width;
	public int height;
	public String content;
}
