/*
 * Lets the user choose a city to add to the weather list, either from names returned by a city
 * search or from the city the GPS lookup reports. Every text change calls loadData, which restarts
 * the location lookup and fetches matching names over HTTP, replacing the list adapter on success.
 * A row tap, or a location-button tap once gpsCity is filled, sends the name to checkCity.
 * checkCity asks WeatherProcessor to store it and, on SUCCESS, returns the name to the caller as
 * RESULT_OK and finishes.
 */
package com.zenbefen.android.main.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;

import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class WeatherAddCityActivity extends BaseSimpleActivity {
	private ListView mListView;
	private EditText mEditText;
	private WeatherProcessor processor;
	private Button tv_location;
	/**
	 * Stays empty until a location callback reports a city; the button's click handler reads empty
	 * as not yet located and starts a new lookup instead of adding.
	 */
	private String gpsCity = "";
	private List<String> city_list;
	private CityAdapter adapter;
	private LayoutInflater mInflater; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_add_city_layout);
		processor = new WeatherProcessor();
		initView();
		// Listeners go on after initView because the watcher and button refer to the views it
		// looks up; loadData("") then issues the first search with empty keywords.
		setListener();
		loadData("");
	}

	private void initView() {
		mInflater = getLayoutInflater();
		mListView = (ListView) findViewById(R.id.listView);
		mEditText = (EditText) findViewById(R.id.editText);
		tv_location = (Button) findViewById(R.id.tv_location);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		actionBar.setTitle("添加天气城市");
	}

	private void setListener() {
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so each keystroke sends a new search and a new location
				// request; the list shows whichever search response succeeds last.
				loadData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(gpsCity)) {
					checkCity(gpsCity);
				} else {
					getLocation();
				}
			}
		});
	}

	private void loadData(String keywords) {
		getLocation();
		try {
			// Keywords are URL-encoded as UTF-8 before going into the search URL; any exception
			// here, including the checked encoding one, is swallowed and the current list stays.
			String url = ConfigureUtils.getWeatherCityUrl(URLEncoder.encode(keywords, "utf-8"));
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					city_list = JsonUtil.getCityNameList(t);
					// A new adapter is built around each result rather than updating the old one.
					adapter = new CityAdapter(city_list);
					mListView.setAdapter(adapter);
				}
				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
				}
			});
		} catch (Exception ex) {}
	}

	/**
	 * Each call shows the pending text at once and then queries GPS after 1.5 seconds; the result
	 * updates the button text and fills gpsCity.
	 */
	private void getLocation() {
		tv_location.setText("正在定位...");
		// 定位需要时间，延迟1.5s执行
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GPS.request(new OnGetLocation() {
					@Override
					public void getLocation(BDLocation info) {
						// On failure gpsCity keeps any city from an earlier lookup, so the button
						// can still add it.
						if (info == null) {
							tv_location.setText("定位失败");
						} else {
							gpsCity = info.getCity();
							tv_location.setText("当前城市:" + info.getCity());
						}
					}
				});
			}
		}, 1500);
	}

	/**
	 * 	新增天气城市
	 * @param city_name
	 */
	private void checkCity(String city_name) {
		// Only WeatherProcessor.SUCCESS closes the screen; -1 is read as an already-added city and
		// any other code as a general failure, both leaving the screen open.
		int res = processor.addCity(city_name);
		if (res == WeatherProcessor.SUCCESS) {
			// The launching intent is reused as the result; WeatherCityActivity checks only
			// RESULT_OK and rereads the stored cities rather than the city_name extra.
			Intent intent = getIntent();
			intent.putExtra("city_name", city_name);
			setResult(RESULT_OK, intent);
			finish();
		} else if (res == -1) {
			CustomToast.makeText(this,"此城市已添加过",2000).show();
		} else {
			CustomToast.makeText(this,"添加失败",2000).show();
		}
	}

	private class CityAdapter extends BaseAdapter {
		private List<String> city_list;
		public CityAdapter(List<String> city_list) {
			this.city_list = city_list;
		}
		@Override
		public int getCount() {
			return city_list.size();
		}
		/**
		 * getItem and getItemId carry no data, so rows are identified only by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View converView, ViewGroup parent) {
			ViewHolder holder = null;
			if (converView == null) {
				holder = new ViewHolder();
				converView = mInflater.inflate(R.layout.weather_city_item_layout, null);
				holder.mCityName = (TextView) converView.findViewById(R.id.city_name);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			holder.mCityName.setText(city_list.get(position));
			// The click listener is reset on every bind because a recycled row may now show
			// another position.
			converView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkCity(city_list.get(position));
				}
			});
			return converView;
		}

		class ViewHolder {
			TextView mCityName;
		}
	}

}
