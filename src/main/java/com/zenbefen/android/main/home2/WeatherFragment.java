/*
 * Shows the same pager of per-city weather pages, but as a fragment configured by a ModuleData
 * argument. onCreateView reads the ModuleData from the arguments before calling the base class.
 * getContentView creates the pager and builds the pages once with initView, and initView reads
 * that module, so the module must be set before getContentView runs. The action bar icon depends
 * on ConfigureUtils.temp_name. The icon click sends the hosting activity home through HomeEvent,
 * and the add menu opens the city screen. Swipes and the first selection go through switchCity,
 * which keeps the title and currentCityName in step with the pager.
 */
package com.zenbefen.android.main.home2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherCityActivity;
import com.zenbefen.android.main.weather.WeatherCityView;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;
import com.obdelin.pager.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseSimpleFragment {

	private List<WeatherCityView> views;
	private WeatherProcessor weatherProcessor;
	private ViewPager viewPager;
	private List<String> cities;
	private String currentCityName = "";
	private ModuleData moduleData;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		viewPager = new MyViewPager(mActivity);
		layout.setBackgroundResource(R.drawable.dd_weather_bg_2x);
		weatherProcessor = new WeatherProcessor();
		// In this class the pages are built only here, once, at the time the content view is
		// created.
		initView();
		return viewPager;
	}

	@Override
	protected void initActionBar() {
		// The icon depends on the template: "drawer" gets the modules icon, while "aihangzhou" and
		// "magazine" get the back icon. Any other template sets no action view.
		if (TextUtils.equals(ConfigureUtils.temp_name, "drawer")) {
			actionBar.setActionView(getActionView(R.drawable.navbar_icon_modules_selector));
		} else if (TextUtils.equals(ConfigureUtils.temp_name, "aihangzhou")
				|| TextUtils.equals(ConfigureUtils.temp_name, "magazine")) {
			actionBar.setActionView(getActionView(R.drawable.back_selector));
		}
		actionBar.setTitleColor(Color.WHITE);
		actionBar.setBackgroundColor(Color.TRANSPARENT);
		actionBar.setDividerColor(Color.TRANSPARENT);
		actionBar.addMenu(AddCity, getActionView(R.drawable.navbar_icon_add_selector));
	}

	private void initView() {
		cities = weatherProcessor.getCustomerCities();
		views = new ArrayList<WeatherCityView>();
		for (int i = 0; i < cities.size(); i++) {
			WeatherCityView weatherCityView = new WeatherCityView(mActivity, null);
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
		if (views.size() > 0) {
			int pos = 0;
			// Example: with cities [A, B] and currentCityName "B", pos becomes 1. If the name is
			// empty or not in the list, pos stays 0.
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
		// In the "tabbed" template, bottom padding of menuHeight (passed through Util.toDip) is
		// added unless the module id counts as a "more" module. This needs moduleData, which
		// onCreateView has already set.
		if (TextUtils.equals("tabbed", ConfigureUtils.temp_name) && !ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
			layout.setPadding(0, 0, 0, Util.toDip(ConfigureUtils.menuHeight));
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and fetch every page again from views
			// whenever the data changes.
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
			// The same view object is reused; it is attached only when it has no parent, because
			// adding it twice would fail.
			if (view.getParent() == null) {
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with arguments that hold a serialized ModuleData under
		// "module". It is read before the base call, so that initView can use it.
		moduleData = (ModuleData) getArguments().getSerializable("module");
		MLog.log("web module start:%0", moduleData.getModule_id());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void switchCity(int pos) {
		views.get(pos).show(fdb);
		currentCityName = views.get(pos).getCityName();
		actionBar.setTitle(currentCityName);
		// When this follows a swipe, the pager is already on pos and nothing moves.
		viewPager.setCurrentItem(pos);
	}

	/**
	 * Menu id shared by addMenu in initActionBar and by onMenuClick.
	 */
	private static final int AddCity = 1;

	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// ACTIONBAR_ICON is the back action, and the hosting activity must implement HomeEvent.
		case HogeActionBar.ACTIONBAR_ICON:// back to home
			((HomeEvent) getActivity()).toHome();
			break;
		case AddCity:
			Intent intent = new Intent(mActivity, WeatherCityActivity.class);
			// The city screen always starts with an empty city_list.
			intent.putStringArrayListExtra("city_list", new ArrayList<String>());
			startActivity(intent);
			break;
		}
		// Every click is also passed to the base class after the cases above.
		super.onMenuClick(mid, v);
	}
}
