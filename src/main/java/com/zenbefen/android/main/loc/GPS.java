/*
 * Starts a single Baidu location request and hands the result to an OnGetLocation, passing null on
 * failure. The client and listener are static, so each request replaces the previous pair.
 * MyLocationListener stops the client once a result arrives.
 */
package com.zenbefen.android.main.loc;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenbefen.android.main.MainApplication;
import com.lib.util.MLog;

public class GPS {
	public static LocationClient mLocationClient = null;
	public static BDLocationListener myListener;
	public static LocationClientOption option = new LocationClientOption();

	// 初始化定位配置对象
	static {
		option.setOpenGps(false);// 是否打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setPriority(2);// 设置定位优先级
		option.setPoiNumber(0);
		option.setTimeOut(5000);
	}

	/**
	 * 获取当前位置-会回调
	 */
	public static void request(OnGetLocation getLocation) {
		try {
			MLog.log("===请求获取位置===");
			myListener = new MyLocationListener(getLocation);
			mLocationClient = new LocationClient(MainApplication.getInstance());// 直接实例化一个client对象
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.setLocOption(option);// 定位参数
			mLocationClient.start();
			// If the client did not start, the caller is told at once with null instead of waiting
			// for a result.
			if (mLocationClient.isStarted()) {// 是否已启动
				mLocationClient.requestLocation();// 请求定位
			} else {
				MLog.log("位置获取失败:定位服务未开启");
				getLocation.getLocation(null);
			}
		} catch (Exception e) {
			MLog.log("位置获取失败:定位服务未找到");
			getLocation.getLocation(null);
		}
	}

	/**
	 * 关闭位置获取
	 */
	public static void stop() {
		// Only the client from the latest request is held here, so only that one can be stopped.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
	}

}
