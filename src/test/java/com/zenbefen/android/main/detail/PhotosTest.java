/*
 * Drives the photo-set screen and the shared image viewer under Robolectric, against the local
 * content server that setUp starts through AppDriver. Each test gets an Intent, either captured
 * from ConfigureUtils.gotoDetail2 or built by hand, and starts it through AppDriver. It then polls
 * with AppDriver.waitFor until the background downloads reach a view or a file. Results are read
 * back from views, cache and save files, toasts, dialogs and the clipboard. The helpers at the end
 * find a pager page's visible view, read a PhotoView's scale and send synthetic taps.
 */
package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.util.AsyncImageLoader;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.server.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A photo set opened from a list (gotoDetail2 with module_id tuji) pages through its photos
 * with their captions and saves the current one; the image viewer pages, zooms, shows a GIF's
 * first frame, and on a long press saves the image or copies its address.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * Base address of the test pictures on the content server; each test appends a file name such
	 * as green.png or anim.gif.
	 */
	private static final String IMG = ContentServer.url("img/2014/05/");
	/**
	 * Plain activity used as the context for gotoDetail2 and for hand-built Intents; a new one is
	 * built before every test.
	 */
	private Activity host;

	/**
	 * clearStarted runs last, so intents fired while building host never reach a test's first
	 * nextStarted.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.configure("tabbed");
		// Storage is reported as mounted so the loaders can write their cache files and the viewer
		// can write its saved copies.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppDriver.clearStarted();
	}

	@Test
	public void photoSetPagesWithCaptionsAndSavesTheCurrentPhoto() throws Exception {
		// The call only records the Intent here; nextStarted hands it back and AppDriver.start
		// builds the activity from it.
		ConfigureUtils.gotoDetail2(host, "1003", "", "tuji", "5", "");
		PhotosDetailActivity act = (PhotosDetailActivity) AppDriver.start(AppDriver.nextStarted());
		final TextView caption = (TextView) act.findViewById(R.id.photo_pager_description);
		TextView index = (TextView) act.findViewById(R.id.photo_pager_index);
		// The caption is filled in only after the set's detail arrives, so the test waits for the
		// first photo's caption instead of reading it at once.
		assertTrue(AppDriver.waitFor(() -> "湖畔清晨".equals(caption.getText().toString()), 10000));
		assertEquals("图集：初夏的湖畔", ((TextView) act.findViewById(R.id.photo_pager_title)).getText().toString());
		assertEquals("1/3", index.getText().toString());
		// The page shows the photo fetched from the server.
		final File shown = new File(Util.getExternalCacheDir(act),
				Util.md5(Util.getImageUrlByWidthHeight(IMG + "green.png", Variable.WIDTH)));
		// The cache file is named by the md5 of the URL after getImageUrlByWidthHeight has sized
		// it to Variable.WIDTH, so the expected name changes with the screen width.
		assertTrue(AppDriver.waitFor(() -> shown.length() > 0, 10000));

		ViewPager pager = (ViewPager) act.findViewById(R.id.photo_pager);
		// Changing the page updates the caption and the index at once, which is why no wait
		// follows.
		pager.setCurrentItem(1);
		assertEquals("花开", caption.getText().toString());
		assertEquals("2/3", index.getText().toString());

		// The menu item with tag 1 saves the photo of the current page, here the second one
		// (orange.png).
		menu(act, 1).performClick();
		// The saved copy is named by the md5 of the unsized URL plus ".png", unlike the cache file
		// above, which hashes the sized URL.
		File saved = new File(Variable.FILE_PATH + Util.md5(IMG + "orange.png") + ".png");
		// The save finishes off the main thread, so the test first waits for the toast's prefix
		// and only then checks the full path.
		assertTrue(AppDriver.waitFor(() -> ("" + ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"), 10000));
		assertEquals("图片已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}

	/** A photo being downloaded doesn't count as cached until it is complete. */
	@Test
	public void photoCountsAsCachedOnlyWhenComplete() throws Exception {
		String url = IMG + "red.png";
		// loader.path is the loader's cache directory. The file is deleted first so the image is
		// really downloaded and progress is reported.
		AsyncImageLoader loader = new AsyncImageLoader(host);
		final File cached = new File(loader.path, Util.md5(url));
		cached.delete();
		// Starting at -1 makes the later check of 0 fail if no progress callback ever ran.
		final AtomicLong whileLoading = new AtomicLong(-1);
		loader.setmPercentCallBack(new AsyncImageLoader.loadPercentCallBack() {
			public void setPercent(int percent) {
				// Each progress report keeps the largest length the cache file reached
				// mid-download. length() is 0 both for an empty file and for one not yet created.
				whileLoading.set(Math.max(whileLoading.get(), cached.length()));
			}

			public void onFailure() {
			}
		});
		ImageView view = new ImageView(host);
		loader.loadImageView(url, view);
		assertTrue(AppDriver.waitFor(() -> view.getDrawable() != null, 5000));
		// A value of 0 proves progress was reported and the cache file held no bytes until the
		// download was complete.
		assertEquals(0, whileLoading.get());
		assertTrue(cached.length() > 0);
	}

	@Test
	public void imageViewerPagesZoomsShowsAGifAndSavesOrCopiesOnLongPress() throws Exception {
		String png = IMG + "blue.png";
		String gif = IMG + "anim.gif";
		Intent it = new Intent(host, ImageViewerActivity.class);
		// The GIF's address carries "?v=2". Later checks show that both the saved file's name and
		// the copied address use the address without that query.
		it.putExtra("urls", new String[] {png, gif + "?v=2"});
		it.putExtra("position", 0);
		ImageViewerActivity act = (ImageViewerActivity) AppDriver.start(it);
		TextView index = (TextView) act.findViewById(R.id.tv_index);
		assertEquals("1/2", index.getText().toString());
		final ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);

		// shown returns null until a page shows its PhotoView, and the drawable arrives only after
		// the download, so both conditions are polled.
		assertTrue(AppDriver.waitFor(() -> shown(pager, R.id.image_viewer_img) != null
				&& ((PhotoView) shown(pager, R.id.image_viewer_img)).getDrawable() != null, 10000));
		PhotoView photo = (PhotoView) shown(pager, R.id.image_viewer_img);
		// The viewer keeps its download under Variable.FILE_PATH, named by the md5 of the URL plus
		// the image's extension.
		assertTrue(new File(Variable.FILE_PATH, Util.md5(png) + ".png").length() > 0);

		// A double tap zooms in.
		float before = scaleOf(photo);
		// Two taps 100 ms apart form a double tap. The scale is then expected to be 1.75 times
		// what it was, within 0.01.
		tap(photo, 0);
		tap(photo, 100);
		assertEquals(1.75f * before, scaleOf(photo), 0.01f);

		pager.setCurrentItem(1);
		assertEquals("2/2", index.getText().toString());
		// A GIF page shows its GifView and hides the PhotoView, so the lookup is by the GIF view's
		// id.
		assertTrue(AppDriver.waitFor(() -> shown(pager, R.id.image_viewer_gif) != null, 10000));
		GifView gifView = (GifView) shown(pager, R.id.image_viewer_gif);
		// Its first frame: red.
		Bitmap frame = ((BitmapDrawable) gifView.getDrawable()).getBitmap();
		// The first frame is read from the decoded bitmap the GifView holds as its drawable.
		assertEquals(6, frame.getWidth());
		assertEquals(Color.RED, frame.getPixel(3, 2));
		// Hashed from gif without "?v=2": the query is dropped before the file is named.
		File gifFile = new File(Variable.FILE_PATH, Util.md5(gif) + ".gif");
		assertTrue(gifFile.length() > 0);

		// Long press: save (the downloaded copy) or copy the address (without its query).
		gifView.performLongClick();
		// In the long-press menu, item 0 saves the image and item 1 copies its address.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This message has a space before the path, unlike the photo-set screen's save message.
		assertEquals("图片已保存到 " + gifFile.getPath(), ShadowToast.getTextOfLatestToast());
		gifView.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(gif, cmb.getText().toString());
		assertEquals("图片地址已复制", ShadowToast.getTextOfLatestToast());

		// A finger held on the image opens the menu; lifting it doesn't also close the viewer.
		long t = SystemClock.uptimeMillis();
		// The finger stays down for one second of main-looper time, long enough for the long press
		// to fire before the up event.
		gifView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		gifView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		// The dialog is still showing and the viewer is not finishing, so the up that ends a long
		// press is not taken as a tap that closes the viewer.
		AppDriver.idle(100);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(act.isFinishing());
	}

	/** An image the server sends without its length (chunked) is shown all the same. */
	@Test
	public void imageViewerShowsAnImageSentWithoutItsLength() throws Exception {
		SystemPropertyUtil.initSystemProperties(host, null); // as the app's start does
		// The real PNG bytes are read from the content server so the second server can send them
		// without a length.
		final byte[] png = new URL(IMG + "blue.png").openStream().readAllBytes();
		// Port 0 lets the system choose a free port on ContentServer.HOST. The URL below reads
		// that port back.
		HttpServer unsized = HttpServer.create(new InetSocketAddress(ContentServer.HOST, 0), 0);
		unsized.createContext("/", ex -> {
			// With HttpServer, a response length of 0 means a chunked body, so no Content-Length
			// header is sent.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(png);
			ex.close();
		});
		unsized.start();
		try {
			String url = "http://" + ContentServer.HOST + ":" + unsized.getAddress().getPort() + "/unsized.png";
			Intent it = new Intent(host, ImageViewerActivity.class).putExtra("urls", new String[] {url});
			ImageViewerActivity act = (ImageViewerActivity) AppDriver.start(it);
			final ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);
			assertTrue(AppDriver.waitFor(() -> shown(pager, R.id.image_viewer_img) != null
					&& ((PhotoView) shown(pager, R.id.image_viewer_img)).getDrawable() != null, 10000));
		} finally {
			// Stopped in finally with no delay, so the extra server does not outlive a failed
			// assertion.
			unsized.stop(0);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static View menu(Activity act, int menuId) {
		// The tag is the boxed int menuId, so it matches only a view whose tag is an Integer equal
		// to it.
		View v = act.getWindow().getDecorView().findViewWithTag(menuId);
		assertNotNull(v);
		return v;
	}

	/** The view with this id, among the pager's pages, that is shown (each page shows one of its two). */
	private static View shown(ViewPager pager, int id) {
		// Returns the first pager child whose view with this id is visible. Neighbouring pages are
		// children too, but each page hides one of its two views, so the id chosen picks the kind
		// of page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	private static float scaleOf(View v) {
		// getValues fills all nine matrix entries; only the horizontal scale is returned.
		float[] values = new float[9];
		Matrix m = ((PhotoView) v).getImageMatrix();
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static void tap(View v, long after) {
		long t = SystemClock.uptimeMillis() + after;
		// At least 1 px, so the tap lands inside a view that has not been laid out and still has
		// width 0.
		float x = Math.max(1, v.getWidth() / 2f), y = Math.max(1, v.getHeight() / 2f);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down after 20 ms, short enough to count as a tap and not as a press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}
}
