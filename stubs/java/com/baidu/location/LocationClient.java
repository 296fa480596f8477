/*
 * Plain stand-in for Baidu location's LocationClient (com.baidu.location): no positioning service
 * exists here. While started, requestLocation() reports, through the main looper to every
 * registered listener, a location taken from system properties: "baidu.location.lat" and
 * "baidu.location.lng" (default 39.915, 116.404), "baidu.location.city" (default "北京市"; set it
 * empty for a result without a city, which the app treats as a failed fix) and
 * "baidu.location.addr" (default the city). City and address are given only with address type "all".
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public void start() {
		mStarted = true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void stop() {
		mStarted = false;
	}

	/** 0 when a request is under way, 1 when the client is not started (as Baidu's codes). */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = currentLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					if (!mStarted) {
						break;
					}
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation currentLocation() {
		double lat = parse(System.getProperty("baidu.location.lat"), 39.915);
		double lng = parse(System.getProperty("baidu.location.lng"), 116.404);
		String city = null;
		String addr = null;
		if ("all".equals(mOption.addrType)) {
			city = System.getProperty("baidu.location.city", "北京市");
			addr = System.getProperty("baidu.location.addr", city);
		}
		return new BDLocation(lat, lng, city, addr);
	}

	private static double parse(String value, double def) {
		try {
			return value == null ? def : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
