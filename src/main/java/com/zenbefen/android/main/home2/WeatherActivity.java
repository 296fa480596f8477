/*
 * Shows one weather page per saved city in a swipeable pager, and the action bar title names the
 * selected city. onCreate and onRestart both rebuild the pages through initView, 100 ms after the
 * call. initView reloads the city list, creates one view per city and reselects the city held in
 * currentCityName, or the first city if none is held. Page swipes and that initial selection both
 * go through switchCity, which shows the page and updates the title. The add menu opens the city
 * screen.
 */
package com.zenbefen.android.main.home2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.weather.WeatherCityActivity;
import com.zenbefen.android.main.weather.WeatherItemView;
import com.zenbefen.android.main.weather.WeatherProcessor;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends BaseSimpleActivity {
	private List<WeatherItemView> views;
	private WeatherProcessor weatherProcessor;
	private ViewPager viewPager;
	private List<String> cities;
	/**
	 * Last city shown. It outlives rebuilds, so the same city is reselected after a restart. While
	 * it is empty, the first page is chosen.
	 */
	private String currentCityName = "";

	public void onCreate(Bundle b) {
		super.onCreate(b);
		viewPager = new ViewPager(this);
		setContentView(viewPager, false);
		layout.setBackgroundResource(R.drawable.dd_weather_bg_2x);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitleColor(Color.WHITE);
		actionBar.setBackgroundColor(Color.TRANSPARENT);
		actionBar.setDividerColor(Color.TRANSPARENT);
		actionBar.addMenu(AddCity, getActionView(R.drawable.navbar_icon_add_selector));
		weatherProcessor = new WeatherProcessor();
		// The runnable goes onto the main thread's queue, so initView runs 100 ms after onCreate
		// returns rather than inside it.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initView();
			}
		}, 100);
	}

	protected void onRestart() {
		super.onRestart();
		// Rebuilds every page whenever the activity comes back, so any change to the saved city
		// list shows up.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initView();
			}
		}, 100);
	}

	private void initView() {
		cities = weatherProcessor.getCustomerCities();
		// A new list and, below, a new adapter replace the previous ones, so pages from an earlier
		// build are dropped.
		views = new ArrayList<WeatherItemView>();
		for (int i = 0; i < cities.size(); i++) {
			WeatherItemView weatherCityView = new WeatherItemView(mActivity, null);
			weatherCityView.setCityName(cities.get(i));
			views.add(weatherCityView);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchCity(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setAdapter(new ViewPagerAdapter());
		// With no saved cities, nothing is selected and the title is left as it was.
		if (views.size() > 0) {
			int pos = 0;
			// Example: with cities [A, B, C] and currentCityName "B", pos becomes 1. If B was
			// removed from the list, pos stays 0.
			if (!TextUtils.isEmpty(currentCityName)) {
				for (int i = 0; i < cities.size(); i++) {
					if (currentCityName.equals(cities.get(i))) {
						pos = i;
						break;
					}
				}
			}
			switchCity(pos);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so it fetches each page
			// again from views whenever the data changes.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// A view that already has a parent cannot be added a second time, so the add is
			// skipped and the same view is returned.
			if (view.getParent() == null) {
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

	}

	private void switchCity(int pos) {
		views.get(pos).show(fdb);
		currentCityName = views.get(pos).getCityName();
		actionBar.setTitle(currentCityName);
		// After a swipe, the pager is already on pos, so this moves nothing. On the first
		// selection it scrolls to the restored city.
		viewPager.setCurrentItem(pos);
	}

	/**
	 * Menu id that is registered with addMenu and matched in onMenuClick.
	 */
	private static final int AddCity = 1;

	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case AddCity:
			Intent intent = new Intent(this, WeatherCityActivity.class);
			// The city screen always receives an empty city_list.
			intent.putStringArrayListExtra("city_list", new ArrayList<String>());
			startActivity(intent);
			break;
		}
		// Every click, whether handled above or not, is also passed to the base class.
		super.onMenuClick(mid, v);
	}

	/**
	 * Empty override, so the base class behaviour for this call does not run on this screen.
	 */
	protected void left2Right() {
	}
}
