/*
 * Parcelable weather snapshot for one city: current conditions, temperature range, air-quality
 * readings, a display date, weather index entries and image URLs. writeToParcel writes all 22
 * string fields and then both lists. CREATOR rebuilds a bean by reading the same values in the
 * same order, so every field survives a parcel round trip. The two form one format, so a field
 * added to one must be added to the other at the same position.
 */
package com.zenbefen.android.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WeatherBean implements Parcelable {

	/**
	 * Temperatures, indexes and pollutant readings are stored as strings exactly as received and
	 * are never parsed here.
	 */
	private String id;
	private String city_name;// 城市名
	private String cur_temp; // 当前温度
	private String weather_brief;// 天气概况
	private String update_time;// 更新时间
	private String temp_range;// 温度范围
	private String wind_level; // 风力等级
	private String humidity;// 湿度
	private String ray;// 紫外线
	private String air_index; // 空气指数
	private String air_quality; // 空气质量
	private String bg_img_url;// 背景图片地址
	private String pm2_5;
	private String pm10;
	private String no2;
	private String so2;
	private String co;
	private String o3;
	private String air_refresh_time;// 空气数据更新时间

	private String high_temp;// 最高温
	private String low_temp; // 最低温

	private String format_date;// 日期

	/**
	 * Both lists are null until set and are written after all the strings.
	 */
	private List<WeatherIndexBean> weather_index_list;
	private List<String> image_url_list;
	
	

	public String getId() {
		return id;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCur_temp() {
		return cur_temp;
	}

	public void setCur_temp(String cur_temp) {
		this.cur_temp = cur_temp;
	}

	public String getWeather_brief() {
		return weather_brief;
	}

	public void setWeather_brief(String weather_brief) {
		this.weather_brief = weather_brief;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getTemp_range() {
		return temp_range;
	}

	public void setTemp_range(String temp_range) {
		this.temp_range = temp_range;
	}

	public String getWind_level() {
		return wind_level;
	}

	public void setWind_level(String wind_level) {
		this.wind_level = wind_level;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getRay() {
		return ray;
	}

	public void setRay(String ray) {
		this.ray = ray;
	}

	public String getAir_index() {
		return air_index;
	}

	public void setAir_index(String air_index) {
		this.air_index = air_index;
	}

	public String getAir_quality() {
		return air_quality;
	}

	public void setAir_quality(String air_quality) {
		this.air_quality = air_quality;
	}

	public String getBg_img_url() {
		return bg_img_url;
	}

	public void setBg_img_url(String bg_img_url) {
		this.bg_img_url = bg_img_url;
	}

	public String getPm2_5() {
		return pm2_5;
	}

	public void setPm2_5(String pm2_5) {
		this.pm2_5 = pm2_5;
	}

	public String getPm10() {
		return pm10;
	}

	public void setPm10(String pm10) {
		this.pm10 = pm10;
	}

	public String getNo2() {
		return no2;
	}

	public void setNo2(String no2) {
		this.no2 = no2;
	}

	public String getSo2() {
		return so2;
	}

	public void setSo2(String so2) {
		this.so2 = so2;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getO3() {
		return o3;
	}

	public void setO3(String o3) {
		this.o3 = o3;
	}

	public String getAir_refresh_time() {
		return air_refresh_time;
	}

	public void setAir_refresh_time(String air_refresh_time) {
		this.air_refresh_time = air_refresh_time;
	}

	public List<WeatherIndexBean> getWeather_index_list() {
		return weather_index_list;
	}

	public void setWeather_index_list(List<WeatherIndexBean> weather_index_list) {
		this.weather_index_list = weather_index_list;
	}

	public List<String> getImage_url_list() {
		return image_url_list;
	}

	public void setImage_url_list(List<String> image_url_list) {
		this.image_url_list = image_url_list;
	}

	public String getHigh_temp() {
		return high_temp;
	}

	public void setHigh_temp(String high_temp) {
		this.high_temp = high_temp;
	}

	public String getLow_temp() {
		return low_temp;
	}

	public void setLow_temp(String low_temp) {
		this.low_temp = low_temp;
	}

	public String getFormat_date() {
		return format_date;
	}

	public void setFormat_date(String format_date) {
		this.format_date = format_date;
	}

	/**
	 * 0 means the parcel holds no file descriptors, only strings and lists.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the parcel format; e.g. swapping high_temp and low_temp only here would make a
	 * read-back bean show the high as the low.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(id);
		dest.writeString(city_name);
		dest.writeString(cur_temp);
		dest.writeString(weather_brief);
		dest.writeString(update_time);
		dest.writeString(temp_range);
		dest.writeString(wind_level);
		dest.writeString(humidity);
		dest.writeString(ray);
		dest.writeString(air_index);
		dest.writeString(air_quality);
		dest.writeString(bg_img_url);
		dest.writeString(pm2_5);
		dest.writeString(pm10);
		dest.writeString(no2);
		dest.writeString(so2);
		dest.writeString(co);
		dest.writeString(o3);
		dest.writeString(air_refresh_time);
		dest.writeString(high_temp);
		dest.writeString(low_temp);
		dest.writeString(format_date);
		// writeList stores each element through writeValue, so WeatherIndexBean entries must be a
		// type Parcel can write.
		dest.writeList(weather_index_list);
		dest.writeList(image_url_list);
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild WeatherBean instances from a Parcel.
	 */
	public static final Creator<WeatherBean> CREATOR = new Creator<WeatherBean>() {

		@Override
		public WeatherBean createFromParcel(Parcel source) {
			// Fields are assigned directly on a fresh bean, bypassing the setters, in the order
			// writeToParcel used.
			WeatherBean bean = new WeatherBean();
			bean.id = source.readString();
			bean.city_name = source.readString();
			bean.cur_temp = source.readString();
			bean.weather_brief = source.readString();
			bean.update_time = source.readString();
			bean.temp_range = source.readString();
			bean.wind_level = source.readString();
			bean.humidity = source.readString();
			bean.ray = source.readString();
			bean.air_index = source.readString();
			bean.air_quality = source.readString();
			bean.bg_img_url = source.readString();
			bean.pm2_5 = source.readString();
			bean.pm10 = source.readString();
			bean.no2 = source.readString();
			bean.so2 = source.readString();
			bean.co = source.readString();
			bean.o3 = source.readString();
			bean.air_refresh_time = source.readString();
			bean.high_temp = source.readString();
			bean.low_temp = source.readString();
			bean.format_date = source.readString();

			// The WeatherIndexBean class loader lets Parcel resolve element classes while
			// unmarshalling; a null list written earlier reads back as null.
			bean.weather_index_list = source.readArrayList(WeatherIndexBean.class.getClassLoader());
			// String is a bootstrap class, so this loader is null and Parcel falls back to its
			// default, which is enough for strings.
			bean.image_url_list = source.readArrayList(String.class.getClassLoader());

			return bean;
		}

		// Lets Parcel create typed arrays whose entries start null.
		@Override
		public WeatherBean[] newArray(int size) {
			return new WeatherBean[size];
		}
	};
}
