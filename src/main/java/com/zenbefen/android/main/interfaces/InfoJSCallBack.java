/*
 * Actions a web page's script can ask for: refresh, photo or video sheets, calling, texting or
 * mailing, navigation, login checks and sharing.
 */
package com.zenbefen.android.main.interfaces;

public interface InfoJSCallBack {

	public void onRefresh();
	
	public void showPhotoActionSheet();
	
	public void showVideoActionSheet();
	
	public void makeTelephone(String phoneNum);
	
	public void makeMsm(String phoneNum);
	
	public void makeMail(String mailNum);
	
	public void callSystemInfo();
	
	public void callUserInfo();
	
	public void goBack();

	public void goHome();

	public void goUcenter();

	public void goOutlink(String url);
	
	public void checkLoginAction();
	
	public void sharePlatsAction(String platformName, String text, String url);

	public void hideTopView();
}
