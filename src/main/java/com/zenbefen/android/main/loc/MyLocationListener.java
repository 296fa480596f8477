/*
 * Passes one Baidu location result to an OnGetLocation, first stopping the shared GPS client so
 * that each request ends after its first result.
 */
package com.zenbefen.android.main.loc;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lib.util.MLog;

public class MyLocationListener implements BDLocationListener {

	private OnGetLocation getLocation;

	public MyLocationListener(OnGetLocation getLocation) {
		this.getLocation = getLocation;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		GPS.stop();
		// A location that has no city name counts as a failure, and the callback receives null
		// rather than a partial result.
		if (location == null || TextUtils.isEmpty(location.getCity())) {
			MLog.log("获取位置-失败");
			getLocation.getLocation(null);
			return;
		}
		MLog.log("获取位置-成功:%0", location.getCity());
		getLocation.getLocation(location);
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}

}
