/*
 * Working replacement of com.ant.liao.GifView, written from the app's calls only: an ImageView
 * that shows a GIF's first frame (decoded with BitmapFactory); it does not animate.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the first frame of the GIF read from is, and closes the stream. */
	public void setGifImage(InputStream is) {
		try {
			setImageBitmap(BitmapFactory.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// already read
			}
		}
	}
}
