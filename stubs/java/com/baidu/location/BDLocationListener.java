/*
 * Plain stand-in for Baidu location's BDLocationListener (com.baidu.location), old (v3) form with
 * onReceivePoi, as the app implements it.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
