/*
 * Plain stand-in for Baidu location's LocationClientOption (com.baidu.location), old (v3) setters
 * as the app calls them. Only the address type changes what the stand-in client reports.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType = "";
	String coorType = "gcj02";
	int priority;
	int poiNumber;
	int timeOut;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
