/*
 * A one-shot background service that replays cached state rows to the server and then stops
 * itself. All of the work starts in onCreate on a new thread. It reads two endpoint URLs from
 * configuration and requires a user token. It then loads every ZanedBean row from the app database
 * and sends one synchronous GET per row. Every path through the thread ends in stopSelf().
 */
package com.zenbefen.android.main.seekhelp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.ZanedBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class CacheRequestService extends Service{
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system will not recreate the service after killing it. Because the work runs in
		// onCreate, a repeat start while the service is alive does not send the rows again.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getSync blocks, so the requests run on this thread rather than the main thread.
		new Thread(){
			public void run() {
				try {
					String zanUrl = ConfigureUtils.getApi("seekhelp", "deleteJoint_url", "");
					String unZanUrl  = ConfigureUtils.getApi("seekhelp", "createJoint_url", "");
					String token = UserContext.getToken();
					// Without a token, no request is built and the service ends at once.
					if(TextUtils.isEmpty(token)){
						CacheRequestService.this.stopSelf();
					}else{
						FinalHttp finalHttp = Util.getFinalHttp();
						// The upgrade callback is empty, so a version bump leaves existing tables
						// untouched.
						FinalDb db = FinalDb.create(MainApplication.getInstance(), Variable.DATABASE_NAME,Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
							
							@Override
							public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
								
							}
						});
						List<ZanedBean> items = db.findAll(ZanedBean.class);
						for (int i = 0; i < items.size(); i++) {
							ZanedBean bean = items.get(i);
							String url = "";
							// Rows whose iszaned is "1" go to the endpoint configured as
							// deleteJoint_url; any other value goes to createJoint_url.
							if("1".equals(bean.getIszaned())){
								// Parameters are appended with "&", so the configured URL must
								// already contain a query string. For a row with id 42, the URL
								// ends in "&cid=42".
								url= zanUrl+"&appid="+Constants.APP_ID+"&appkey="+Constants.APP_KEY+"&access_token="+token+"&cid="+bean.getId();
							}else{
								url= unZanUrl+"&appid="+Constants.APP_ID+"&appkey="+Constants.APP_KEY+"&access_token="+token+"&cid="+bean.getId();
							}
							// Requests are sent one at a time on this background thread. A failure
							// jumps to the catch, which skips the remaining items and stops the
							// service.
							Object result = finalHttp.getSync(url);
							MLog.log("result:%0",result);
						}
						// Reached only after every row has been sent without an exception.
						CacheRequestService.this.stopSelf();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CacheRequestService.this.stopSelf();
				}
			};
		}.start();
	}
}
