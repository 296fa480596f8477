package com.zenbefen.android.widget.fimg.interfaces;

/**
 * Called by a PhotoView when a tap should bring the surrounding title bar and caption back.
 */
public interface OnImageViewShowListener {
	/**
	 * Runs from a single tap, after the screen's shared state is already marked shown.
	 */
	void show();
}
