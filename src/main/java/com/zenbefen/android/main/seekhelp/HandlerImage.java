package com.zenbefen.android.main.seekhelp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

/**
 * Decodes a picked or camera photo for preview and upload: down-sampled so that it is not much
 * larger than REQ_WIDTH x REQ_HEIGHT, and turned upright when the camera stored a rotation in
 * the EXIF data.
 */
public class HandlerImage {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;

	/**
	 * @return the smaller bitmap, or null when the path is empty or the file cannot be decoded
	 */
	public static Bitmap getSmallBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels. When the file cannot be
		// decoded, outWidth and outHeight are -1, which leaves inSampleSize at 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may hand back the same object when nothing changes, so the source is
			// recycled only when a new bitmap came back.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	/**
	 * The largest power of two that keeps both sides at or above the requested size, e.g. a
	 * 1920x2560 photo for 480x800 gives 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		// A landscape photo is checked against the same portrait target, e.g. 4000x3000 gives 2,
		// since 3000/4 = 750 is below 800.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored and transposed orientations fall to the default case and are not rotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
