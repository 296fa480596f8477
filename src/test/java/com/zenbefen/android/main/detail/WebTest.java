/*
 * Covers the app's web pages under Robolectric: WebActivity opened for outside links, the web
 * module shown as a WebFragment inside MainTabActivity, and the about page. Tests reach link
 * handling by calling the WebView's client with a hit-test result set by anchor. They call the
 * "android" bridge the same way as ArticleTest.js, which also checks that each method is marked
 * for JavaScript. Bridge replies are posted to the main thread, so tests idle the looper before
 * reading the WebView's last loaded URL. Fragment-based tests open a module on the main screen by
 * its id and wait until that fragment and its view exist.
 */
package com.zenbefen.android.main.detail;

import static com.zenbefen.android.main.detail.ArticleTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.actionbar.HogeActionBar;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.WebFragment;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.setting.AboutActivity;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


/**
 * An outlink opens WebActivity (its links, its "android" bridge, its user agent); a web
 * module (WebFragment) loads the URL webview_url gives, retries after a failure and goes back
 * through its history; the aboutus module and the settings row's AboutActivity show the
 * about page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * Plain activity used as the context for gotoDetail and for WebActivity Intents.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.configure("tabbed");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppDriver.clearStarted();
	}

	@Test
	public void outlinkOpensAWebPageWithItsBridgeAndLinks() throws Exception {
		String page = ContentServer.url("page/guide.html?x=1");
		// Passing a page address as the last argument makes gotoDetail open WebActivity instead of
		// the news detail screen.
		ConfigureUtils.gotoDetail(host, "1005", "外链：市民服务指南", "news", page);
		Intent it = AppDriver.nextStarted();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		WebActivity act = (WebActivity) AppDriver.start(it);
		WebView web = (WebView) act.findViewById(R.id.web_view);
		// The URL is loaded unchanged, query included.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The user agent ends with a suffix built from the app id and the version name.
		assertTrue(web.getSettings().getUserAgentString().endsWith(
				" AlsavoAPP." + ConfigureUtils.app_id + " " + Util.getVersionName(act) + " (Alsavo Android 1.0)"));

		// Links: tel: dials, sms: writes, an anchor with _ddtarget=push opens a new page, others load in place.
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true result means the WebView does not load the URL itself; the app has handled it,
		// here by sending a dial Intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:12345"));
		it = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:12345", it.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
		assertEquals("smsto:10086", AppDriver.nextStarted().getDataString());
		String push = ContentServer.url("page/park.html?_ddtarget=push");
		// Sets the hit-test result so the client sees this URL as a link the user touched.
		anchor(web, push);
		assertTrue(client.shouldOverrideUrlLoading(web, push));
		it = AppDriver.nextStarted();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(push, it.getStringExtra("url"));
		String park = ContentServer.url("page/park.html?x=1");
		anchor(web, park);
		// An ordinary link also returns true, but the activity loads it in the same WebView
		// itself.
		assertTrue(client.shouldOverrideUrlLoading(web, park));
		assertEquals(park, shadowOf(web).getLastLoadedUrl());

		// The page's script reaches the app through "android".
		Object android = shadowOf(web).getJavascriptInterface("android");
		// goOutlink accepts the same "tuji#id#mid" form as the article bridge's goToLink and opens
		// the photo set.
		js(android, "goOutlink", "tuji#1003#5");
		assertEquals(PhotosDetailActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		js(android, "makeMsm", "10086");
		assertEquals("smsto:10086", AppDriver.nextStarted().getDataString());
		// The reply is posted to the main thread, hence the idle. No user info is set in this
		// test, so getUserInfo is called with no argument.
		js(android, "callUserInfo");
		AppDriver.idle(100);
		assertEquals("javascript:getUserInfo()", shadowOf(web).getLastLoadedUrl());
		js(android, "hideTopView");
		AppDriver.idle(100);
		// AppDriver.find locates the action bar in the decor view so its visibility can be
		// checked.
		assertEquals(View.GONE, AppDriver.find(act.getWindow().getDecorView(), HogeActionBar.class).getVisibility());
		js(android, "goHome");
		assertTrue(act.isFinishing());
	}

	/**
	 * The user's info goes only to a page on the host the app opened, handed to the WebView on the
	 * main thread; a page reached through an outside link, or pushed from one, gets none.
	 */
	@Test
	public void userInfoGoesOnlyToThePageOnTheAppsOwnHost() throws Exception {
		// These statics are global; the finally block resets them so other tests see no logged-in
		// user.
		Variable.SETTING_USER_TOKEN = "token-web";
		Variable.SETTING_USER_ID = "42";
		Variable.SETTING_USER_MOBILE = "13800000000";
		try {
			WebActivity act = (WebActivity) AppDriver.start(new Intent(host, WebActivity.class)
					.putExtra("url", ContentServer.url("page/guide.html?x=1")));
			WebView web = (WebView) act.findViewById(R.id.web_view);
			Object android = shadowOf(web).getJavascriptInterface("android");
			// The page's script calls the bridge on a thread of its own.
			Thread script = new Thread(() -> {
				try {
					js(android, "callUserInfo");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			script.start();
			script.join();
			// Right after join, the WebView still shows the page: the bridge has only posted the
			// reply, and it runs once the main looper is idled.
			assertEquals(ContentServer.url("page/guide.html?x=1"), shadowOf(web).getLastLoadedUrl());
			AppDriver.idle(100);
			String info = shadowOf(web).getLastLoadedUrl();
			// The user's fields travel as a JSON object under "userinfo" in the argument to
			// getUserInfo.
			assertTrue(info, info.startsWith("javascript:getUserInfo({\"userinfo\":"));
			assertTrue(info, info.contains("token-web") && info.contains("13800000000"));

			// A link to another host loads in place, so the page now showing is not on the app's
			// host.
			String other = "http://www.example.com/news.html";
			anchor(web, other);
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
			js(android, "callUserInfo");
			AppDriver.idle(100);
			assertEquals("javascript:getUserInfo()", shadowOf(web).getLastLoadedUrl());

			// A page pushed from that outside page opens in a new WebActivity, and that activity
			// also sends no user info.
			String push = "http://www.example.com/more.html?_ddtarget=push";
			anchor(web, push);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, push);
			WebActivity pushed = (WebActivity) AppDriver.start(AppDriver.nextStarted());
			WebView pushedWeb = (WebView) pushed.findViewById(R.id.web_view);
			js(shadowOf(pushedWeb).getJavascriptInterface("android"), "callUserInfo");
			AppDriver.idle(100);
			assertEquals("javascript:getUserInfo()", shadowOf(pushedWeb).getLastLoadedUrl());
		} finally {
			Variable.SETTING_USER_TOKEN = null;
			Variable.SETTING_USER_ID = null;
			Variable.SETTING_USER_MOBILE = null;
		}
	}

	@Test
	public void webModuleLoadsTheUrlItsApiGives() throws Exception {
		// The main screen is started anew for each test that needs it.
		MainTabActivity main = mainScreen();
		WebView web = serviceWeb(main);
		// The web module asks the server's webview api for its page, sending its module id as
		// m_id.
		assertEquals("8", AppDriver.server().lastRequest("/webview").param("m_id"));
		assertTrue(web.getSettings().getUserAgentString().endsWith(" (Alsavo Android 1.0)"));
		assertNotNull(shadowOf(web).getJavascriptInterface("android"));
	}

	@Test
	public void webModuleBridgeGivesTheUserOnlyToItsOwnHostAndShares() throws Exception {
		MainTabActivity main = mainScreen();
		WebView web = serviceWeb(main);
		// Cast to InfoJSCallBack so the test can call the bridge methods directly rather than
		// through reflection.
		InfoJSCallBack android = (InfoJSCallBack) shadowOf(web).getJavascriptInterface("android");
		// The previous token is kept and restored in finally, since the field is global.
		String token = Variable.SETTING_USER_TOKEN;
		Variable.SETTING_USER_TOKEN = "token-1";
		try {
			android.callUserInfo();
			AppDriver.idle(100);
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"userTokenKey\":\"token-1\""));
			// a page reached through a link to another host is told of no user
			shadowOf(web).pushEntryToHistory("http://example.com/other.html");
			android.callUserInfo();
			AppDriver.idle(100);
			assertEquals("javascript:getUserInfo()", shadowOf(web).getLastLoadedUrl());
		} finally {
			Variable.SETTING_USER_TOKEN = token;
		}
		// a share with content and a link offers the platforms
		android.sharePlatsAction("服务指南", "http://example.com/s", "");
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void webModuleLeftWithinHalfASecondLoadsNothing() throws Exception {
		MainTabActivity main = mainScreen();
		// Module 8 is the web module; toHome runs right after it opens, inside the half-second
		// window.
		main.gotoChild(ConfigureUtils.getModuleData("8"));
		moduleWeb(main);
		main.toHome();
		// Idling 800 ms lets any delayed load run out; by then the container must hold another
		// fragment.
		AppDriver.idle(800);
		assertTrue(!(fragment(main) instanceof WebFragment));
	}

	@Test
	public void webModuleRetriesAfterAFailureAndGoesBackThroughItsHistory() throws Exception {
		MainTabActivity main = mainScreen();
		// The server is stopped before the module opens, so its first load fails and the failure
		// view shows.
		ContentServer.stopServer();
		View failure;
		WebView web;
		try {
			main.gotoChild(ConfigureUtils.getModuleData("8"));
			web = moduleWeb(main);
			failure = fragment(main).getView().findViewById(R.id.loading_failure_layout);
			final View shown = failure;
			assertTrue(AppDriver.waitFor(() -> shown.getVisibility() == View.VISIBLE, 10000));
		} finally {
			// Restarted in finally, so the retry below reaches the server, and a failed wait does
			// not leave it stopped.
			AppDriver.server();
		}
		// Clicking the failure view retries the load. Success loads the module's page and hides
		// the failure view again.
		failure.performClick();
		String url = ContentServer.url("page/service.html?m_id=8");
		final WebView w = web;
		assertTrue(AppDriver.waitFor(() -> url.equals(shadowOf(w).getLastLoadedUrl()), 10000));
		assertEquals(View.GONE, failure.getVisibility());

		// Back (-2) goes back in the page's history first, then to the tabs.
		WebFragment fragment = (WebFragment) fragment(main);
		// Two history entries make the WebView able to go back. The first back press (menu id -2)
		// then calls goBack once instead of leaving.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(ContentServer.url("page/guide.html?_ddtarget=push"));
		fragment.onMenuClick(-2, null);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Once the WebView can no longer go back, the next back press leaves the module. After 500
		// ms the container no longer holds the WebFragment.
		shadowOf(web).setCanGoBack(false);
		fragment.onMenuClick(-2, null);
		AppDriver.idle(500);
		assertTrue(!(fragment(main) instanceof WebFragment));
	}

	@Test
	public void aboutUsModuleAndSettingsRowShowTheAboutPage() throws Exception {
		// The about page is fetched directly, so its body can be compared with what the WebViews
		// are given.
		String about = AppDriver.fetch(ConfigureUtils.getAboutUsUrl());
		assertTrue(about, about.contains("关于我们"));

		MainTabActivity main = mainScreen();
		main.gotoChild(ConfigureUtils.getModuleData("9"));
		final WebView web = moduleWeb(main);
		// The about page arrives through loadDataWithBaseURL, not loadUrl, so its data is compared
		// with the fetched body.
		assertTrue(AppDriver.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
		assertEquals(about, shadowOf(web).getLastLoadDataWithBaseURL().data);

		SettingForTabActivity settings = (SettingForTabActivity) AppDriver.start(new Intent(main, SettingForTabActivity.class));
		// The settings row opens AboutActivity, which must show the same about page.
		settings.findViewById(R.id.setting_about_btn).performClick();
		Intent it = AppDriver.nextStarted();
		assertEquals(AboutActivity.class.getName(), it.getComponent().getClassName());
		AboutActivity act = (AboutActivity) AppDriver.start(it);
		final WebView aboutWeb = (WebView) act.findViewById(R.id.web_view);
		assertTrue(AppDriver.waitFor(() -> shadowOf(aboutWeb).getLastLoadDataWithBaseURL() != null, 10000));
		assertEquals(about, shadowOf(aboutWeb).getLastLoadDataWithBaseURL().data);
	}

	// ---------------------------------------------------------------- helpers

	/** The tabbed main screen, as the launcher reaches it; modules beyond the tabs open as "更多" rows do. */
	private MainTabActivity mainScreen() {
		// Idling 300 ms lets the main screen finish setting up its tabs before a test opens
		// modules.
		MainTabActivity main = (MainTabActivity) AppDriver.start(new Intent(host, MainTabActivity.class));
		AppDriver.idle(300);
		return main;
	}

	private static Fragment fragment(MainTabActivity main) {
		// The fragment currently in fragment_container, where gotoChild places a module's screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static WebView moduleWeb(MainTabActivity main) {
		// Waits until the container holds a WebFragment whose view exists; if the wait times out,
		// the lookup below fails.
		AppDriver.waitFor(() -> fragment(main) instanceof WebFragment && fragment(main).getView() != null, 5000);
		return (WebView) fragment(main).getView().findViewById(R.id.web_view);
	}

	/** Opens the web module (id 8) and waits until it has loaded the page its api gives. */
	private static WebView serviceWeb(MainTabActivity main) {
		// Module 8 is the web module; its api answers with the service page for m_id 8, which is
		// awaited below.
		main.gotoChild(ConfigureUtils.getModuleData("8"));
		WebView web = moduleWeb(main);
		String url = ContentServer.url("page/service.html?m_id=8");
		assertTrue(AppDriver.waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()), 10000));
		return web;
	}

	/** The user touched a link: the WebView reports an anchor under the finger. */
	private static void anchor(WebView web, String url) {
		// SRC_ANCHOR_TYPE tells the WebViewClient that a link lies under the finger, which decides
		// how the client routes the URL.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
	}
}
