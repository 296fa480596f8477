/*
 * Stores the display's pixel size and density in Variable, which Util.toDip and Util.parseSize320
 * read.
 */
package com.zenbefen.android.main.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenbefen.android.main.common.Variable;

/**
 * Fills the screen metrics in Variable.
 */
public class ScreenUtil {

	public static void initScreenProperties(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Variable.WIDTH = dm.widthPixels;
		Variable.HEIGHT = dm.heightPixels;
		// Used by Util.toDip: at density 2.0, 10 dp becomes (int)(10 * 2.0 + 0.5) = 20 px.
		Variable.DESITY = dm.density;
	}
}
