/*
 * Plain stand-in for Baidu location's BDLocation (com.baidu.location): one location result as
 * LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Null when the address was not asked for (LocationClientOption.setAddrType other than "all"). */
	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
