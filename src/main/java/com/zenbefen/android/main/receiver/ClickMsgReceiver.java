/*
 * Handles a broadcast fired when the user taps a push message, accepting only the action made of
 * ACTION followed by the configured app id. The JSON payload under the "com.avos.avoscloud.Data"
 * extra is parsed into a MsgBean, and its push_extend value decides where to go. It opens
 * WelcomeActivity if ConfigureUtils.module_list is still null, the main activity if the extra is
 * empty, and otherwise a detail screen through ConfigureUtils.gotoDetail.
 */
package com.zenbefen.android.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.util.MLog;

/**
 * 用户点击消息的接收器
 */
public class ClickMsgReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.alsavo.msg.click";
	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.log("user click msg===============");
		try {
			String appid = ConfigureUtils.readString("app_id", "");
			if(!TextUtils.isEmpty(appid)){
				String action = intent.getAction();
				// An action for a different app id, or with no suffix, is ignored.
				if(TextUtils.equals(action, ACTION+appid)){
					MLog.log("extra:%0", intent.getExtras());
					String msg = intent.getExtras().getString("com.avos.avoscloud.Data");
					MsgBean bean = new Gson().fromJson(msg, MsgBean.class);
					String extra = bean.getPush_extend();
					MLog.log("extra:%0", extra);
					if(ConfigureUtils.module_list==null){
						Intent it = new Intent(context, WelcomeActivity.class);
						it.putExtra("extra", extra);
						it.putExtra("frompush", true);
						// NEW_TASK is required because a receiver's Context is not an Activity.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(it);
					}else if(TextUtils.isEmpty(extra)){
						Intent it = new Intent(context, ConfigureUtils.getMainActivity());
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(it);
					}else{
						ConfigureUtils.gotoDetail(context, null, null, null, extra);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
