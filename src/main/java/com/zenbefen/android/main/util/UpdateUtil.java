/*
 * Checks a configured update URL for a newer version code and, when one is found, offers a dialog
 * that downloads the APK through the system DownloadManager. checkUpdate is the manual path: it
 * shows a toast, runs update on a new thread and posts any negative result back through a Handler
 * for display by ValidateHelper. check parses the response and reports through ICheckOver. The
 * private update(Activity, String, String) enqueues the download and saves its id under dwid for
 * UpdateCompleteReceiver to match.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.zenbefen.android.main.bean.ResultBean;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.SharedPreferenceService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新
 */
public class UpdateUtil {

	/**
	 * @param activity
	 * @category 手动检测更新
	 * 
	 */
	public static void checkUpdate(final Activity activity) {
		CustomToast.showToast(activity, "正在检查...");
		// Bound to the calling thread's looper, so checkUpdate must be called from a thread that
		// has one, normally the UI thread.
		final Handler handler	= new Handler();
		Thread trd = new Thread() {
			@Override
			public void run() {
				update(activity, false, new ICheckOver() {
					@Override
					public void onFinish(final boolean needUpdate, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A positive result needs no toast because check has already shown
								// the dialog.
								if (!needUpdate) {
									ValidateHelper.showFailureError(activity, msg);
								}
							}
						});
						
					}
				});
			}
		};

		trd.start();
	}
	/**
	 * @category 更新
	 * 
	 * @param activity
	 * @param onlyUseWifi
	 *            只有在wifi状态下更新
	 * @param checkOver
	 *            检测结束
	 */
	public static void update(final Activity activity, final boolean onlyUseWifi, final ICheckOver checkOver) {
		ConnectivityManager mConnectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取网络连接信息。
		NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();

		// Proceeds on any network when onlyUseWifi is false; when it is true, only on Wi-Fi or
		// when no active network is reported. With onlyUseWifi true on mobile data, the method
		// returns without calling checkOver.
		if (!onlyUseWifi || networkInfo == null || ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			try {

				FinalHttp finalHttp = Util.getFinalHttp();
				String url      = ConfigureUtils.getUpdateUrl();
				Util.logt("UpdateUtil", url);
				finalHttp.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(final String t,String url) {
                        // Both callbacks return without notifying checkOver once the activity is
                        // null or finishing.
                        if(activity == null  || activity.isFinishing()){
                            return;
                        }
						check(activity, t, checkOver);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
                        if(activity == null  || activity.isFinishing()){
                            return;
                        }
						if(checkOver != null){
							checkOver.onFinish(false, strMsg);
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				if(checkOver != null){
					checkOver.onFinish(false, e.getMessage());
				}
			}
		}
	}

	/**
	 * @param activity
	 * @param json
	 * @param checkOver
	 * @category 处理更新
	 * 
	 */
	private static void check(final Activity activity, final String json, final ICheckOver checkOver) {
		Util.logt("UpdateUtil", json);
		ResultBean result	= new ResultBean(json);
		// A non-zero code is reported as no update, with the server's message.
		if (result.code != 0) {
			if(checkOver != null){
				checkOver.onFinish(false, result.msg);
			}
			return;
		}
		if (result.code == 0) {
			try {
				JSONObject dataJson = new JSONObject(result.data);
				int vercode = ConvertUtils.toInt(JsonUtil.parseJsonBykey(dataJson, "version_code"), 0);
				final String versionName 	= JsonUtil.parseJsonBykey(dataJson, "version_name");
				final String url = JsonUtil.parseJsonBykey(dataJson, "download_url");
				Util.log(url);
				// Only a strictly greater version_code opens the dialog; a missing or non-numeric
				// code falls back to 0 and reads as up to date.
				if (vercode > Util.getVersionCode(activity)) {
					MyDialog dialog = new MyDialog(activity);
					dialog.show("发现新版本", "有新版本:" + versionName, new String[] { "更新", "下次再说" },
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										update(activity, url, versionName);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, null);
					
					// Reports true as soon as the dialog is shown, before the user picks an
					// option.
					if(checkOver != null){
						checkOver.onFinish(true, "");
					}
				} else {
					if(checkOver != null){
						checkOver.onFinish(false, "已是最新版本");
					}
				}
			} catch (JSONException e) {
				String msg = e.getMessage();
				// A data payload that does not parse as a JSON object is reported with the
				// parser's message, except when the whole response is the literal [], which counts
				// as up to date.
				if("[]".equals(json)){
					msg	= "已是最新版本";
				}
				if(checkOver != null){
					checkOver.onFinish(false, msg);
				}
			}
		}
	}

	/**
	 * @param activity
	 * @param durl
	 * @param versionName
	 * @category 更新
	 *
	 */
	private static void update(final Activity activity, final String durl, final String versionName) {

		if(!Util.hasStorage()){
			Toast.makeText(activity, "未检测到存储卡", Toast.LENGTH_LONG).show();
			return;
		}

		//可能编码错误
		Uri uri	= null;
		try {
			uri	= Uri.parse(
					URLEncoder.encode(durl, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(uri == null){
			CustomToast.makeText(activity, "下载地址解析出错", 2000).show();
			return;
		}

		try {
			//系统自带下载
			DownloadManager downloader = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request down 	= new DownloadManager.Request(uri);
			down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			down.setShowRunningNotification(true);

			// The millisecond timestamp gives each download a distinct file name.
			String saveFileName = ConfigureUtils.app_name + "_" + versionName + "_" + System.currentTimeMillis() + ".apk";
			down.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, saveFileName);
			// The returned id is what UpdateCompleteReceiver compares against to install only this
			// download.
			long dwId = downloader.enqueue(down);
			//保存下载任务的id
			SharedPreferenceService.getInstance(activity).put("dwid", dwId);
		}catch (Exception e){//系统下载出错尝试用浏览器
			e.printStackTrace();

			// If setting up or enqueuing the download throws, the URL is handed to any app that
			// handles VIEW, such as a browser.
			try {
				Intent intent = new Intent("android.intent.action.VIEW",uri);
				activity.startActivity(intent);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public static interface ICheckOver{
		public void onFinish(boolean needUpdate, String msg);
	}
}
