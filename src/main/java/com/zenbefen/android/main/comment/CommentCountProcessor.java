/*
 * Asks the comment endpoint for a comment total and passes the number back through the caller's
 * Handler. The total can be keyed by a single cmid or by the cid, mod_uniqueid and app_uniqueid
 * triple. Both convenience overloads build a parameter map and pass it to the map overload. That
 * overload adds the action parameter, builds the URL and issues an asynchronous GET. A message is
 * sent only when the response is non-empty and has an integer "total". Offline calls, failures and
 * unparsable bodies send nothing, so callers must not wait for a reply.
 */
package com.zenbefen.android.main.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.main.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountProcessor {
	public static final String TAG = "CommentCountProcessor";

	/**
	 * 通过cmid获取评论数
	 * 
	 * @param mContext
	 * @param cmid
	 * @param mHandler
	 */
	public void getCommentCount(final Context mContext, String cmid, final Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cmid", cmid);
		getCommentCount(mContext, map, mHandler);
	}

	/**
	 * 通过cid、mod_id、app_id获取评论数
	 * 
	 * @param mContext
	 * @param cid
	 * @param mod_uniqueid
	 * @param app_uniqueid
	 * @param mHandler
	 */
	public void getCommentCount(final Context mContext, String cid, String mod_uniqueid, String app_uniqueid, final Handler mHandler) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid);
		map.put("mod_uniqueid", mod_uniqueid);
		map.put("app_uniqueid", app_uniqueid);
		getCommentCount(mContext, map, mHandler);
	}

	public void getCommentCount(final Context mContext, Map<String, String> map, final Handler mHandler) {
		// This writes into the caller's map, so a map passed in directly comes back with
		// "a"="count" added to it.
		map.put("a", "count");
		String url = Util.getUrl("comment.php?", map);
		if (!Util.isConnected()) {
			Util.log("NETWORK IS ERROR");
		} else {
			FinalHttp fh = Util.getFinalHttp();
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t, String url) {
					super.onSuccess(t, url);
					if (!TextUtils.isEmpty(t)) {
						try {
							JSONObject jobj = new JSONObject(t);
							int count = jobj.getInt("total");
							// The message's what is 2000, and the total goes into arg1, arg2 and,
							// boxed, into obj. For example, a total of 7 gives arg1=7, arg2=7 and
							// obj=7.
							mHandler.obtainMessage(2000, count, count, count).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					super.onFailure(t, strMsg, url);
				}
			};

			fh.get(url, callBack);
		}
	}
}
