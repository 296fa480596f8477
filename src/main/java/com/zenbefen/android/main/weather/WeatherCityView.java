/*
 * A scrolling weather page for one city: current conditions, a six-day forecast, up to six index
 * hints and air-quality figures. The first show call starts one load through
 * WeatherProcessor.getWeatherInfo, and a pull-to-refresh calls getWeather after a short delay.
 * Both pass cityName and the FinalDb given to show, and both answer through handler. The handler
 * ends the refresh and hands any bean list to setDataToView, which fills the views. setCityName
 * has to come before show, since the city goes out with each request.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.bean.WeatherIndexBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 城市天气
 */
public class WeatherCityView extends WeatherScrollerView implements IXListViewListener {
	@InjectByName
	private TextView weather_brief, weather_index_today, weather_wind,
			weather_humidity, weather_ray, release_time, weather_brief1,
			weather_index_1_name, weather_index_1, weather_wind1,
			weather_brief2, weather_index_2_name, weather_index_2,
			weather_wind2, weather_brief3, weather_index_3_name,
			weather_index_3, weather_wind3, weather_brief4,
			weather_index_4_name, weather_index_4, weather_wind4,
			weather_brief5, weather_index_5_name, weather_index_5,
			weather_wind5, weather_brief6, weather_index_6_name,
			weather_index_6, weather_wind6, temperature_range,
			week_day, date1, temp1, date2, temp2, date3, temp3, date4, temp4,
			date5, temp5, date6, temp6;
	@InjectByName
	private ImageView weather_img, weather_icon1, weather_icon2, weather_icon3,
			weather_icon4, weather_icon5, weather_icon6;
	@InjectByName
	private TextView air_quality_index, air_quality_level, air_quality_from,
			header_air_quality_index, air_quality_index_tv, pm2_5_txt,
			pm10_txt, no2_txt, so2_txt, co_txt, o3_txt;

	private String cityName;// 城市名称
	private View mContentView;
	/**
	 * Set once in the constructor, from 0 for Sunday to 6 for Saturday, matching the order of
	 * mDayNames.
	 */
	private int mCurrentDay;// 当前星期几
	/**
	 * Makes show load only once; it is set as soon as the request is sent, so a failed first load
	 * is retried only through refresh.
	 */
	private boolean isLoad = false;
	private String[] mDayNames = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };
	private WeatherProcessor weatherProcessor = new WeatherProcessor();
	private Context mContext;
	protected Map<String, ImageView> mWeatherBgMap = new HashMap<String, ImageView>();
	private List<WeatherIndexBean> mIndexList;
	private View weatherBg;
	private FinalDb fdb;
	private FinalHttp fh;
	private ImageLoader loader;
	AnimateFirstDisplayListener afdl;
	DisplayImageOptions option;

	@Override
	public void onRefresh() {
		// Uses the fdb stored by the latest show call, read when the 600 ms delay ends.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				weatherProcessor.getWeather(fdb, cityName, handler);
			}
		}, 600);
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Every message ends the refresh indicator first. SUCCESS and NEW both carry a list of
	 * WeatherBean shown the same way; FAIL carries text shown as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			stopRefresh();
			switch (msg.what) {
			case WeatherProcessor.SUCCESS:
				setDataToView((List<WeatherBean>) msg.obj);
				break;
			case WeatherProcessor.FAIL:
				// String concatenation turns the message object into toast text; a null object
				// shows as "null".
				CustomToast.showToast(mContext, msg.obj + "");
				break;
			case WeatherProcessor.NEW:
				setDataToView((List<WeatherBean>) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	public WeatherCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		loader = ImageLoader.getInstance();
		fh = Util.getFinalHttp();
		afdl = new AnimateFirstDisplayListener();
		option = ImageOption.def_trans;
		// initView has to run before anything touches the injected fields; the weekday is fixed
		// here for the life of the view.
		initView();
		calculateWeekday();
		setXListViewListener(this);
	}

	public void setWeatherBg(View weatherBg) {
		this.weatherBg = weatherBg;
	}

	private void initView() {
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.weather_layout, null);
		dataView.addView(mContentView);
		Injection.init(this, mContentView);
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private void calculateWeekday() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index into
		// mDayNames; a Wednesday gives 4 - 1 = 3, 星期三.
		mCurrentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public void show(FinalDb fdb) {
		this.fdb = fdb;
		if (!isLoad) {
			weatherProcessor.getWeatherInfo(fdb, cityName, handler);
			isLoad = true;
		}
	}

	/**
	 * Needs at least six beans, one per forecast slot. With fewer, get throws before any view is
	 * set and the outer catch only logs it, leaving the view unchanged.
	 */
	private void setDataToView(List<WeatherBean> list) {
		try {
			WeatherBean bean0 = list.get(0);
			WeatherBean bean1 = list.get(1);
			WeatherBean bean2 = list.get(2);
			WeatherBean bean3 = list.get(3);
			WeatherBean bean4 = list.get(4);
			WeatherBean bean5 = list.get(5);
			header_air_quality_index.setText(bean0.getAir_index());
			try {
				// Has its own try so a header image failure still lets the text fill; the forecast
				// icons below have no such guard, so an empty image list on any of the six beans
				// aborts the rest through the outer catch.
				loader.displayImage(bean0.getImage_url_list().get(0), weather_img, option, afdl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Variable.WIDTH < 800) {
				// The float 800f keeps the ratio from truncating to 0; e.g. a WIDTH of 480 gives
				// 480 / 800 * 42 = 25.2 for the size, set in sp units.
				temperature_range.setTextSize(Variable.WIDTH / 800f * 42);
			}
			temperature_range.setText(bean0.getTemp_range());
			weather_brief.setText(bean0.getWeather_brief());
			weather_wind.setText(bean0.getWind_level());
			weather_humidity.setText(bean0.getHumidity());
			weather_ray.setText(bean0.getRay());
			week_day.setText(mDayNames[mCurrentDay % 7]);
			date1.setText(mDayNames[mCurrentDay % 7]);
			// Each following slot wraps with % 7; with mCurrentDay 5 (Friday), slots 2 to 6 show
			// 星期六, 星期日, 星期一, 星期二, 星期三.
			date2.setText(mDayNames[(mCurrentDay + 1) % 7]);
			date3.setText(mDayNames[(mCurrentDay + 2) % 7]);
			date4.setText(mDayNames[(mCurrentDay + 3) % 7]);
			date5.setText(mDayNames[(mCurrentDay + 4) % 7]);
			date6.setText(mDayNames[(mCurrentDay + 5) % 7]);
			release_time.setText("更新于" + bean0.getUpdate_time());
			temp1.setText(bean0.getTemp_range());
			temp2.setText(bean1.getTemp_range());
			temp3.setText(bean2.getTemp_range());
			temp4.setText(bean3.getTemp_range());
			temp5.setText(bean4.getTemp_range());
			temp6.setText(bean5.getTemp_range());
			weather_brief1.setText(bean0.getWeather_brief());
			weather_brief2.setText(bean1.getWeather_brief());
			weather_brief3.setText(bean2.getWeather_brief());
			weather_brief4.setText(bean3.getWeather_brief());
			weather_brief5.setText(bean4.getWeather_brief());
			weather_brief6.setText(bean5.getWeather_brief());
			weather_wind1.setText(bean0.getWind_level());
			weather_wind2.setText(bean1.getWind_level());
			weather_wind3.setText(bean2.getWind_level());
			weather_wind4.setText(bean3.getWind_level());
			weather_wind5.setText(bean4.getWind_level());
			weather_wind6.setText(bean5.getWind_level());
			loader.displayImage(bean0.getImage_url_list().get(0), weather_icon1, option, afdl);
			loader.displayImage(bean1.getImage_url_list().get(0), weather_icon2, option, afdl);
			loader.displayImage(bean2.getImage_url_list().get(0), weather_icon3, option, afdl);
			loader.displayImage(bean3.getImage_url_list().get(0), weather_icon4, option, afdl);
			loader.displayImage(bean4.getImage_url_list().get(0), weather_icon5, option, afdl);
			loader.displayImage(bean5.getImage_url_list().get(0), weather_icon6, option, afdl);
			try {
				// The index hints have their own try so a bad list still leaves the air-quality
				// section to be filled.
				mIndexList = bean0.getWeather_index_list();
				if (mIndexList != null && mIndexList.size() > 0) {
					int l = mIndexList.size();
					for (int i = 0; i < l; i++) {
						WeatherIndexBean index_bean = mIndexList.get(i);
						// Only the first six entries have slots and later ones fall to default;
						// with fewer than six, the unused slots keep their earlier text.
						switch (i) {
						case 0:
							weather_index_1_name.setText(index_bean.getName());
							weather_index_1.setText(index_bean.getHint());
							break;
						case 1:
							weather_index_2_name.setText(index_bean.getName());
							weather_index_2.setText(index_bean.getHint());
							break;
						case 2:
							weather_index_3_name.setText(index_bean.getName());
							weather_index_3.setText(index_bean.getHint());
							break;
						case 3:
							weather_index_4_name.setText(index_bean.getName());
							weather_index_4.setText(index_bean.getHint());
							break;
						case 4:
							weather_index_5_name.setText(index_bean.getName());
							weather_index_5.setText(index_bean.getHint());
							break;
						case 5:
							weather_index_6_name.setText(index_bean.getName());
							weather_index_6.setText(index_bean.getHint());
							break;
						default:
							break;
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			air_quality_index.setText(bean0.getAir_index());
			air_quality_level.setText(bean0.getAir_quality());
			if (Variable.WIDTH < 800) {
				// Same scaling as the temperature: a WIDTH of 480 gives sizes 36, 21.6 and 6.
				air_quality_index.setTextSize(Variable.WIDTH / 800f * 60);
				air_quality_level.setTextSize(Variable.WIDTH / 800f * 36);
				air_quality_from.setTextSize(Variable.WIDTH / 800f * 10);
			}
			pm2_5_txt.setText(bean0.getPm2_5());
			pm10_txt.setText(bean0.getPm10());
			no2_txt.setText(bean0.getNo2());
			so2_txt.setText(bean0.getSo2());
			co_txt.setText(bean0.getCo());
			o3_txt.setText(bean0.getO3());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadBgPic(String imgUrl) {
		// Does nothing for a null or empty URL; otherwise downloads from the URL
		// Util.getImageUrlByWidthHeight builds with Variable.WIDTH and HEIGHT, always to the same
		// file, weather.png under Variable.AD_PATH.
		if (!TextUtils.isEmpty(imgUrl)) {
			fh.download(Util.getImageUrlByWidthHeight(imgUrl , Variable.WIDTH , Variable.HEIGHT), Variable.AD_PATH + "weather.png", new AjaxCallBack<File>() {
				// A failed download leaves the current background as it is.
				@Override
				public void onFailure(Throwable t, String strMsg) {
				}

				@Override
				public void onSuccess(File file) {
					try {
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							// decodeFile returns null for a file it cannot decode, leaving the
							// background unchanged; weatherBg is the view handed in through
							// setWeatherBg.
							if (bitmap != null)
								weatherBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					} catch (Exception e) {
						// Any exception while decoding or setting the image falls back to the
						// bundled background drawable.
						weatherBg.setBackgroundResource(R.drawable.dd_weather_bg_2x);
					}
				}
			});
		}
	}

}
