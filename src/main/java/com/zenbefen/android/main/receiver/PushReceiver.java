/*
 * Turns an incoming push broadcast into a system notification when the payload's push_app_id
 * equals the configured app id. The received intent, with its extras intact, is retargeted to
 * MsgClickActivity and wrapped in a PendingIntent, so tapping the notification hands the same
 * payload to that activity for routing.
 */
package com.zenbefen.android.main.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.lib.util.MLog;

import io.vov.vitamio.R;

/**
 * 推送消息接收器
 */
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Overwritten on each broadcast and used only within that onReceive call.
	 */
	private Context mContext;
	/**
	 * A fixed notification id means each new push replaces the previous notification and does not
	 * stack.
	 */
	public static final int N_ID = 1024;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		MLog.log("receive avos ====================");
		try {
			String appid = ConfigureUtils.readString("app_id", "");
			if(!TextUtils.isEmpty(appid)){
				String msg = intent.getExtras().getString("com.avos.avoscloud.Data");
				MsgBean bean = new Gson().fromJson(msg, MsgBean.class);
				// Gson returns null for a null payload string, so the null check also covers a
				// missing extra.
				if(bean!=null && TextUtils.equals(appid, bean.getPush_app_id())){
					MLog.log("msg:%0", msg);
					MLog.log("push_id:%0", bean.getPush_app_id());
					MLog.log("title:%0", bean.getPush_title());
					MLog.log("content:%0", bean.getPush_content());
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
					// The icon comes from the io.vov.vitamio R class imported here, not from the
					// app's own resources.
					mBuilder.setSmallIcon(R.drawable.ic_launcher);
					mBuilder.setContentTitle(bean.getPush_title());
					mBuilder.setContentText(bean.getPush_content());
					mBuilder.setAutoCancel(true);
					mBuilder.setTicker(bean.getPush_content());
					mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					
					// Reuses the incoming intent so its data extra reaches MsgClickActivity
					// unchanged.
					intent.setClass(mContext, MsgClickActivity.class);
					// With a fixed request code and FLAG_UPDATE_CURRENT, the same PendingIntent is
					// reused and its extras are replaced by the latest push's.
					PendingIntent rp = PendingIntent.getActivity(mContext, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(rp);
					NotificationManager nm = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.notify(N_ID, mBuilder.build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
