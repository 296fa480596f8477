/*
 * Builds shared Universal Image Loader display options that show one drawable as stub, for an
 * empty URI and on failure, cache in memory and on disc, and decode as RGB_565 at two bytes per
 * pixel.
 */
package com.zenbefen.android.main.util;

import android.graphics.Bitmap;

import com.zenbefen.android.app1958.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOption {
	public static final DisplayImageOptions def_trans = create(R.drawable.transparence);

	public static final DisplayImageOptions def_50 = create(R.drawable.default_logo_50);

	public static DisplayImageOptions create(int res) {
		return new DisplayImageOptions.Builder().showStubImage(res).showImageForEmptyUri(res).showImageOnFail(res)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
