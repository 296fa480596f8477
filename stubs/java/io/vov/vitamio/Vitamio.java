/*
 * Plain stand-in for Vitamio's Vitamio class (io.vov.vitamio): the real one unpacks and loads the
 * native player libraries, which can't run here. initialize marks the library ready and succeeds.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	private static boolean sInitialized;

	public static boolean isInitialized(Context ctx) {
		return sInitialized;
	}

	public static boolean initialize(Context ctx) {
		sInitialized = true;
		return true;
	}
}
