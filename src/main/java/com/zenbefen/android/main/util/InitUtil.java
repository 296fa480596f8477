/*
 * Runs the app's startup steps from one static entry point: it sets the ad directory path,
 * initialises sharing, system and screen properties, and flags whether the stored version name
 * differs from the current one. It then starts a location request, starts push, posts device
 * details to the mobileClient API and refreshes the logged-in user. Statistics are sent from the
 * location callback rather than from init, so they carry whatever coordinates that callback stored
 * in Variable.LAT and Variable.LNG. The mobileClient post reads those same fields at the moment it
 * runs. One SharedPreferenceService instance is passed between the steps and holds the current
 * city, the coordinates and the insta counter.
 */
package com.zenbefen.android.main.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.weather.WeatherProcessor;
import com.lib.util.MLog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class InitUtil {


	/**
	 * Order matters: initAppUpdate runs before the location request, so Variable.IS_FIRST_OPEN is
	 * already set when statistics builds its install flag.
	 */
	public static void init(Context context) {

        // getDir creates the private directory if it is missing; the trailing slash lets callers
        // append file names directly.
        Variable.AD_PATH = context.getDir("ad", Context.MODE_PRIVATE).getAbsolutePath() + "/";

		ShareUtils.init();

		SharedPreferenceService sf = SharedPreferenceService.getInstance(context);
		SystemPropertyUtil.initSystemProperties(context, sf);
		ScreenUtil.initScreenProperties(context);
		//初始化版本文件
		initAppUpdate(context, sf);
		//定位，定位结束后再做统计
		MLog.log("init loacation");
		// Statistics are started from the location callback instead of here, so they follow the
		// location result.
		initLocation(context, sf);
		//初始化推送
		MainApplication.getInstance().initPush();
		//调用接口发送设备信息到服务端-mobile api
		initMobile_client(context, sf);
		//初始化用户
		initUser(context);
	}


	private static void statistics(Context context, SharedPreferenceService sf){

		//统计
		String	url	= ConfigureUtils.parseValue("statistics", "statistics_url");
		// Every parameter is appended with a leading &, so the configured statistics_url must
		// already carry a query string; values are appended as they are, without URL encoding.
		StringBuilder sb = new StringBuilder(url);
		sb.append("&app_id=" + ConfigureUtils.app_id);
        sb.append("&appid="+ Constants.APP_ID);
        sb.append("&appkey="+ Constants.APP_KEY);
        sb.append("&device_token=" + Util.getUDID(context));
        // debug=1 only when version_type is exactly "debug"; any other value, including null,
        // gives 0.
        sb.append("&debug=" + ("debug".equals(ConfigureUtils.version_type) ? "1" : "0"));
        sb.append("&gps_long=" + Variable.LNG);
        sb.append("&gps_lati=" + Variable.LAT);
        sb.append("&imei=" + Util.getIMEI(context));
        // install=1 is added only when initAppUpdate found a changed version name; otherwise the
        // parameter is left out.
        if (Variable.IS_FIRST_OPEN) {
            sb.append("&install=1");
        }

		url	= sb.toString();

		FinalHttp fh	= new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				MLog.log("init statistics end:%0", t);
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				MLog.log("init statistics end, error :" + strMsg);
			}
		});
	}


	/**
	 * 初始化 mobile/mobileClient.
	 * @param context
	 * @param sf
	 */
	public static void initMobile_client(Context context, SharedPreferenceService sf){

		// Counter read from preferences with a default of 0; the request sends insta+1, so the
		// first call sends 1, and the same incremented value is stored below.
		int insta	= sf.get("insta", 0);

		AjaxParams params	= new AjaxParams();
		// Each value has its own try block, so a lookup or encoding that throws drops only that
		// parameter and the rest are still sent.
		try {
			params.put("system", Util.enCodeUtf8(Util.getSystem()));
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		try {
			params.put("program_name", Util.enCodeUtf8(ConfigureUtils.app_name));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			params.put("types", Util.enCodeUtf8(Util.getTypes()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			params.put("debug", Util.enCodeUtf8(Util.getDebug()));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			params.put("program_version", Util.enCodeUtf8(Util.getVersionName(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The push token is sent without enCodeUtf8, unlike the values around it.
			params.put("device_token", ConfigureUtils.getPushToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("long", Util.enCodeUtf8(Variable.LNG));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			params.put("lat", Util.enCodeUtf8(Variable.LAT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("imei", Util.enCodeUtf8(Util.getIMEI(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("iccid", Util.enCodeUtf8(Util.getICCID(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("insta", Util.enCodeUtf8(String.valueOf(insta+1)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			params.put("phone_num", Util.enCodeUtf8(Util.getPhoneNum(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // These three sit outside any try block, so an exception here leaves the method before the
        // request is made and the counter is saved.
        params.put("uuid", Util.getUDID(context));
        params.put("appid",Constants.APP_ID);
        params.put("appkey",Constants.APP_KEY);

		try {
			String api = ConfigureUtils.getApi("client", "mobileClient_url", "");
            MLog.log("初始化mobile_client : "+api);
			FinalHttp fh	= new FinalHttp();
			fh.post(api, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);

                   MLog.log("初始化mobili_client success : " + result);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
                    MLog.log("初始化mobili_client error : " + strMsg);
				}});
			// Saved right after the post is started rather than in onSuccess, so the count rises
			// whether or not the request later succeeds.
			sf.put("insta", insta + 1);

		} catch (Exception e) {
            MLog.log("初始化mobili_client error : "+e);
		}
	}

	/**
	 * 初始化用户，更新保存本地用户信息
	 * @param context
	 */
	private static void initUser(final Context context){
		try {
			UserInfo user = UserContext.getUser();
			if(user != null){		//本次更新时存在用户，则更新此用户信息
				// Fetches the profile using the stored token and member id; nothing is requested
				// when no user is stored.
				String url = ConfigureUtils.getApiWithAppId("user", "getInfo_url") + "&access_token=" + UserContext.getToken() + "&member_id=" + user.getMember_id();
				FinalHttp fh	= new FinalHttp();
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						if(!TextUtils.isEmpty(result)){
							// Any response mentioning ErrorCode or ErrorText is treated as an
							// expired token: the local user is cleared and ACTION_USER_INFO is
							// broadcast. Otherwise the raw response replaces the saved user; an
							// empty response or a network failure leaves it unchanged.
							if(result.contains("ErrorCode") || result.contains("ErrorText")){
                                MLog.log("用户token过期");
								UserContext.clear();
								context.sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
							}else{
								UserContext.save(result);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {}
				});
			}
		} catch (Exception e) {

		}
	}


	/**
	 * 判断字符是否符合条件
	 *
	 * @param str
	 * @return
	 */
	public static boolean isValidTagAndAlias(String str) {
		// Chinese Characters, a-z A-Z 0-9, _ and -
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		// Accepts only characters U+4E00 to U+9FA5, ASCII letters, digits, underscore and hyphen,
		// and {0,} allows zero of them: "" gives true, "ab_1" gives true, "ab c" gives false.
		Matcher m = p.matcher(str);

		return m.matches();
	}

	private static void initLocation(final Context context, final SharedPreferenceService sf){
		GPS.request(new OnGetLocation() {
			@Override
			public void getLocation(BDLocation location) {
				// A null location or an empty city skips all storing, but statistics are still
				// sent below, using whatever coordinates Variable already held.
				if(location != null){
					String currCity = location.getCity();
					Util.log("初始化定位:%0,地址:%1", currCity, location.getAddrStr());
					if(!TextUtils.isEmpty(currCity)){
						sf.put("current_city", currCity);

						WeatherProcessor ph = new WeatherProcessor();
						// Seeds the weather city list with the located city only when no cities
						// are saved yet, so existing choices are kept.
						if(ph.getCustomerCities().size() == 0){
							ph.addCity(currCity);
						}

						// Coordinates are kept as strings, both in Variable for the statistics and
						// mobileClient requests and in preferences.
						Variable.LAT	= "" + location.getLatitude();
						Variable.LNG	= "" + location.getLongitude();
						sf.put("latitude", Variable.LAT);
						sf.put("longitude",Variable.LNG);
					}
				}
				MLog.log("init loacation end");

				MLog.log("init statistics");
				statistics(context, sf);
			}
		});
	}


	/**
	 * app版本更新时特殊处理
	 */
	private static void initAppUpdate(Context context, SharedPreferenceService sf){
		// The default "0.0.0" makes a fresh install count as a first open; this method only reads
		// APP_VERSION_NAME and never stores the current version name.
		String old_version_name = sf.get("APP_VERSION_NAME", "0.0.0");
		if (!old_version_name.equals(Variable.APP_VERSION_NAME)) {
			Variable.IS_FIRST_OPEN = true;
		} else {
			Variable.IS_FIRST_OPEN = false;
		}
	}


}
