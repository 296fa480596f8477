/*
 * Location callbacks with empty default bodies, so subclasses override only the ones they need.
 */
package com.zenbefen.android.main.listeners;

import java.util.List;

public abstract class CurrentLocationListener {

    //当位置服务获取到当前的位置的信息后回调
    public void onReceiveLocationSuccess(String latitude,String longitude){}
    public void onReceiveLocationFail(){}
    public void onGetAccurateLocation(List<String> address,String cityName){}
}
