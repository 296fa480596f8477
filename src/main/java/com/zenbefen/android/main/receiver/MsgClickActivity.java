/*
 * Acts as an invisible trampoline for a tapped notification, reading the same payload extra as
 * ClickMsgReceiver and routing the same way without checking the intent's action. It opens
 * WelcomeActivity, the main activity or a detail screen, depending on module_list and push_extend.
 */
package com.zenbefen.android.main.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.util.MLog;

/**
 * 用户点击消息的接收器
 */
public class MsgClickActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.log("user click msg===============");
		Intent intent = getIntent();
		try {
			String appid = ConfigureUtils.readString("app_id", "");
			// With no configured app id, nothing is opened and the activity just closes.
			if(!TextUtils.isEmpty(appid)){
				MLog.log("extra:%0", intent.getExtras());
				String msg = intent.getExtras().getString("com.avos.avoscloud.Data");
				MsgBean bean = new Gson().fromJson(msg, MsgBean.class);
				String extra = bean.getPush_extend();
				MLog.log("extra:%0", extra);
				if(ConfigureUtils.module_list==null){
					Intent it = new Intent(this, WelcomeActivity.class);
					it.putExtra("extra", extra);
					it.putExtra("frompush", true);
					// No NEW_TASK flag is set here because an Activity context is used.
					startActivity(it);
				}else if(TextUtils.isEmpty(extra)){
					Intent it = new Intent(this, ConfigureUtils.getMainActivity());
					startActivity(it);
				}else{
					ConfigureUtils.gotoDetail(this, null, null, null, extra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, including errors, so this activity never stays on screen.
			finish();
		}
	}
}
