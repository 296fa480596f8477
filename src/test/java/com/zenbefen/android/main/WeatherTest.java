package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.weather.WeatherAddCityActivity;
import com.zenbefen.android.main.weather.WeatherCityActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Weather (J32-J34): the city pages with the content server's forecast, adding a city from the
 * server's list and removing one, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private ContentServer server;
	private WeatherProcessor processor;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		AppDriver.configure("tabbed");
		System.clearProperty("baidu.location.city");
		MainApplication.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().clear().commit();
		SharedPreferenceService.getInstance(MainApplication.getInstance()).put("cities", "");
		processor = new WeatherProcessor();
	}

	/** J32: the city located at start-up shows in the action bar; a tap opens its page with the forecast. */
	@Test
	public void seeWeather() throws Exception {
		System.setProperty("baidu.location.city", "上海市");
		final Activity main = launchMain();
		assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				WeatherView view = find(main.getWindow().getDecorView(), WeatherView.class);
				return view != null && view.isLoaded();
			}
		}, 5000));
		WeatherView summary = find(main.getWindow().getDecorView(), WeatherView.class);
		assertEquals(Arrays.asList("上海", "18~26℃"), AppDriver.texts(summary));
		assertEquals(Arrays.asList("上海市"), processor.getCustomerCities());

		((View) summary.getParent()).performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
		final Activity weather = AppDriver.start(next);
		List<String> page = pageTexts(weather, "上海市", "18~26℃");
		assertTrue(page.toString(), page.containsAll(Arrays.asList("晴", "东南风2级", "40%", "中等",
				"19~27℃", "18~28℃", "19~26℃", "18~27℃", "19~28℃", "多云", "阴", "小雨",
				"穿衣", "建议穿薄外套", "空气污染扩散", "55", "良", "35", "60", "22", "8", "0.6", "80")));
	}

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

	/** Turns the weather pager to the city's page and returns its texts once they hold the expected one. */
	private List<String> pageTexts(Activity weather, final String city, final String expected) {
		final ViewPager pager = find(weather.getWindow().getDecorView(), ViewPager.class);
		final List<String> texts = new ArrayList<String>();
		AppDriver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int pos = processor.getCustomerCities().indexOf(city);
				if (pager.getCurrentItem() != pos) {
					pager.setCurrentItem(pos);
				}
				texts.clear();
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					if (page instanceof WeatherItemView && city.equals(((WeatherItemView) page).getCityName())) {
						texts.addAll(AppDriver.texts(page));
					}
				}
				return texts.contains(expected);
			}
		}, 5000);
		return texts;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
