/*
 * Shows one weather summary in three mutually exclusive states inflated from weather_view: a
 * progress bar while loading, the weather layout once data arrives, and a reload button after a
 * failure. init stores the FinalDb and has to run before any load, since load passes that db to
 * WeatherProcessor.getWeather. The view then reacts to the SUCCESS, NEW or FAIL messages that come
 * back.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.component.AutoScaleTextView;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class WeatherView extends LinearLayout {

	public ImageView iv_weather;
	public AutoScaleTextView tv_city;
	public AutoScaleTextView tv_temperature;
	public View weather_layout;
	public ProgressBar pb_loading;
	public Button btn_load;
	public View root;

	/**
	 * Set only by init; a retry from the reload button uses the same instance.
	 */
	FinalDb db;

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);

		root = LayoutInflater.from(context).inflate(R.layout.weather_view,
				null);
		iv_weather = (ImageView) root.findViewById(R.id.iv_weather);
		tv_city = (AutoScaleTextView) root.findViewById(R.id.tv_city);
		tv_temperature = (AutoScaleTextView) root
				.findViewById(R.id.tv_temperature);

		weather_layout = root.findViewById(R.id.weather_layout);
		pb_loading = (ProgressBar) root.findViewById(R.id.pb_loading);
		btn_load = (Button) root.findViewById(R.id.btn_load);

		addView(root);

		btn_load.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pb_loading.setVisibility(View.VISIBLE);
				weather_layout.setVisibility(View.GONE);
				btn_load.setVisibility(View.GONE);
				// Waits one second with the progress bar shown before retrying.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						load();
					}
				}, 1000);
			}
		});
	}

	public boolean isLoaded() {
		// Loaded means the weather layout is visible, which only showWeather sets.
		return weather_layout.getVisibility() == View.VISIBLE;
	}

	public void init(FinalDb db) {
		Util.log("init weather");
		this.db = db;
		pb_loading.setVisibility(View.VISIBLE);
		weather_layout.setVisibility(View.GONE);
		btn_load.setVisibility(View.GONE);
		load();
	}

	private void load() {
		// The Handler is bound to the looper of the calling thread, which therefore receives the
		// processor's messages.
		new WeatherProcessor().getWeather(db, new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				MLog.log("weather load:%0", msg.obj);

				// Cached data shows the first bean without animation; fresh network data also
				// slides the view in.
				if (msg.what == WeatherProcessor.SUCCESS) {
					List<WeatherBean> list = (List<WeatherBean>) msg.obj;
					setVisibility(View.VISIBLE);
					showWeather(list.get(0));
				} else if (msg.what == WeatherProcessor.NEW) {
					List<WeatherBean> list = (List<WeatherBean>) msg.obj;
					setVisibility(View.VISIBLE);
					showWeather(list.get(0));
					startAnimation(AnimationUtils.loadAnimation(getContext(),
							R.anim.anim_bottom_in));
				} else {
					// Any other code is treated as failure, and obj is the processor's message
					// text.
					CustomToast.showToast(getContext(), msg.obj + "");
					pb_loading.setVisibility(View.GONE);
					weather_layout.setVisibility(View.GONE);
					btn_load.setVisibility(View.VISIBLE);
				}
			};
		});
	}

	/**
	 * 显示天气信息
	 */
	private void showWeather(WeatherBean weatherBean) {
		try {

			pb_loading.setVisibility(View.GONE);
			weather_layout.setVisibility(View.VISIBLE);
			btn_load.setVisibility(View.GONE);

			tv_city.setText(weatherBean.getCity_name());
			tv_temperature.setText(weatherBean.getTemp_range());

			// Only the first image URL is shown; if reading the bean throws, the catch leaves the
			// loading views already switched.
			ImageLoader.getInstance().displayImage(
					weatherBean.getImage_url_list().get(0), iv_weather);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
