/*
 * Keeps the user's city list and per-city update times, and loads weather for a city from the
 * FinalDb cache or from the server, reporting to a Handler. Two stores are involved. The private
 * "weather" SharedPreferences holds one key per city whose long value is the last fetch time in
 * ms, with 0 meaning never fetched. SharedPreferenceService holds "cities", a comma-joined ordered
 * list that defaults to those keys joined. SUCCESS messages carry a cached List<WeatherBean>, NEW
 * carries freshly fetched data, and FAIL carries a String to show; cached JSON is stored under the
 * unencoded weather URL.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WeatherProcessor {
    /**
     * Message codes sent in msg.what; SUCCESS is also what addCity and delCity return on success.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int NEW = 3;

    private SharedPreferences getPres() {
        return MainApplication.getInstance().getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /**
     * 获取自定义的城市列表信息
     */
    public List<String> getCustomerCities() {
        List<String> cityList = null;

        try {
            SharedPreferenceService sp = SharedPreferenceService.getInstance(MainApplication.getInstance());
            String defCitis = getCitisStr();
            // Falls back to the keys of the "weather" preferences when "cities" is missing.
            String custCities = sp.get("cities", defCitis);

            if (TextUtils.isEmpty(custCities)) {
                cityList = new ArrayList<String>();
            } else {
                // split drops trailing empty strings, so "A,B," yields [A, B]; copying into an
                // ArrayList makes the result mutable.
                cityList = new ArrayList<String>(Arrays.asList(custCities.split(",")));
            }
        } catch (Exception e) {
            // Any failure while reading yields an empty list rather than null.
            cityList = new ArrayList<String>();
        }

        return cityList;
    }

    private String getCitisStr() {
        SharedPreferences pre = getPres();
        String citis = "";
        // Key order comes from the preferences map, so the default list has no defined order.
        for (String c : pre.getAll().keySet()) {
            citis += c + ",";
        }

        if (citis.length() > 0) {
            // Strips the final comma: "A,B," becomes "A,B".
            citis = citis.substring(0, citis.length() - 1);
        }

        return citis;
    }

    public String getFirstCity() {
        SharedPreferenceService sp = SharedPreferenceService.getInstance(MainApplication.getInstance());
        String defCitis = getCitisStr();
        // An empty stored list splits into one empty element, so the result is "" and callers
        // treat that as no city.
        String[] custCities = sp.get("cities", defCitis).split(",");
        String firstCity = "";

        if (custCities.length > 0) {
            firstCity = custCities[0];
        }

        return firstCity;
    }

    /**
     * 删除城市
     * 
     * @return -1 只有一个城市，不能删除, 0 失败, 1 成功
     */
    public int delCity(String city) {
        int res = SUCCESS;
        SharedPreferenceService sp = SharedPreferenceService.getInstance(MainApplication.getInstance());
        SharedPreferences pre = getPres();
        String defCitis = getCitisStr();
        List<String> cities = Arrays.asList(sp.get("cities", defCitis).split(","));

        // Counts update-time keys, not entries in the "cities" list, to refuse deleting the last
        // city.
        if (pre.getAll().size() <= 1) {
            res = -1;
        } else {
            String newCities = "";

            for (String s : cities) {
                // Every entry equal to city is dropped, duplicates included; the rebuilt string
                // keeps a trailing comma.
                if (!TextUtils.equals(s, city)) {
                    newCities += s + ",";
                }
            }

            // The list is rewritten before the time key is removed, so a failed commit returns 0
            // with the city already gone from the list.
            sp.put("cities", newCities);

            if (!pre.edit().remove(city).commit()) {
                res = 0;
            }
        }

        return res;
    }

    /**
     * 添加城市
     * 
     * @return -1 已经存在, 0 失败, 1 成功
     */
    public int addCity(String city) {
        SharedPreferences pre = getPres();
        int res = SUCCESS;

        // Duplicates are detected through the update-time key, not through the "cities" string.
        if (pre.contains(city)) {
            res = -1;
        } else {
            SharedPreferenceService sp = SharedPreferenceService.getInstance(MainApplication.getInstance());
            String defCitis = getCitisStr();
            String custCities = sp.get("cities", defCitis);
            custCities += city + ",";
            sp.put("cities", custCities);

            // Time 0 marks the city as never fetched, so the next load goes to the server.
            if (!pre.edit().putLong(city, 0).commit()) {
                res = 0;
            }
        }

        return res;
    }

    public long getUpdateTime(String city) {
        return getPres().getLong(city, 0);
    }

    public void setUpdateTime(String city, long time) {
        SharedPreferences pre = getPres();
        pre.edit().putLong(city, time).commit();
    }

    /**
     * 从服务端获取天气信息
     */
    public void getWeather(final FinalDb db, final String cityName, final Handler handler) {
        try {
            // The request uses the UTF-8 encoded name, while the save uses the raw name, so cache
            // lookups by ConfigureUtils.getWeatherUrl(cityName) find the entry.
            String url = ConfigureUtils.getWeatherUrl(URLEncoder.encode(cityName, "UTF-8"));
            FinalHttp fh = Util.getFinalHttp();
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String strUrl) {
                    try {
                        // The update time is recorded before parsing, so a response that fails to
                        // parse still counts as fresh for the next hour.
                        setUpdateTime(cityName, System.currentTimeMillis());
                        List<WeatherBean> list = JsonUtil.getWeatherList(t);
                        // NEW is sent before the cache write; a parse failure sends FAIL and skips
                        // the save.
                        handler.obtainMessage(NEW, list).sendToTarget();
                        Util.save(db, DBListBean.class, t, ConfigureUtils.getWeatherUrl(cityName));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(FAIL, "未获取到天气信息，请再试一次").sendToTarget();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String strMsg, String strUrl) {
                    handler.obtainMessage(FAIL, "网络故障，请稍后再试~").sendToTarget();
                }
            });
        } catch (Exception e) {
            // An encoding or request-setup error is only printed, and the handler gets no message.
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存的天气信息，超过一小时则从服务端更新
     */
    public void getWeatherInfo(final FinalDb db, final String cityName, final Handler handler) {
        // Can deliver two messages: SUCCESS from the cache at once, then NEW or FAIL if the data
        // is stale.
        long updatetime = getUpdateTime(cityName);
        final String url = ConfigureUtils.getWeatherUrl(cityName);

        try {
            DBListBean b = Util.find(db, DBListBean.class, url);

            // Without a cache entry nothing is sent at this step.
            if (b != null) {
                List<WeatherBean> list = JsonUtil.getWeatherList(b.getData());
                handler.obtainMessage(SUCCESS, list).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshes when the data is more than an hour old (3,600,000 ms) or has never been
        // fetched. Like getWeather(String), this requests the encoded name and caches under the raw one.
        if ((System.currentTimeMillis() - updatetime) > (1 * 60 * 60 * 1000) || updatetime == 0) {
            try {
                FinalHttp fh = Util.getFinalHttp();
                fh.get(ConfigureUtils.getWeatherUrl(URLEncoder.encode(cityName, "UTF-8")), new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t, String strUrl) {
                        try {
                            // Unlike getWeather, a parse failure here is only printed and sends no
                            // message.
                            setUpdateTime(cityName, System.currentTimeMillis());
                            List<WeatherBean> list = JsonUtil.getWeatherList(t);
                            handler.obtainMessage(NEW, list).sendToTarget();
                            Util.save(db, DBListBean.class, t, ConfigureUtils.getWeatherUrl(cityName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String strMsg, String strUrl) {
                        handler.obtainMessage(FAIL, "无法获取天气信息").sendToTarget();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取天气数据
     */
    public void getWeather(final FinalDb db, final Handler handler) {
        // Only the first city of the list is loaded.
        final String default_city = getFirstCity();

        if (!TextUtils.isEmpty(default_city)) {// 历史记录中存在城市
            long updatetime = getUpdateTime(default_city);
            DBListBean b = Util.find(db, DBListBean.class, ConfigureUtils
                    .getWeatherUrl(default_city));

            if (b != null && !TextUtils.isEmpty(b.getData())) {// 历史记录存在数据
                // Served from the cache only when it was fetched less than an hour ago; an age of
                // exactly an hour or a time of 0 fetches again.
                if ((System.currentTimeMillis() - updatetime) < (1 * 60 * 60 * 1000) && updatetime != 0) {// 一个小时内无需更新
                    try {
                        List<WeatherBean> list = JsonUtil.getWeatherList(b.getData());
                        handler.obtainMessage(SUCCESS, list).sendToTarget();
                    } catch (Exception e) {
                        // A cache entry that fails to parse is printed and sends no message.
                        e.printStackTrace();
                    }
                } else {
                    getWeather(db, default_city, handler);
                }
            } else {// 历史记录不存在数据
                getWeather(db, default_city, handler);
            }
        } else {// 历史记录中不存在城市信息
            // With no city stored, the device location picks the city, which is added to the list
            // before fetching.
            GPS.request(new OnGetLocation() {

                @Override
                public void getLocation(BDLocation location) {
                    if (location == null) {
                        // A null location ends the load with FAIL.
                        handler.obtainMessage(FAIL, "未获取到位置信息，请再试一次~").sendToTarget();
                    } else {
                        addCity(location.getCity());
                        getWeather(db, location.getCity(), handler);
                    }
                }
            });
        }
    }

}
