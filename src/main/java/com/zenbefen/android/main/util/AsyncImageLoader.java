/*
 * Downloads images on a pool of five worker threads and caches each one as a file named by the MD5
 * of its URL in the directory from StorageUtils. It then decodes that file and posts the bitmap to
 * the ImageView through a Handler. An optional callback gets progress and failure reports from the
 * worker thread. The second constructor adds a fade-in that plays each time an image is set.
 */
package com.zenbefen.android.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	public String path = null;
	/**
	 * A fixed pool of five runs at most five loads at once; further submissions wait in its queue.
	 */
	private ExecutorService _service = Executors.newFixedThreadPool(5);
	/**
	 * A Handler made with no Looper binds to the constructing thread, so the loader must be built
	 * on a thread with a Looper, normally the main thread.
	 */
	private Handler handler = new Handler();
	private boolean isShowAnim;
	private Animation fade_in_anim;

	public AsyncImageLoader(Context context) {
		super();
		path = StorageUtils.getPath(context);
	}

	public AsyncImageLoader(Context context, int duration) {
		super();
		path = StorageUtils.getPath(context);
		isShowAnim = true;
		fade_in_anim = new AlphaAnimation(0.0f, 1.0f);
		fade_in_anim.setDuration(duration);
		fade_in_anim.setFillAfter(true);
		fade_in_anim.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * One callback is shared by every load, so replacing it affects tasks already queued.
	 */
	public loadPercentCallBack mPercentCallBack;

	public void setmPercentCallBack(loadPercentCallBack mPercentCallBack) {
		this.mPercentCallBack = mPercentCallBack;
	}
	
	public void loadImageView(final String imgUrl, final ImageView imageView) {

		_service.submit(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				File file = null;
				File tmp = null;
				try {
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// The same URL always maps to the same cache file, which is how a later call
					// finds an earlier download.
					file = new File(path, Util.md5(imgUrl));

					if (!file.exists()) {
						// An empty file is created here, so the length check below, not mere
						// existence, tells a cached image from one never downloaded.
						file.createNewFile();
					}

					// Cache hit: progress jumps to 100 and the image is shown without touching the
					// network.
					if (file.exists() && file.length() > 0) {

						if (mPercentCallBack != null) {
							mPercentCallBack.setPercent(100);
						}
						setBitmapToImageView(imageView, imgUrl);

						return;
					}

					// Offline with no cached copy reports failure at once.
					if (!Util.isConnected()) {
						if (mPercentCallBack != null) {
							mPercentCallBack.onFailure();
						}
						return;
					}
					// Written to a temporary file and renamed into place when complete, so a
					// concurrent load never takes a partial download as cached; the error paths
					// delete it.
					tmp = File.createTempFile(file.getName(), null, dir);
					fos = new FileOutputStream(tmp);

					// 根据图片地址下载图片
					URL url = new URL(imgUrl);

					// 打开连接
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);
					// 设置请求方式为GET请求
					conn.setRequestMethod("GET");
					// 响应码
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// 图片写入到缓存文件
						// 获得服务器响应回来的流(图片流)
						InputStream is = conn.getInputStream();

						// For a 4096-byte body, the first 2048-byte read gives percent = 100 *
						// 2048 / 4096 = 50 and the second gives 100.
						float size = conn.getContentLength();// 字节数
						float length = 0;
						int percent = 0;
						byte[] b = new byte[2048];
						int len;
						while ((len = is.read(b)) != -1) {
							fos.write(b, 0, len);
							length += len;

							percent = (int) (100 * length / size);
							if (mPercentCallBack != null) {
								mPercentCallBack.setPercent(percent);
							}
						}
						// Closed before the rename so every written byte is on disk when the file
						// becomes visible under its cache name.
						fos.close();
						tmp.renameTo(file);

						setBitmapToImageView(imageView, imgUrl);
					} else {
						if (tmp != null)
							tmp.delete();
						if (mPercentCallBack != null) {
							mPercentCallBack.onFailure();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (tmp != null)
						tmp.delete();
					if (mPercentCallBack != null) {
						mPercentCallBack.onFailure();
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
	}

	private void setBitmapToImageView(final ImageView imageView, final String imgUrl) {
		// Decoding runs on the worker thread; only setting the bitmap and animation is posted to
		// the Handler's thread.
		final Bitmap bitmap = BitmapFactory.decodeFile(path + Util.md5(imgUrl));

		handler.post(new Runnable() {

			@Override
			public void run() {	
				imageView.setImageBitmap(bitmap);
				if (isShowAnim) {
					imageView.startAnimation(fade_in_anim);
				}
			}
		});
	}

	/**
	 * Both methods are called on a pool thread, so implementations must post any UI work
	 * themselves.
	 */
	public interface loadPercentCallBack {
		public void setPercent(int percent);

		public void onFailure();
	}
}
