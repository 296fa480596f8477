package com.zenbefen.android.widget.fimg.interfaces;

/**
 * Called by a PhotoView when a tap should hide the surrounding title bar and caption.
 */
public interface OnImageViewHideListener {
	/**
	 * Runs from a single tap, after the screen's shared state is already marked hidden.
	 */
	void hide();
}
