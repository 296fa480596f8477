/*
 * Drives the weather screens against the content server under Robolectric. Tests seed cities
 * through a fresh WeatherProcessor and open the summary, the city pager, the city list and the add
 * screen. They then check the shown texts, the stored cities and the server's /weather/detail and
 * /weather/cities requests. setUp clears the located-city property, the "weather" preferences and
 * the stored "cities" value, so each test starts with no city. Helpers wait on asynchronous loads,
 * find views by class or by tag 1, and pass activity results between screens by hand.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.weather.WeatherAddCityActivity;
import com.zenbefen.android.main.weather.WeatherCityActivity;
import com.zenbefen.android.main.weather.WeatherCityView;
import com.zenbefen.android.main.weather.WeatherItemView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Weather: the city pages with the content server's forecast, adding a city from the
 * server's list and removing one, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * Its request log is read by detailRequests and lastRequest.
	 */
	private ContentServer server;
	/**
	 * Rebuilt in setUp; used both to seed cities and to read back the stored list and update
	 * times.
	 */
	private WeatherProcessor processor;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		AppDriver.configure("tabbed");
		// With the property cleared, the locate lookups in these tests yield 北京市, as
		// locateAddsCity and settingsRowLocates assert.
		System.clearProperty("baidu.location.city");
		MainApplication.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().clear().commit();
		SharedPreferenceService.getInstance(MainApplication.getInstance()).put("cities", "");
		processor = new WeatherProcessor();
	}

	/** The city located at start-up shows in the action bar; a tap opens its page with the forecast. */
	@Test
	public void seeWeather() throws Exception {
		// Set before launch so the start-up location reports this city.
		System.setProperty("baidu.location.city", "上海市");
		final Activity main = launchMain();
		// The summary loads asynchronously; this waits up to 5 s for the view to exist and report
		// loaded.
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WeatherView view = AppDriver.find(main.getWindow().getDecorView(), WeatherView.class);
				return view != null && view.isLoaded();
			}
		}, 5000));
		WeatherView summary = AppDriver.find(main.getWindow().getDecorView(), WeatherView.class);
		assertEquals(Arrays.asList("上海", "18~26℃"), AppDriver.texts(summary));
		// The located city has been stored as a customer city.
		assertEquals(Arrays.asList("上海市"), processor.getCustomerCities());

		((View) summary.getParent()).performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
		final Activity weather = AppDriver.start(next);
		// Waits for the page whose city shows this range, then checks forecast, life index and air
		// values together.
		List<String> page = pageTexts(weather, "上海市", "18~26℃");
		assertTrue(page.toString(), page.containsAll(Arrays.asList("晴", "东南风2级", "40%", "中等",
				"19~27℃", "18~28℃", "19~26℃", "18~27℃", "19~28℃", "多云", "阴", "小雨",
				"穿衣", "建议穿薄外套", "空气污染扩散", "55", "良", "35", "60", "22", "8", "0.6", "80")));
	}

	/** Two cities picked from the server's list each get a page with their forecast. */
	@Test
	public void addCity() throws Exception {
		processor.addCity("北京市");
		// setup() runs create, start and resume; the short idle lets the first pages build.
		ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
		AppDriver.idle(300);
		ActivityController<WeatherCityActivity> cities = openCityList(weather.get());
		// The list and storage keep the seeded city first, then the picks in the order made.
		for (String city : new String[] { "杭州", "上海" }) {
			pick(cities.get(), city);
		}
		assertEquals(Arrays.asList("北京市", "杭州", "上海"), rows(cities.get()));
		assertEquals(Arrays.asList("北京市", "杭州", "上海"), processor.getCustomerCities());

		cities.pause().stop().destroy();
		// The restart makes the weather screen rebuild its pages from the stored cities; each city
		// is then checked on its own page.
		weather.pause().stop().restart().start().resume();
		for (String[] city : new String[][] { { "杭州", "19~27℃" }, { "上海", "18~26℃" }, { "北京市", "16~24℃" } }) {
			List<String> page = pageTexts(weather.get(), city[0], city[1]);
			assertTrue(city[0] + page, page.containsAll(Arrays.asList(city[1], "多云", "阴", "小雨", "穿衣")));
		}
	}

	/** A long press and OK remove a city; the other keeps its page. */
	@Test
	public void removeCity() throws Exception {
		processor.addCity("北京市");
		processor.addCity("杭州");
		ActivityController<WeatherActivity> weather = Robolectric.buildActivity(WeatherActivity.class).setup();
		AppDriver.idle(300);
		ActivityController<WeatherCityActivity> cities = openCityList(weather.get());
		// Row 0 is 北京市, the first city seeded.
		longPressAndConfirm(cities.get(), 0);
		assertEquals(Arrays.asList("杭州"), rows(cities.get()));
		assertEquals(Arrays.asList("杭州"), processor.getCustomerCities());

		cities.pause().stop().destroy();
		// Restarted so the pager reflects the stored list, which now holds one city.
		weather.pause().stop().restart().start().resume();
		AppDriver.idle(300);
		ViewPager pager = AppDriver.find(weather.get().getWindow().getDecorView(), ViewPager.class);
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(pageTexts(weather.get(), "杭州", "19~27℃").contains("穿衣"));
	}

	/** The last city stays: a long press and OK leave it in the list and in storage. */
	@Test
	public void lastCityKept() throws Exception {
		processor.addCity("杭州");
		ActivityController<WeatherCityActivity> cities = Robolectric.buildActivity(WeatherCityActivity.class).setup();
		// The only city; confirming the dialog must not remove it.
		longPressAndConfirm(cities.get(), 0);
		assertEquals(Arrays.asList("杭州"), rows(cities.get()));
		assertEquals(Arrays.asList("杭州"), processor.getCustomerCities());
		// The city is still a key in the "weather" preferences.
		assertTrue(MainApplication.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE).contains("杭州"));
	}

	/** The add screen lists what the server finds for the typed keyword, sent as UTF-8. */
	@Test
	public void keywordFilter() throws Exception {
		Activity add = AppDriver.start(new Intent(MainApplication.getInstance(), WeatherAddCityActivity.class));
		// Before any keyword is typed, the list shows 15 cities.
		assertEquals(15, cityChoices(add, 15).size());
		EditText edit = (EditText) add.findViewById(R.id.editText);
		// Each setText starts a new server search; cityChoices waits until the list reaches the
		// given size.
		edit.setText("州");
		assertEquals(Arrays.asList("广州", "杭州", "苏州"), cityChoices(add, 3));
		// The server decodes the parameter back to the same character, so it travelled as UTF-8.
		assertEquals("州", server.lastRequest("/weather/cities").param("keywords"));
		edit.setText("京");
		assertEquals(Arrays.asList("北京", "南京"), cityChoices(add, 2));
		edit.setText("拉萨");
		// No match gives an empty list, which cityChoices returns once the adapter exists.
		assertEquals(new ArrayList<String>(), cityChoices(add, 0));
	}

	/** Once the lookup has found the city, the locate button adds it and hands it back. */
	@Test
	public void locateAddsCity() throws Exception {
		Activity add = AppDriver.start(new Intent(MainApplication.getInstance(), WeatherAddCityActivity.class));
		final TextView locate = (TextView) add.findViewById(R.id.tv_location);
		// The label fills only when the asynchronous lookup has finished; the wait lasts up to 5
		// s.
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "当前城市:北京市".equals(locate.getText().toString());
			}
		}, 5000));
		locate.performClick();
		// The add screen finishes with the city in its result extra "city_name".
		assertTrue(add.isFinishing());
		assertEquals("北京市", shadowOf(add).getResultIntent().getStringExtra("city_name"));
		assertEquals(Arrays.asList("北京市"), processor.getCustomerCities());
	}

	/** The one-hour rule: within the hour pages and summary use the cached copy, after it they ask the server. */
	@Test
	public void refreshAge() throws Exception {
		processor.addCity("杭州");
		Activity act = AppDriver.start(new Intent(MainApplication.getInstance(), WeatherCityActivity.class));
		// Loads runs the processor against the city list activity's FinalDb.
		Loads db = new Loads(((BaseSimpleActivity) act).fdb);
		// A city never loaded yields a NEW message among its results.
		assertTrue(db.info("杭州").contains(WeatherProcessor.NEW));
		// Baseline, so the later checks count only requests that these loads cause.
		int asked = detailRequests();

		// 59 minutes old is inside the hour: both loads answer SUCCESS from the cache and send no
		// request.
		processor.setUpdateTime("杭州", System.currentTimeMillis() - 59 * 60 * 1000);
		assertEquals(Arrays.asList(WeatherProcessor.SUCCESS), db.info("杭州"));
		assertEquals(Arrays.asList(WeatherProcessor.SUCCESS), db.summary());
		assertEquals(asked, detailRequests());

		// 61 minutes old: info first delivers the cached copy as SUCCESS, then fetches once and
		// delivers NEW.
		processor.setUpdateTime("杭州", System.currentTimeMillis() - 61 * 60 * 1000);
		assertEquals(Arrays.asList(WeatherProcessor.SUCCESS, WeatherProcessor.NEW), db.info("杭州"));
		assertEquals(asked + 1, detailRequests());
		// Set again because the fetch just made renewed the stamp, as pullToRefresh shows; the
		// summary then delivers only NEW.
		processor.setUpdateTime("杭州", System.currentTimeMillis() - 61 * 60 * 1000);
		assertEquals(Arrays.asList(WeatherProcessor.NEW), db.summary());
		assertEquals(asked + 2, detailRequests());
	}

	/** Pull to refresh asks the server again within the hour and keeps the page filled. */
	@Test
	public void pullToRefresh() throws Exception {
		processor.addCity("杭州");
		Activity weather = AppDriver.start(new Intent(MainApplication.getInstance(), WeatherActivity.class));
		assertTrue(pageTexts(weather, "杭州", "19~27℃").contains("穿衣"));
		int asked = detailRequests();
		// The stamp before the pull, to show that the refresh renews it.
		long stamped = processor.getUpdateTime("杭州");

		WeatherCityView page = AppDriver.find(weather.getWindow().getDecorView(), WeatherCityView.class);
		// Down at y 100 and a move to y 400 pull the page 300 px; the idle lets the header settle
		// before the finger lifts.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		AppDriver.idle(100);
		page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// The release starts the reload, and 1.5 s lets it reach the server and update the page.
		AppDriver.idle(1500);
		assertEquals(asked + 1, detailRequests());
		assertEquals("杭州", server.lastRequest("/weather/detail").param("name"));
		assertTrue(processor.getUpdateTime("杭州") > stamped);
		assertTrue(pageTexts(weather, "杭州", "19~27℃").contains("穿衣"));
	}

	/** A second finger going down mid-pull leaves the pull as it is: the next move adds only its own distance. */
	@Test
	public void secondFingerKeepsPull() throws Exception {
		processor.addCity("杭州");
		Activity weather = AppDriver.start(new Intent(MainApplication.getInstance(), WeatherActivity.class));
		assertTrue(pageTexts(weather, "杭州", "19~27℃").contains("穿衣"));
		WeatherCityView page = AppDriver.find(weather.getWindow().getDecorView(), WeatherCityView.class);
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 130, 0));
		AppDriver.idle(100);
		// The height is truncated: 30 / 1.8 is 16.7, kept as 16.
		assertEquals(16, page.mHeaderView.getVisiableHeight()); // 30 px / 1.8
		// A pointer-down for pointer index 1, set in the action's index bits; the first finger
		// stays at 130, so no distance is added.
		page.dispatchTouchEvent(twoFingers(20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130));
		// The first finger moves from 130 to 140, and only these 10 px count: 5.6, truncated to 5.
		page.dispatchTouchEvent(twoFingers(30, MotionEvent.ACTION_MOVE, 140));
		assertEquals(16 + 5, page.mHeaderView.getLayoutParams().height); // 10 px / 1.8
	}

	/** A located city the server doesn't know leaves the summary with its retry button and a message. */
	@Test
	public void unknownCity() throws Exception {
		// A located city that the server doesn't know.
		System.setProperty("baidu.location.city", "拉萨市");
		final Activity main = launchMain();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WeatherView view = AppDriver.find(main.getWindow().getDecorView(), WeatherView.class);
				// btn_load becoming visible marks the failed load.
				return view != null && view.btn_load.getVisibility() == View.VISIBLE;
			}
		}, 5000));
		assertEquals("未获取到天气信息，请再试一次", ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.find(main.getWindow().getDecorView(), WeatherView.class).isLoaded());
	}

	/** The settings row with no city locates one, adds it and shows its summary; then it opens the pages. */
	@Test
	public void settingsRowLocates() throws Exception {
		// Started with no stored city, so the row offers to fetch weather.
		Activity settings = AppDriver.start(new Intent(MainApplication.getInstance(), SettingForTabActivity.class));
		AppDriver.idle(300);
		final TextView title = (TextView) settings.findViewById(R.id.tv_weather);
		final TextView temp = (TextView) settings.findViewById(R.id.setting_weather);
		assertEquals("获取天气", title.getText().toString());
		// With no city, the click locates one, stores it and fills the row once its forecast
		// arrives.
		settings.findViewById(R.id.setting_weather_btn).performClick();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return temp.getVisibility() == View.VISIBLE && "16~24℃".equals(temp.getText().toString());
			}
		}, 5000));
		assertEquals("北京天气", title.getText().toString());
		assertEquals(Arrays.asList("北京市"), processor.getCustomerCities());
		// Once a city exists, the same button opens the weather pages instead.
		settings.findViewById(R.id.setting_weather_btn).performClick();
		assertEquals(WeatherActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/** The weather module shows the city pages inside the main screen; its "+" and the weather outlink lead on. */
	@Test
	public void moduleAndOutlink() throws Exception {
		processor.addCity("杭州");
		final Activity main = AppDriver.start(new Intent(MainApplication.getInstance(), MainTabActivity.class));
		AppDriver.idle(300);
		((HomeEvent) main).gotoChild(ConfigureUtils.getModuleData("7"));
		final List<String> texts = new ArrayList<String>();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Texts are re-read on each poll because the page fills asynchronously; the last
				// read is kept for the checks below.
				WeatherCityView page = AppDriver.find(main.getWindow().getDecorView(), WeatherCityView.class);
				texts.clear();
				texts.addAll(AppDriver.texts(page));
				return texts.contains("19~27℃");
			}
		}, 5000));
		assertTrue(texts.containsAll(Arrays.asList("多云", "穿衣", "空气污染扩散")));
		assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("杭州"));
		// The view tagged 1 is the module's "+", which leads to the city list.
		main.getWindow().getDecorView().findViewWithTag(1).performClick();
		assertEquals(WeatherCityActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// An outlink of "weather#0#0" with no id, title or module opens the weather pages.
		ConfigureUtils.gotoDetail(main, null, null, null, "weather#0#0");
		assertEquals(WeatherActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/**
	 * Launches the app and returns the first real screen. It polls up to 200 times at 50 ms, about
	 * 10 s, for the started activity; if that is the guide, it turns to the guide's last page and
	 * swipes on to reach the next screen.
	 */
	private Activity launchMain() {
		AppDriver.launch();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			AppDriver.idle(50);
			next = AppDriver.nextStarted();
		}
		Activity screen = AppDriver.start(next);
		if (screen instanceof GuideActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			((GuideActivity) screen).right2Left();
			screen = AppDriver.start(AppDriver.nextStarted());
		}
		return screen;
	}

	/** The first finger at y, a second one below it. */
	private static MotionEvent twoFingers(long time, int action, float y) {
		// Pointer 0 keeps the default id 0 and pointer 1 gets id 1; the second finger sits 100 px
		// below the first.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = 100;
		coords[0].y = y;
		coords[1].x = 200;
		coords[1].y = y + 100;
		// Down time 0 matches the single-finger events; pointer count 2, no meta or button state,
		// precision 1, and zero device, edge flags, source and flags.
		return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Counts every forecast request in the server log; tests compare it against a baseline.
	 */
	private int detailRequests() {
		int n = 0;
		for (com.zenbefen.server.Request r : server.requests()) {
			if (r.path.equals("/weather/detail")) {
				n++;
			}
		}
		return n;
	}

	/** Runs the processor's loads and collects the kinds of message each delivers. */
	private class Loads {
		/**
		 * The cache database handed to each processor load.
		 */
		final net.tsz.afinal.FinalDb db;

		Loads(net.tsz.afinal.FinalDb db) {
			this.db = db;
		}

		/**
		 * Asks for one city's forecast and returns the message kinds in arrival order, after
		 * letting the loads run for 1.5 s.
		 */
		List<Integer> info(String city) {
			final List<Integer> got = new ArrayList<Integer>();
			processor.getWeatherInfo(db, city, collect(got));
			AppDriver.idle(1500);
			return got;
		}

		/**
		 * The same for the summary load, which takes no city.
		 */
		List<Integer> summary() {
			final List<Integer> got = new ArrayList<Integer>();
			processor.getWeather(db, collect(got));
			AppDriver.idle(1500);
			return got;
		}

		/**
		 * Records each message's what; any non-FAIL message must carry a list of 6 entries, or the
		 * assert fails inside the handler.
		 */
		private Handler collect(final List<Integer> got) {
			return new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what != WeatherProcessor.FAIL) {
						assertEquals(6, ((List<?>) msg.obj).size());
					}
					got.add(msg.what);
				}
			};
		}
	}

	/** Taps the weather screen's "+" and starts the city list it opens. */
	private ActivityController<WeatherCityActivity> openCityList(Activity weather) {
		// findViewWithTag(1) matches the Integer tag 1, the "+" button.
		weather.getWindow().getDecorView().findViewWithTag(1).performClick();
		Intent intent = AppDriver.nextStarted();
		assertEquals(WeatherCityActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the captured intent so that the city list gets the extras the weather screen
		// sent.
		return Robolectric.buildActivity(WeatherCityActivity.class, intent).setup();
	}

	/** Taps "+" on the city list, taps the city on the add screen and hands its result back. */
	private void pick(Activity cities, String city) {
		cities.getWindow().getDecorView().findViewWithTag(1).performClick();
		// Taken as a for-result start so the same intent can deliver the result back below.
		Intent intent = shadowOf(cities).getNextStartedActivityForResult().intent;
		assertEquals(WeatherAddCityActivity.class.getName(), intent.getComponent().getClassName());
		Activity add = AppDriver.start(intent);
		// The city must be among the 15 choices shown before any keyword is typed.
		int pos = cityChoices(add, 15).indexOf(city);
		ListView list = (ListView) add.findViewById(R.id.listView);
		// getView builds a fresh row for the position, and clicking it chooses that city.
		list.getAdapter().getView(pos, null, list).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Delivers the add screen's result code and intent to the city list.
		shadowOf(cities).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** The add screen's list once it holds count names. */
	private List<String> cityChoices(Activity add, final int count) {
		// Refilled with the current rows on each poll; after the 5 s timeout it returns whatever
		// the list showed last, so the caller's assert reports it.
		final ListView list = (ListView) add.findViewById(R.id.listView);
		final List<String> names = new ArrayList<String>();
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				names.clear();
				names.addAll(rows(list));
				return list.getAdapter() != null && names.size() == count;
			}
		}, 5000);
		return names;
	}

	private static List<String> rows(Activity cities) {
		return rows((ListView) cities.findViewById(R.id.listView));
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Builds each row through the adapter, so rows off screen count too; a missing adapter
		// yields an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return names;
	}

	private static void longPressAndConfirm(Activity cities, final int pos) {
		final ListView list = (ListView) cities.findViewById(R.id.listView);
		// getChildAt sees only laid-out rows, so this waits up to 2 s for row pos to exist.
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > pos;
			}
		}, 2000));
		list.getChildAt(pos).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button confirms, and the short idle lets the removal finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
	}

	/** Turns the weather pager to the city's page and returns its texts once they hold the expected one. */
	private List<String> pageTexts(Activity weather, final String city, final String expected) {
		final ViewPager pager = AppDriver.find(weather.getWindow().getDecorView(), ViewPager.class);
		final List<String> texts = new ArrayList<String>();
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page index equals the city's position in the stored list.
				int pos = processor.getCustomerCities().indexOf(city);
				if (pager.getCurrentItem() != pos) {
					pager.setCurrentItem(pos);
				}
				texts.clear();
				// The pager also keeps neighbouring pages as children, so only the page naming
				// this city is read.
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					if (page instanceof WeatherItemView && city.equals(((WeatherItemView) page).getCityName())) {
						texts.addAll(AppDriver.texts(page));
					}
				}
				return texts.contains(expected);
			}
		}, 10000); // building several pages at once takes Robolectric a few seconds
		// Returned even if the wait timed out; callers assert on its content.
		return texts;
	}
}
