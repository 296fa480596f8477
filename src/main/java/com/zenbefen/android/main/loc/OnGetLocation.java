/*
 * Receives a location result; null means no usable location.
 */
package com.zenbefen.android.main.loc;

import com.baidu.location.BDLocation;

public interface OnGetLocation {
	
	void getLocation(BDLocation location); 
	
}
