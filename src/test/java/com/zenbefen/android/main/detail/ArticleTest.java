package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.server.ContentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An article opened as a list row opens it (ConfigureUtils.gotoDetail2), read by the page
 * through the "news" bridge; and the rules it rests on: the body's block marks, link routing, the
 * cached copy when the server can't be reached, an invalid item closing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Each test that stops the server calls this again in its finally block, so the next step
		// finds it running.
		AppDriver.server();
		AppDriver.configure("tabbed");
		// a phone with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Started intents are read in order with nextStarted, so the record starts empty after the
		// host is set up.
		AppDriver.clearStarted();
	}

	@Test
	public void articleShowsServerDetailThroughTheNewsBridge() throws Exception {
		// The fields are checked against the same detail the screen fetches, not against fixed
		// text.
		JSONObject json = new JSONObject(AppDriver.fetch(detailUrl("1001")));
		TextDetailActivity act = open("1001", "news", "1");
		WebView web = (WebView) act.findViewById(R.id.webView);
		assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());

		Object news = shadowOf(web).getJavascriptInterface("news");
		assertEquals(json.getString("title"), js(news, "getTitle"));
		assertEquals(json.getString("source"), js(news, "getSource"));
		// publish_time is in seconds and Date takes milliseconds, so 1400000000 becomes
		// 1400000000000; it is formatted in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(json.getLong("publish_time") * 1000)),
				js(news, "getTime"));
		String body = (String) js(news, "getBody");
		String pic = json.getJSONArray("material").getJSONObject(0).getString("url");
		// The picture appears only as data-src; the page gets the local file later through
		// setImage.
		assertTrue(body, body.contains("data-src=\"" + pic + "\""));
		// No block mark may be left in the body.
		assertFalse(body, body.contains("m2o_mark"));

		// Every picture of the body is downloaded and handed to the page as a local file.
		final File local = new File(TextDetailActivity.getCacheFileName(pic));
		// Two waits of up to 10 s each: first the download, then the script call that hands the
		// file to the page.
		assertTrue(AppDriver.waitFor(() -> local.length() > 0, 10000));
		assertTrue(AppDriver.waitFor(() -> ("" + shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setImage("), 10000));

		// Opening records exactly one read entry for the id, under the module it was opened from.
		List<DBReadedBean> read = act.fdb.findAllByWhere(DBReadedBean.class, "dataId='1001'");
		assertEquals(1, read.size());
		assertEquals("news", read.get(0).getModule_id());
	}

	@Test
	public void bodyReplacesEveryBlockMark() throws Exception {
		TextDetailActivity act = open("1001", "news", "1");
		Object news = shadowOf((WebView) act.findViewById(R.id.webView)).getJavascriptInterface("news");
		String body = (String) js(news, "getBody");
		// pic_0 and pic_1: the material pictures, each opening the image viewer at its place.
		JSONObject json = new JSONObject(AppDriver.fetch(detailUrl("1001")));
		String pic1 = json.getJSONArray("material").getJSONObject(1).getString("url");
		assertTrue(body, body.contains("window.news.openImageUrl('" + pic1 + "')"));
		// tuji_: its first picture and brief, opening all its pictures.
		assertTrue(body, body.contains("window.news.openImageUrls('tuji_2001')"));
		assertTrue(body, body.contains("开园现场</p>"));
		// videolink_: the video's picture and title, opening the player.
		assertTrue(body, body.contains("window.news.openVideoUrl('videolink_2002')"));
		assertTrue(body, body.contains("开园现场视频"));
		// vote_ (single choice, open): one radio per option sending its vote.
		assertTrue(body, body.contains("id=\"vote_3002\""));
		assertTrue(body, body.contains("单选"));
		assertTrue(body, body.contains("window.news.submitVote('12','3002')"));
		// Links go through the bridge instead of the WebView.
		assertTrue(body, body.contains("window.news.goToLink('tel:01012345678')"));
		assertFalse(body, body.contains("m2o_mark"));

		js(news, "openImageUrl", pic1);
		Intent viewer = AppDriver.nextStarted();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// position is the picture's index in the material list, and urls holds every material
		// picture: two here, so pic1 is at 1.
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(2, viewer.getStringArrayExtra("urls").length);

		js(news, "openImageUrls", "tuji_2001");
		// The tuji block opens all of its own pictures, three in this item.
		assertEquals(3, AppDriver.nextStarted().getStringArrayExtra("urls").length);

		js(news, "openVideoUrl", "videolink_2002");
		Intent player = AppDriver.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(ContentServer.url("media/park.mp4"), player.getStringExtra("url"));
		assertEquals("开园现场视频", player.getStringExtra("title"));

		// The inline poll sends the vote to the server.
		ContentServer server = AppDriver.server();
		// The check compares against the count before the vote, so it does not depend on the
		// server's starting count.
		int before = server.pollCount("3002", "12");
		js(news, "submitVote", "12", "3002");
		// The vote is sent off the calling thread, so the new count is polled for up to 5 s.
		assertTrue(AppDriver.waitFor(() -> server.pollCount("3002", "12") == before + 1, 5000));
	}

	@Test
	public void bodyReplacesLiveVideoAndMultipleOrClosedPolls() throws Exception {
		TextDetailActivity act = open("1061", "news", "1");
		Object news = shadowOf((WebView) act.findViewById(R.id.webView)).getJavascriptInterface("news");
		String body = (String) js(news, "getBody");
		assertFalse(body, body.contains("m2o_mark"));
		// livmedia_ is a video block as videolink_ is.
		assertTrue(body, body.contains("window.news.openVideoUrl('livmedia_2004')"));
		assertTrue(body, body.contains("新区直播"));
		// vote_ with several choices: checkboxes and a button sending the checked ones.
		assertTrue(body, body.contains("多选"));
		assertTrue(body, body.contains("<input type=\"checkbox\" value=\"4\"/>在家休息"));
		assertTrue(body, body.contains("submitVote('3001','4')"));
		// vote_ closed: the result bars with each option's share.
		assertTrue(body, body.contains("投票已结束"));
		assertTrue(body, body.contains("1. 满意"));
		// Shares use one decimal place in the default locale, as 75.0% and 25.0%, which add up to
		// 100.
		assertTrue(body, body.contains(String.format("%.1f", 75.0) + "%"));
		assertTrue(body, body.contains(String.format("%.1f", 25.0) + "%"));

		js(news, "openVideoUrl", "livmedia_2004");
		assertEquals(ContentServer.url("media/live.mp4"), AppDriver.nextStarted().getStringExtra("url"));
	}

	@Test
	public void linksRouteByKind() throws Exception {
		TextDetailActivity act = open("1011", "news", "1");
		Object news = shadowOf((WebView) act.findViewById(R.id.webView)).getJavascriptInterface("news");

		js(news, "goToLink", "tel:01012345678");
		Intent it = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:01012345678", it.getDataString());

		js(news, "goToLink", "mailto:news@example.com");
		it = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, it.getAction());
		assertEquals("mailto:news@example.com", it.getDataString());

		js(news, "goToLink", "sms:10086");
		// sms: links are dialled as smsto:, keeping the number.
		assertEquals("smsto:10086", AppDriver.nextStarted().getDataString());

		String page = ContentServer.url("page/park.html?x=1");
		js(news, "goToLink", page);
		it = AppDriver.nextStarted();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(page, it.getStringExtra("url"));

		// The parts after "tuji" are the id and then the mid, split on '#'.
		js(news, "goToLink", "tuji#1003#5");
		it = AppDriver.nextStarted();
		assertEquals(PhotosDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1003", it.getStringExtra("id"));
		assertEquals("5", it.getStringExtra("mid"));

		// "<module>#" leaves the article for that module of the main screen.
		js(news, "goToLink", "5#");
		it = AppDriver.nextStarted();
		assertEquals(ConfigureUtils.getMainActivity().getName(), it.getComponent().getClassName());
		assertEquals("5", it.getStringExtra("module_id"));
		// Going to a module also finishes the article.
		assertTrue(act.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheCachedCopy() throws Exception {
		// This first open, with the server up, stores the copy that is read below.
		open("1012", "news", "1");
		ContentServer.stopServer();
		try {
			// Started again with the server down, the screen shows the stored copy and a toast.
			TextDetailActivity act = (TextDetailActivity) AppDriver.start(intentFor("1012", "news", "1"));
			WebView web = (WebView) act.findViewById(R.id.webView);
			assertTrue(AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
			assertNotNull(ShadowToast.getTextOfLatestToast());
			Object news = shadowOf(web).getJavascriptInterface("news");
			assertEquals("图书馆延长开放时间", js(news, "getTitle"));

			// Without a cached copy the retry view shows instead.
			TextDetailActivity none = (TextDetailActivity) AppDriver.start(intentFor("1013", "news", "1"));
			View failure = none.findViewById(R.id.loading_failure_layout);
			assertTrue(AppDriver.waitFor(() -> failure.getVisibility() == View.VISIBLE, 10000));
			// No page is ever loaded into the WebView.
			assertNull(shadowOf((WebView) none.findViewById(R.id.webView)).getLastLoadedUrl());
		} finally {
			AppDriver.server();
		}
	}

	/** A copy whose material list lacks a marked block can't build the page: the retry view shows. */
	@Test
	public void copyMissingABlocksMaterialShowsTheRetryView() throws Exception {
		TextDetailActivity first = open("1001", "news", "1");
		JSONObject json = new JSONObject(AppDriver.fetch(detailUrl("1001")));
		// The copy is saved under the same key the screen reads, with the server down, so this
		// edited copy is all the screen can use.
		json.getJSONObject("content_material_list").remove("tuji_2001");
		ContentServer.stopServer();
		try {
			Util.save(first.fdb, DBDetailBean.class, json.toString(), detailUrl("1001"));
			TextDetailActivity act = (TextDetailActivity) AppDriver.start(intentFor("1001", "news", "1"));
			View failure = act.findViewById(R.id.loading_failure_layout);
			assertTrue(AppDriver.waitFor(() -> failure.getVisibility() == View.VISIBLE, 10000));
			// The loading view is hidden once the retry view shows.
			assertEquals(View.GONE, act.findViewById(R.id.request_layout).getVisibility());
		} finally {
			AppDriver.server();
		}
	}

	@Test
	public void unknownItemClosesTheScreen() throws Exception {
		TextDetailActivity act = (TextDetailActivity) AppDriver.start(intentFor("999999", "news", "1"));
		assertTrue(AppDriver.waitFor(act::isFinishing, 10000));
		assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
		// Nothing is stored for an item that doesn't exist.
		assertNull(Util.find(act.fdb, DBDetailBean.class, detailUrl("999999")));
	}

	// ---------------------------------------------------------------- helpers

	private Intent intentFor(String id, String type, String mid) {
		// Here gotoDetail2 only leaves the intent in the record; the tests start the activity
		// themselves.
		ConfigureUtils.gotoDetail2(host, id, "", type, mid, "");
		Intent it = AppDriver.nextStarted();
		assertNotNull(it);
		return it;
	}

	/** Opens the item as a list row does and waits until the page is loaded into the WebView. */
	private TextDetailActivity open(String id, String type, String mid) {
		TextDetailActivity act = (TextDetailActivity) AppDriver.start(intentFor(id, type, mid));
		final WebView web = (WebView) act.findViewById(R.id.webView);
		// Any loaded URL counts, including the asset page itself.
		assertTrue(AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		return act;
	}

	private static String detailUrl(String id) {
		// The id is appended with '&', so the configured detail URL must already carry a query.
		return ConfigureUtils.getApi("publish", "detail_url", "") + "&id=" + id;
	}

	/** Calls a bridge method as the page's script does: only methods marked for JavaScript are seen. */
	static Object js(Object bridge, String name, Object... args) throws Exception {
		// Methods are matched by name and argument count only; with two overloads of the same
		// count, the first one getMethods returns is used.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				assertNotNull(name + " is not visible to JavaScript", m.getAnnotation(JavascriptInterface.class));
				return m.invoke(bridge, args);
			}
		}
		throw new AssertionError("no bridge method " + name);
	}
}
