/*
 * Stores the signed-in user in the private SharedPreferences file userinfo, which is opened once
 * and cached in a static field: the user JSON under data, plus the token and the login platform.
 * getUser parses the stored JSON into a UserInfo. Through share, each getUser call also mirrors
 * the token, name, avatar URL, id and mobile into the Variable statics, setting null when there is
 * no user. Empty, [] or {} data, or data that fails to parse, clears the whole file, so the token
 * and platform are removed as well.
 */
package com.zenbefen.android.main.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.JsonUtil;
import com.lib.util.MLog;

import org.json.JSONObject;

public class UserContext {

	private static SharedPreferences sp =null;
	private static SharedPreferences getSharedPreferences(){
		if(sp==null){
			sp = MainApplication.getInstance().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		}
		return sp;
	}
	
	public static void save(String value) {
		
		/*
		 * 返回的可能是一个数组，此处判断是否包含[]并把[]去掉
		 */
		SharedPreferences sp = getSharedPreferences();
		// A JSON array reply loses its first and last characters, e.g. [{"member_id":"7"}] is
		// stored as {"member_id":"7"}.
		if (value.startsWith("[")) {
			value = value.substring(1, value.length() - 1);
		}
		sp.edit().putString("data", value).commit();
		
	}
	
	public static void saveToken(String token) {
		SharedPreferences sp = getSharedPreferences();
		sp.edit().putString("token", token).commit();
		// getUser later overwrites this static with the access_token from the stored data, or with
		// null if there is none.
		Variable.SETTING_USER_TOKEN = token;
	}
	
	public static String getToken() {
		return getSharedPreferences().getString("token", "");
	}
	
	public static UserInfo getUser(){
		UserInfo user = null;
		try {
			SharedPreferences sp = getSharedPreferences();
			String json = sp.getString("data", "");
			if(!TextUtils.isEmpty(json)&&!json.equals("[]")&&!json.equals("{}")){
				/*
				 * 返回的可能是一个数组，此处判断是否包含[]并把[]去掉
				 */
				if (json.startsWith("[")) {
					json = json.substring(1, json.length() - 1);
				}
				user = new UserInfo();
				JSONObject jsonObject = new JSONObject(json);
				user.setAccess_token(JsonUtil.parseJsonBykey(jsonObject, "access_token"));
				user.setMember_id(JsonUtil.parseJsonBykey(jsonObject, "member_id"));
				user.setMember_name(JsonUtil.parseJsonBykey(jsonObject, "member_name"));
				user.setMobile(JsonUtil.parseJsonBykey(jsonObject, "mobile"));
				user.setType(JsonUtil.parseJsonBykey(jsonObject, "type"));
				user.setEmail(JsonUtil.parseJsonBykey(jsonObject, "email"));
				user.setNick_name(JsonUtil.parseJsonBykey(jsonObject, "nick_name"));
				// The avatar is optional: if it is missing or not an object, the user is kept with
				// no avatar.
				try {
					PicBean picBean = new PicBean();
					JSONObject jsonObject2 = jsonObject.getJSONObject("avatar");
					picBean.setHost(JsonUtil.parseJsonBykey(jsonObject2, "host"));
					picBean.setDir(JsonUtil.parseJsonBykey(jsonObject2, "dir"));
					picBean.setFilepath(JsonUtil.parseJsonBykey(jsonObject2, "filepath"));
					picBean.setFilename(JsonUtil.parseJsonBykey(jsonObject2, "filename"));
					user.setAvatar(picBean);
				} catch (Exception e) {

				}
				
			}else{
				clear();
			}
		} catch (Exception e) {
			// A parse failure wipes the stored data as well as returning null.
			MLog.log("getUserError:%0", e.getMessage());
			clear();
			user = null;
		}
		share(user);
		return user;
	}

	/** The readers of Variable.SETTING_USER_* (web bridges, comments) see the user held here. */
	private static void share(UserInfo user) {
		Variable.SETTING_USER_TOKEN = user == null ? null : user.getAccess_token();
		Variable.SETTING_USER_NAME = user == null ? null : user.getNick_name();
		Variable.SETTING_USER_AVATAR = user == null || user.getAvatar() == null ? null : user.getAvatar().getUrl();
		Variable.SETTING_USER_ID = user == null ? null : user.getMember_id();
		Variable.SETTING_USER_MOBILE = user == null ? null : user.getMobile();
	}
	
	public static void clear(){
		SharedPreferences sp = getSharedPreferences();
		// This removes every key in the file, token and plat included, then resets the Variable
		// statics to null.
		sp.edit().clear().commit();
		share(null);
	}
	
	public static boolean isLogin(){
		SharedPreferences sp = getSharedPreferences();
		// This only checks that data is non-empty, so a stored [] counts as logged in until
		// getUser clears it.
		String json = sp.getString("data", "");
		// Returns true when user data is stored.
		return !TextUtils.isEmpty(json);
	}
	
	public static void saveLoginPlat(String plat){
		SharedPreferences sp = getSharedPreferences();
		sp.edit().putString("plat", plat).commit();
	}
	
	public static String getLoginPlat(){
		return getSharedPreferences().getString("plat", "");
	}
}
