/*
 * Plain stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the account a Platform has
 * authorised; empty strings while there is none.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	String userId = "";
	String userName = "";
	String userIcon = "";

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
