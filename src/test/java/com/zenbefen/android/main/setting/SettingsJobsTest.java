/*
 * Runs the app's settings jobs end to end under Robolectric and then checks the rules behind them.
 * Each test picks a template through AppDriver.configure, starts a screen or sends a broadcast,
 * and then inspects views, toasts, dialogs, started intents, preferences, the FinalDb tables and
 * the requests recorded by the local ContentServer. setUp gives every test the same update entry,
 * mounted external storage and an empty record of started intents. As a result, nextStarted only
 * returns intents started by the current test. Results that arrive later are polled with
 * AppDriver.waitFor, and the helpers at the end build push intents, seed the cache tables, find
 * the update dialog and click views by their label.
 */
package com.zenbefen.android.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.PushService;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.common.CrashHandler;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.receiver.MsgClickActivity;
import com.zenbefen.android.main.receiver.PushReceiver;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.server.ContentServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The settings jobs: the settings page and each of its rows reached by clicking
 * the row views, the push notification and its tap, the update check and install, and the crash
 * handler; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Local content server. Tests set its answers (setUpdate, replyFeedback) and read back the
	 * requests it recorded (lastRequest, requests, feedback).
	 */
	private ContentServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// The server comes from AppDriver, so the screens under test and the assertions here see
		// the same instance.
		server = AppDriver.server();
		app = RuntimeEnvironment.getApplication();
		// Puts the update entry back to code 1, version "1.0", before each test. Tests that need a
		// newer version call setUpdate again after this.
		server.setUpdate(1, "1.0");
		// a phone with its storage mounted (Robolectric's default is "removed")
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Empties AppDriver's record of started intents, so a null from nextStarted means this
		// test started nothing further.
		AppDriver.clearStarted();
	}

	// ------------------------------------------------------------------------------ the jobs

	/** The settings page shows the user header, the weather summary, the version and the cache size. */
	@Test
	public void settingsPageShowsHeaderWeatherVersionAndCacheSize() throws Exception {
		AppDriver.configure("tabbed");
		// Empties the stored city list before addCity, so the weather label can only come from the
		// city added here.
		SharedPreferenceService.getInstance(app).put("cities", "");
		new WeatherProcessor().addCity("杭州");
		File cacheFile = new File(Util.getExternalCacheDir(app), "cache-size.bin");
		// Writes 1536 zero bytes into the external cache dir, so the cache size label has
		// something to count and cannot read "0Byte".
		writeBytes(cacheFile, 1536);

		Activity settings = startSettings();
		// Polls for up to 10000 ms until the weather title reads "杭州天气".
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.text(settings, R.id.tv_weather).equals("杭州天气");
			}
		}, 10000));
		// The summary must be a low~high range, for example "-3~5℃" or "12~20℃". Either bound may
		// carry a minus sign.
		assertTrue(AppDriver.text(settings, R.id.setting_weather).matches("-?\\d+~-?\\d+℃"));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_user_center).getVisibility());
		assertEquals(ConfigureUtils.app_name + " Android版 版本号 " + Util.getVersionName(app) + "(测试版)",
				AppDriver.text(settings, R.id.setting_version_name));
		// Gives the screen 1200 ms to measure the cache before its label is read.
		AppDriver.idle(1200);
		// The expected label is computed by MenuFrameRightFragment.getSize over the same
		// directory, so the number format does not have to be repeated here.
		assertEquals(new com.zenbefen.android.main.menu.MenuFrameRightFragment().getSize(
				Util.getExternalCacheDir(app)), AppDriver.text(settings, R.id.setting_clear_cache_size));
		assertFalse("0Byte".equals(AppDriver.text(settings, R.id.setting_clear_cache_size)));

		// Tapping the header image must start LoginActivity.
		settings.findViewById(R.id.user_center_head_img).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/** On the drawer template: the right menu is the settings page; its rows work there too. */
	@Test
	public void drawerRightMenuIsTheSettingsPage() throws Exception {
		AppDriver.configure("drawer");
		MainSlideActivity home = (MainSlideActivity) AppDriver.start(new Intent(app, MainSlideActivity.class));
		// rightClick opens the right-hand menu. The 300 ms idle lets it come into view before
		// isShown, which also requires every ancestor to be visible.
		home.rightClick();
		AppDriver.idle(300);
		View label = home.findViewById(R.id.setting_version_name);
		assertTrue(label.isShown());
		assertTrue(((TextView) label).getText().toString().startsWith(ConfigureUtils.app_name + " Android版 版本号 "));
		// Rows inside the drawer menu start their screens just as they do on the tab template.
		home.findViewById(R.id.setting_about_btn).performClick();
		assertEquals(AboutActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/** The user header pulled down, then pushed back up past its stretch, keeps its height. */
	@Test
	public void settingsHeaderPushedBackUpKeepsItsHeight() throws Exception {
		AppDriver.configure("tabbed");
		Activity settings = startSettings();
		View scroll = settings.findViewById(R.id.scrollView);
		View header = settings.findViewById(R.id.setting_user_center);
		// The header height is taken from its layout params before any touch, and it is compared
		// again after the gesture settles.
		int height = header.getLayoutParams().height;
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y=100 and moves to 190, pulling 90 px down. It then moves to 0,
		// 100 px above where it started, and lifts. Events are spaced 10 ms apart from t.
		int[] ys = {100, 190, 0, 0};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			scroll.onTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 10, ys[i], 0));
		}
		// 700 ms lets any rebound of the header run to its end before the height is read.
		AppDriver.idle(700);
		assertEquals(height, header.getLayoutParams().height);
	}

	/** Unsubscribing a module on the subscription screen removes its metro tile. */
	@Test
	public void unsubscribingRemovesTheMetroTile() throws Exception {
		AppDriver.configure("magazine");
		ModuleData first = ConfigureUtils.module_list.get(0);
		// Precondition: the first configured module starts out subscribed, otherwise unsubscribing
		// it proves nothing.
		assertTrue(first.isIs_sub());
		// setup() runs create, start and resume, so the tiles are built before their texts are
		// collected.
		ActivityController<MainMetroActivity> metro = Robolectric.buildActivity(MainMetroActivity.class).setup();
		AppDriver.idle(300);
		assertTrue(AppDriver.texts(metro.get().getWindow().getDecorView()).contains(first.getName()));

		metro.get().findViewById(R.id.iv_add).performClick();
		Activity subs = AppDriver.start(AppDriver.nextStarted());
		assertTrue(subs instanceof SubscriptionActivity);
		ListView list = (ListView) subs.findViewById(R.id.listview);
		// The row is built straight from the adapter at position 0, so the test does not depend on
		// the ListView having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.iv_select).performClick();

		// The subscription state is stored in the "module" preferences under the module id. The
		// default true makes a missing key fail the assertion.
		assertFalse(app.getSharedPreferences("module", Context.MODE_PRIVATE).getBoolean(first.getModule_id(), true));
		// A pause and resume makes the metro screen rebuild its tiles from the changed
		// subscription.
		metro.pause().resume();
		AppDriver.idle(300);
		assertFalse(AppDriver.texts(metro.get().getWindow().getDecorView()).contains(first.getName()));
	}

	/** A server background downloaded on the first tap, chosen on the second, shown by the metro screen. */
	@Test
	public void chosenBackgroundIsShownOnTheMetroScreen() throws Exception {
		AppDriver.configure("magazine");
		// Starts from no chosen background, so the check after the first tap can tell that the tap
		// only downloaded.
		ConfigureUtils.setHomeBackground("");
		Activity settings = startSettings();
		settings.findViewById(R.id.setting_bg_btn).performClick();
		Activity bg = AppDriver.start(AppDriver.nextStarted());
		assertTrue(bg instanceof BgManagerActivity);
		final GridView grid = (GridView) bg.findViewById(R.id.gridView);
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid counts as loaded once its adapter holds three backgrounds from the
				// server.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		}, 10000));
		assertTrue(server.lastRequest("/magazine/backgrounds").query.get("app_id").equals(ConfigureUtils.app_id));

		final String url = ConfigureUtils.getHomeBgUrl();
		assertNotNull(url);
		// Item 1 is the background whose image path contains "bg1.png". Both taps reuse the same
		// view and position.
		View item = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(item, 1, 0);
		// The first tap downloads the image. It is done once homeBgMapped finds a stored local
		// path for it.
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return homeBgMapped().length() > 0;
			}
		}, 10000));
		String path = homeBgMapped();
		assertTrue(new File(path).exists());
		assertTrue(server.lastRequest("/img/2014/05/bg1.png!default568x2") != null);
		// After the first tap the home background is still "", which shows that downloading does
		// not choose it.
		assertEquals("", ConfigureUtils.getHomeBackground());
		// The second tap on the downloaded item makes its local path the home background.
		grid.performItemClick(item, 1, 0);
		assertEquals(path, ConfigureUtils.getHomeBackground());

		Activity metro = AppDriver.start(new Intent(app, MainMetroActivity.class));
		ImageView bgView = (ImageView) metro.findViewById(R.id.bg_view);
		// Decodes only the bounds of the file, which is enough to compare widths with the bitmap
		// the metro screen shows.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		assertEquals(o.outWidth, ((BitmapDrawable) bgView.getDrawable()).getBitmap().getWidth());
	}

	/** The push row turns push off and on again: the AVOS channels follow. */
	@Test
	public void pushRowTogglesTheChannels() throws Exception {
		AppDriver.configure("tabbed");
		// Push starts out enabled, and initPush subscribes the channels before the settings screen
		// reads them.
		SharedPreferenceService.getInstance(app).put("is_receive_notify", true);
		MainApplication.getInstance().initPush();
		Activity settings = startSettings();
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push);
		assertTrue(push.isChecked());
		assertTrue(PushService.getSubscribedChannels().contains("alsavo"));

		// Clicking the row, not the checkbox, toggles it. Turning push off must also drop every
		// channel and store false.
		settings.findViewById(R.id.setting_notify_btn).performClick();
		assertFalse(push.isChecked());
		assertTrue(PushService.getSubscribedChannels().isEmpty());
		// The default true makes a missing key fail, so the false has to have been written.
		assertFalse(SharedPreferenceService.getInstance(app).get("is_receive_notify", true));

		settings.findViewById(R.id.setting_notify_btn).performClick();
		// Turning push back on restores the three channels asserted here, including this app's
		// package name.
		assertTrue(push.isChecked());
		assertTrue(PushService.getSubscribedChannels().containsAll(java.util.Arrays.asList(
				"alsavo", "android", app.getPackageName())));
	}

	/** Without push keys: the push row only toasts "未包含推送功能" and the channels stay as they are. */
	@Test
	public void pushRowWithoutPushKeysOnlyToasts() throws Exception {
		AppDriver.configure("tabbed");
		SharedPreferenceService.getInstance(app).put("is_receive_notify", true);
		MainApplication.getInstance().initPush();
		// The channel set is captured before the key is removed, so it can be compared after the
		// tap.
		java.util.Set<String> channels = PushService.getSubscribedChannels();
		// Reaches the parsed configuration document held in ConfigureUtils' static field "doc". It
		// empties the avAppKey element before the settings screen starts, so the screen finds no
		// push key.
		Field docField = ConfigureUtils.class.getDeclaredField("doc");
		docField.setAccessible(true);
		((Document) docField.get(null)).getElementsByTagName("avAppKey").item(0).setTextContent("");
		Activity settings = startSettings();
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_push);
		// With no key, the checkbox must be neither checked nor enabled.
		assertFalse(push.isChecked() || push.isEnabled());
		settings.findViewById(R.id.setting_notify_btn).performClick();
		assertEquals("未包含推送功能", ShadowToast.getTextOfLatestToast());
		assertEquals(channels, PushService.getSubscribedChannels());
		// The global notify flag set from the preference above is left untouched by the tap.
		assertTrue(Variable.IS_RECEIVE_NOTIFY);
	}

	/** Clearing the cache empties the tables it names and the image caches and resets the label. */
	@Test
	public void clearingTheCacheEmptiesItsTablesAndImages() throws Exception {
		AppDriver.configure("tabbed");
		FinalDb db = db();
		// Each seeded table now holds one row, and those rows are what the clear must remove.
		seedCacheTables(db);
		// Asks the image loader's disc cache for the file it uses for this URL and writes 2048
		// bytes there, so an image cache file exists.
		File image = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1:18958/img/cached-image.png");
		writeBytes(image, 2048);
		writeBytes(new File(Util.getExternalCacheDir(app), "cached-file.bin"), 2048);
		Activity settings = startSettings();
		// 1200 ms lets the size label be computed, so the later "0Byte" shows a reset and not a
		// label that was never filled.
		AppDriver.idle(1200);
		assertFalse("0Byte".equals(AppDriver.text(settings, R.id.setting_clear_cache_size)));

		settings.findViewById(R.id.setting_clear_btn).performClick();
		// The clear finishes later, so the test polls for its "清除完成" toast for up to 10000 ms.
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "清除完成".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertEquals("0Byte", AppDriver.text(settings, R.id.setting_clear_cache_size));
		assertEquals(0, db.findAll(DBDetailBean.class).size());
		assertEquals(0, db.findAll(DBReadedBean.class).size());
		assertFalse(image.exists());
	}

	/** A newer version on the server: the update dialog, its download and the install on completion. */
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		AppDriver.configure("tabbed");
		// Sets a version code one above the installed one, so the check finds a newer version.
		server.setUpdate(Util.getVersionCode(app) + 1, "9.9");
		// another download: a phone's download ids start at 1, Robolectric's at 0
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// This is enqueued first, so the app's own download gets a nonzero id, and that id also
		// serves for the foreign-id broadcast below.
		long other = dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(ContentServer.BASE + "download/other.apk")));
		Activity settings = startSettings();
		settings.findViewById(R.id.setting_update_btn).performClick();
		// The "正在检查..." toast is shown at the click, before any server answer.
		assertEquals("正在检查...", ShadowToast.getTextOfLatestToast());
		// Waits for the dialog containing "发现新版本". Its texts are printed if the assertion fails.
		final Dialog dialog = waitDialog();
		List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("发现新版本") && texts.contains("有新版本:9.9"));
		// The check sends the installed version name as the "version" query parameter.
		assertEquals(Util.getVersionName(app), server.lastRequest("/version/check").query.get("version"));

		click(dialog.getWindow().getDecorView(), "更新");
		ShadowDownloadManager sdm = shadowOf(dm);
		// The app records its download id under "dwid". Default 0 means no download was recorded,
		// hence the check for a nonzero id.
		long id = SharedPreferenceService.getInstance(app).get("dwid", 0L);
		assertTrue(id != 0);
		DownloadManager.Request request = sdm.getRequest(id);
		// The request points at the apk named after the offered version, "app-9.9.apk", and saves
		// it under the public downloads directory.
		assertTrue(shadowOf(request).getUri().toString().endsWith("/download/app-9.9.apk"));
		assertTrue(shadowOf(request).getDestination().getPath().contains(Environment.DIRECTORY_DOWNLOADS));

		// A completion broadcast carrying the app's id must start the package installer on the
		// downloaded file.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		app.sendBroadcast(done);
		AppDriver.idle(100);
		Intent install = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(request).getDestination(), install.getData());
		// The same broadcast carrying the other download's id must start nothing.
		done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, other);
		app.sendBroadcast(done);
		AppDriver.idle(100);
		assertNull(AppDriver.nextStarted());
		// By the end "dwid" holds 0. The default -1 shows the key was written rather than removed.
		assertEquals(0L, SharedPreferenceService.getInstance(app).get("dwid", -1L));
	}

	/** Feedback sent from the settings page reaches the server; the history shows it with its reply. */
	@Test
	public void feedbackIsSentAndShownWithItsReply() throws Exception {
		AppDriver.configure("tabbed");
		Activity settings = startSettings();
		settings.findViewById(R.id.setting_feedback_btn).performClick();
		Activity fb = AppDriver.start(AppDriver.nextStarted());
		assertTrue(fb instanceof FeedBackActivity);
		final String device = Util.getDeviceToken(app);
		// System.nanoTime makes the message unique, so contains matches only what this run sent.
		final String msg = "设置页反馈 " + System.nanoTime();
		((EditText) fb.findViewById(R.id.et_msg)).setText(msg);
		fb.findViewById(R.id.btn_send).performClick();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the server's stored feedback for this device token for up to 10000 ms.
				return server.feedback(device).contains(msg);
			}
		}, 10000));
		assertEquals(ConfigureUtils.app_id, server.lastRequest("/feedback/add").form.get("app_id"));
		// The server adds a reply, and the second screen must load it with the history.
		server.replyFeedback(device, "已收到 " + msg);

		// A new FeedBackActivity reloads the history from the server.
		final Activity again = AppDriver.start(new Intent(app, FeedBackActivity.class));
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedbackRows(again).contains("已收到 " + msg);
			}
		}, 10000));
		List<String> rows = feedbackRows(again);
		// The first row is the greeting that names the app, ahead of any message.
		assertTrue(rows.get(0).startsWith("我是 " + ConfigureUtils.app_name + " 产品经理"));
		// The reply sits directly after the message it answers. For example, a message at index 1
		// puts its reply at index 2.
		assertEquals(rows.indexOf(msg) + 1, rows.indexOf("已收到 " + msg));
	}

	/** Recommending the app shares the recommendation text and the share_url. */
	@Test
	public void recommendSharesTheAppLink() throws Exception {
		AppDriver.configure("tabbed");
		Activity settings = startSettings();
		settings.findViewById(R.id.setting_recommend_btn).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the first platform in the chooser dialog. 200 ms lets the share be handed to
		// ShareSDK.
		shadowOf(chooser).clickOnItem(0);
		AppDriver.idle(200);
		Platform.ShareParams shared = ShareSDK.getLastShare();
		// The text must end with the configured share_url, which is also passed as the share URL.
		// If the key is missing it is read as "".
		String shareUrl = ConfigureUtils.readString("share_url", "");
		assertEquals("向你推荐一款非常棒的软件，" + ConfigureUtils.app_name + "，一手掌握。下载:" + shareUrl, shared.getText());
		assertEquals(shareUrl, shared.getUrl());
	}

	/** Rating opens the market page of this package. */
	@Test
	public void rateOpensTheMarketPage() throws Exception {
		AppDriver.configure("tabbed");
		Activity settings = startSettings();
		settings.findViewById(R.id.setting_score_btn).performClick();
		Intent market = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI is built from this package's name.
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	/** Back on a home screen asks to exit; "继续看看" keeps the app and its preferences. */
	@Test
	public void backOnTheHomeScreenAsksToExit() throws Exception {
		AppDriver.configure("tabbed");
		SharedPreferenceService sp = SharedPreferenceService.getInstance(app);
		// A known value that the "继续看看" button must leave in place.
		sp.put("vod_play_id", "v1");
		Activity home = AppDriver.start(new Intent(app, MainTabActivity.class));
		// onKeyDown returns true when the back key is consumed by the exit dialog.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
		// The first text is the exit title and the second the confirmation message, filled with
		// the app_name string of the alsavo library.
		assertEquals(app.getString(R.string.exit_tip), texts.get(0));
		assertEquals(String.format(app.getString(R.string.confirm_exit_system), app.getString(com.alsavo.lib.R.string.app_name)),
				texts.get(1));
		assertTrue(texts.contains("退出"));
		click(dialog.getWindow().getDecorView(), "继续看看");
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		assertEquals("v1", sp.get("vod_play_id", ""));
	}

	/** Leaving the drawer home screen resets the playback preferences the exit resets. */
	@Test
	public void leavingTheDrawerHomeResetsPlaybackPreferences() throws Exception {
		AppDriver.configure("drawer");
		SharedPreferenceService sp = SharedPreferenceService.getInstance(app);
		sp.put("vod_play_id", "v1");
		sp.put("live_play_position", 3);
		sp.put("broadcast_module", "m1");
		ActivityController<MainSlideActivity> home = Robolectric.buildActivity(MainSlideActivity.class).setup();
		// Runs the home screen through pause, stop and destroy. The destroy is what resets the
		// values below.
		home.pause().stop().destroy();
		// Each expected value differs from its default ("x", 0, "x"), so each key must have been
		// written.
		assertEquals("", sp.get("vod_play_id", "x"));
		assertEquals(-1, sp.get("live_play_position", 0));
		assertEquals("", sp.get("broadcast_module", "x"));
	}

	/** A push for this app shows the notification; its tap opens the detail push_extend names. */
	@Test
	public void pushNotificationOpensItsDetail() throws Exception {
		AppDriver.configure("tabbed");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications left from earlier work, so the lookup by N_ID finds only the one
		// this broadcast posts.
		nm.cancelAll();
		app.sendBroadcast(push(ConfigureUtils.app_id, "news#1001#1"));
		AppDriver.idle(100);
		// The notification is posted under PushReceiver.N_ID, with the title and text taken from
		// push_title and push_content.
		Notification n = shadowOf(nm).getNotification(PushReceiver.N_ID);
		assertNotNull(n);
		assertEquals("早间推送", shadowOf(n).getContentTitle().toString());
		assertEquals("新区开园", shadowOf(n).getContentText().toString());

		// The saved intent of the notification's PendingIntent is what a tap would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MsgClickActivity.class.getName(), tap.getComponent().getClassName());
		Activity click = AppDriver.start(tap);
		// MsgClickActivity finishes itself after starting the detail.
		assertTrue(click.isFinishing());
		Intent detail = AppDriver.nextStarted();
		assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
		// With push_extend "news#1001#1", the detail gets id "1001" and mid "1", the second and
		// third '#'-separated parts.
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("mid"));
	}

	/** A notification tap while the app is not running starts it first, and the detail opens after the start. */
	@Test
	public void pushTapStartsTheAppFirstWhenItIsNotRunning() throws Exception {
		AppDriver.configure("tabbed");
		// With module_list null, MsgClickActivity starts WelcomeActivity carrying "frompush" and
		// the raw extend, not the detail.
		ConfigureUtils.module_list = null;
		AppDriver.start(new Intent(push(ConfigureUtils.app_id, "news#1001#1")).setClass(app, MsgClickActivity.class));
		Intent welcome = AppDriver.nextStarted();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getBooleanExtra("frompush", false));
		assertEquals("news#1001#1", welcome.getStringExtra("extra"));

		// Stores the running version name under APP_VERSION_NAME before the welcome screen runs.
		SharedPreferenceService.getInstance(app).put("APP_VERSION_NAME", Variable.APP_VERSION_NAME);
		AppDriver.useTemplate("tabbed");
		AppDriver.start(welcome);
		// nextStarted gives the latest first: the detail, started right after the main screen
		Intent detail = null;
		// Polls for up to 200 × 50 ms = 10 s until the detail intent appears.
		for (int i = 0; i < 200 && detail == null; i++) {
			AppDriver.idle(50);
			detail = AppDriver.nextStarted();
		}
		assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		// With the detail taken, the next intent returned is the main tab screen started before
		// it.
		assertEquals(MainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/** The automatic update check: about 3 s after a main screen starts on Wi-Fi, a newer version is offered. */
	@Test
	public void mainScreenChecksForUpdatesOnWifi() throws Exception {
		AppDriver.configure("tabbed");
		// Sets a connected Wi-Fi network before the main screen starts, since the automatic check
		// depends on the network type.
		network(ConnectivityManager.TYPE_WIFI);
		server.setUpdate(Util.getVersionCode(app) + 1, "9.8");
		AppDriver.start(new Intent(app, MainTabActivity.class));
		// waitDialog allows up to 10 s, which covers the roughly 3 s delay before the check.
		Dialog dialog = waitDialog();
		assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("有新版本:9.8"));
	}

	/** CrashHandler records an uncaught exception and hands it on to the handler installed before. */
	@Test
	public void crashIsRecordedAndHandedOn() throws Exception {
		// The default handler is saved here and restored in finally, so later tests run with the
		// handler they started with.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		try {
			// This recorder plays the handler installed before CrashHandler, so it must receive
			// the exception CrashHandler hands on.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread t, Throwable e) {
					handedOn[0] = e;
				}
			});
			// init must make CrashHandler the default handler in place of the recorder.
			CrashHandler.getInstance().init(app);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
			Thread t = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("j-crash");
				}
			});
			t.start();
			// An uncaught exception's handler runs on the dying thread itself, so join returns
			// only after CrashHandler and the recorder have finished.
			t.join();
			assertEquals("j-crash", handedOn[0].getMessage());
			// The crash files are looked for under Variable.FILE_PATH/crash, or under the app's
			// files dir when FILE_PATH is null.
			File dir = Variable.FILE_PATH != null ? new File(Variable.FILE_PATH, "crash") : new File(app.getFilesDir(), "crash");
			boolean found = false;
			for (File f : dir.listFiles()) {
				// A file counts when its UTF-8 text contains the thrown message.
				found |= new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").contains("j-crash");
			}
			assertTrue(found);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	// ------------------------------------------------------------------------------ the rules

	/** Push is filtered by app id: another app's push shows nothing, as does a click broadcast for another id. */
	@Test
	public void pushForAnotherAppIsIgnored() throws Exception {
		AppDriver.configure("tabbed");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// A push whose push_app_id is not this app's must post no notification.
		app.sendBroadcast(push("1957", "news#1001#1"));
		AppDriver.idle(100);
		assertNull(shadowOf(nm).getNotification(PushReceiver.N_ID));

		// The click action ends in an app id. A suffix that is not this app's must start nothing.
		app.sendBroadcast(push(ConfigureUtils.app_id, "news#1001#1").setAction("com.alsavo.msg.click1957"));
		AppDriver.idle(100);
		assertNull(AppDriver.nextStarted());
		// The same broadcast with this app's id as the suffix must open the detail.
		app.sendBroadcast(push(ConfigureUtils.app_id, "news#1001#1").setAction("com.alsavo.msg.click" + ConfigureUtils.app_id));
		AppDriver.idle(100);
		Intent detail = AppDriver.nextStarted();
		assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** Update compare: the same or an older version is "已是最新版本" with no dialog; on mobile data no automatic check runs. */
	@Test
	public void updateOffersOnlyANewerVersion() throws Exception {
		AppDriver.configure("tabbed");
		int current = Util.getVersionCode(app);
		Activity settings = startSettings();
		// Runs the check twice: once with the same code and once with an older one. Both must
		// toast "已是最新版本".
		for (int code : new int[] { current, current - 1 }) {
			server.setUpdate(code, "0.9");
			// Resetting the shown dialogs first means a null latest dialog proves this check
			// opened none.
			ShadowDialog.reset();
			settings.findViewById(R.id.setting_update_btn).performClick();
			assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 10000));
			assertNull(ShadowDialog.getLatestDialog());
		}

		// On mobile data, even a newer version must not trigger an automatic check.
		network(ConnectivityManager.TYPE_MOBILE);
		server.setUpdate(current + 1, "9.7");
		// The request count is taken before the start, and 4000 ms of idle outlasts the delay
		// before an automatic check.
		int checks = count("/version/check");
		AppDriver.start(new Intent(app, MainTabActivity.class));
		AppDriver.idle(4000);
		assertEquals(checks, count("/version/check"));
	}

	/** The cache tables kept: lists and favourites survive a clear; without storage nothing is cleared. */
	@Test
	public void clearingKeepsListsAndFavouritesAndNeedsStorage() throws Exception {
		AppDriver.configure("tabbed");
		FinalDb db = db();
		seedCacheTables(db);
		Activity settings = startSettings();
		AppDriver.idle(500);
		// The list count is taken after the screen has idled and compared after the clear, rather
		// than assumed to be the one seeded row.
		int lists = db.findAll(DBListBean.class).size();

		// With storage removed, the clear only toasts no_sdcard and the detail row stays. finally
		// mounts storage again even if an assertion fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		try {
			settings.findViewById(R.id.setting_clear_btn).performClick();
			AppDriver.idle(500);
			assertEquals(app.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
			assertEquals(1, db.findAll(DBDetailBean.class).size());
		} finally {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}

		settings.findViewById(R.id.setting_clear_btn).performClick();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "清除完成".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		// Details go, while lists keep their count and the favourite row stays.
		assertEquals(0, db.findAll(DBDetailBean.class).size());
		assertEquals(lists, db.findAll(DBListBean.class).size());
		assertEquals(1, db.findAll(FavorBean.class).size());
	}

	/** A recreated settings screen (a rotation) shows one settings page, not a new one over the restored one. */
	@Test
	public void recreatedSettingsScreenHoldsOnePage() throws Exception {
		AppDriver.configure("tabbed");
		ActivityController<SettingForTabActivity> settings = Robolectric.buildActivity(SettingForTabActivity.class).setup();
		// recreate rebuilds the activity as a rotation does. The container must then hold one
		// child, not a restored page plus a new one.
		settings.recreate();
		AppDriver.idle(200);
		assertEquals(1, ((ViewGroup) settings.get().findViewById(R.id.fragment_container)).getChildCount());
	}

	// ------------------------------------------------------------------------------ helpers

	private Activity startSettings() {
		// Settings are opened as the tab template's SettingForTabActivity.
		return AppDriver.start(new Intent(app, SettingForTabActivity.class));
	}

	/**
	 * Writes n zero bytes to f, replacing any earlier content, after creating missing parent
	 * directories.
	 */
	private static void writeBytes(File f, int n) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[n]);
		out.close();
	}

	/**
	 * Scans the "module" preferences for a String value under a key containing "bg1.png". Returns
	 * "" when none is found, which callers read as not yet downloaded.
	 */
	private static String homeBgMapped() {
		for (java.util.Map.Entry<String, ?> e : RuntimeEnvironment.getApplication()
				.getSharedPreferences("module", Context.MODE_PRIVATE).getAll().entrySet()) {
			if (e.getKey().contains("bg1.png") && e.getValue() instanceof String) {
				return (String) e.getValue();
			}
		}
		return "";
	}

	private FinalDb db() {
		// Opens the database with the app's own name and version, so the test reads and writes the
		// same tables as the screens.
		return FinalDb.create(app, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
	}

	/**
	 * Deletes every row in the four tables (a null where clause), then saves one row in each. Each
	 * table therefore holds exactly 1 row, which the counts of 1 rely on.
	 */
	private static void seedCacheTables(FinalDb db) {
		for (Class<?> c : new Class<?>[] { DBDetailBean.class, DBReadedBean.class, DBListBean.class, FavorBean.class }) {
			db.deleteByWhere(c, null);
		}
		DBDetailBean detail = new DBDetailBean();
		detail.setUrl("u");
		detail.setData("d");
		db.save(detail);
		DBReadedBean readed = new DBReadedBean();
		readed.setDataId("1001");
		db.save(readed);
		DBListBean list = new DBListBean();
		list.setUrl("u");
		list.setData("[]");
		db.save(list);
		FavorBean favor = new FavorBean();
		favor.setData_id("1001");
		db.save(favor);
	}

	/**
	 * Polls the shown dialogs for up to 10000 ms for one that is showing and contains "发现新版本". If
	 * several match, the last one wins, and the test fails if none appears.
	 */
	private static Dialog waitDialog() {
		final Dialog[] found = new Dialog[1];
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("发现新版本")) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		}, 10000));
		return found[0];
	}

	/**
	 * Walks the view tree depth-first and clicks each TextView whose text equals label. The return
	 * only ends the walk below a match, so siblings are still searched.
	 */
	private static void click(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), label);
			}
		}
	}

	/**
	 * Builds a push broadcast with the fixed action "com.alsavo.msg.push1958" and the JSON under
	 * "com.avos.avoscloud.Data". The JSON is joined as text, so appId and extend must not contain
	 * quotes or backslashes.
	 */
	private static Intent push(String appId, String extend) {
		Intent i = new Intent("com.alsavo.msg.push1958");
		i.putExtra("com.avos.avoscloud.Data", "{\"push_app_id\":\"" + appId + "\",\"id\":\"7\",\"push_extend\":\""
				+ extend + "\",\"push_title\":\"早间推送\",\"push_content\":\"新区开园\"}");
		return i;
	}

	/**
	 * Collects the content of the FeedBack items in adapter order. Other item types are skipped,
	 * so indexes count feedback rows only.
	 */
	private static List<String> feedbackRows(Activity fb) {
		List<String> rows = new java.util.ArrayList<String>();
		DataListAdapter list = ((ListViewLayout) fb.findViewById(R.id.listView)).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItem(i);
			if (item instanceof FeedBackActivity.FeedBack) {
				rows.add(((FeedBackActivity.FeedBack) item).getContent());
			}
		}
		return rows;
	}

	/**
	 * Makes the connectivity shadow report a connected active network of the given type.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Counts the recorded requests whose path equals path exactly. Query strings are not part of
	 * the match.
	 */
	private int count(String path) {
		int n = 0;
		for (com.zenbefen.server.Request r : server.requests()) {
			if (r.path.equals(path)) {
				n++;
			}
		}
		return n;
	}
}
