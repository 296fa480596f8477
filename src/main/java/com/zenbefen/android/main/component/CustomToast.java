package com.zenbefen.android.main.component;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast helper. makeText mirrors Toast.makeText; showToast shows a short toast at once.
 */
public class CustomToast {

	/**
	 * Returns the toast without showing it, so callers chain show().
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * Same as the CharSequence form, with the text taken from a string resource.
	 */
	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static void showToast(Context context, String text) {
		// Built through makeText, so both helpers give the same toast.
		makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
