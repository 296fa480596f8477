/*
 * Shows one web page inside the app, with a load-progress bar in the main color and the page's
 * title in the action bar, and lets page script call back into the app through an object
 * registered under the name android. onCreate reads the url extra and calls showData, which
 * configures the WebView and its two clients and then starts the load. Link taps go to the dialer,
 * the messaging app, a new instance of this activity, or the same view. Bridge calls run off the
 * UI thread, so they reach the WebView and action bar only through the shared handler or
 * runOnUiThread. Each posted load checks for a WebView that onDestroy has nulled.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseSimpleActivity {
	@InjectByName
	private WebView web_view;//网页view
	@InjectByName
	private ProgressBar progress;
	public String mTitle;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		setContentView(R.layout.activity_web);

		// showData passes this value straight to loadUrl, and homeUrl and onRefresh fall back to
		// it, so the activity relies on a url extra being present.
		mUrl = getIntent().getStringExtra("url");
		// Fills the @InjectByName fields, so it must come after setContentView and before progress
		// and web_view are first used below.
		Injection.init(this);
		// The ClipDrawable shows only the left part of a solid main-color drawable and widens
		// horizontally as the ProgressBar raises its level, so the bar fills from left to right.
		ClipDrawable d = new ClipDrawable(new ColorDrawable(
				ConfigureUtils.colorScheme_main), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progress.setProgressDrawable(d);
		showData();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			finish();
			break;
		default:
			break;
		}
	}

	private void showData() {
		// 对WebView的属性设置
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setJavaScriptEnabled(true); // 设置JS支持
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setBuiltInZoomControls(false);
		web_view.getSettings().setDomStorageEnabled(true);
		// Each MyJavaScript method becomes callable from page script as android.methodName(...),
		// and it runs on a thread other than the UI thread.
		web_view.addJavascriptInterface(new MyJavaScript(), "android");
		String userAgent = web_view.getSettings().getUserAgentString();
		// Appends the app id and version name to the default user agent, so requests from this
		// view carry them.
		web_view.getSettings().setUserAgentString(
				userAgent + " AlsavoAPP." + ConfigureUtils.app_id + " "
						+ Util.getVersionName(mContext)
						+ " (Alsavo Android 1.0)");
		// 对WebView的属性设置结束
		web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that this method handled the url, so the
				// WebView loads nothing itself; returning false lets it load the url normally.
				boolean isChange = true;// 标记是否由本页拦截处理该链接
				// Prefixing an empty string turns a null url into the text null, so contains()
				// cannot throw. Phone and sms links go to system apps, and the page stays where it
				// is.
				if (("" + url).contains("tel:")) {
					Util.makeCall(mContext, url);
				} else if (("" + url).contains("sms:")) {
					// substring(4) drops the four-character scheme, e.g. sms:12345 yields 12345 as
					// the number.
					Util.sendMsg(mContext, url.substring(4), "");
				} else {
					// Only taps on an anchor are intercepted here; any other hit type, or no hit
					// result, returns false and the url loads in place.
					WebView.HitTestResult hit = web_view.getHitTestResult();
					if (hit != null) {
						int hitType = hit.getType();
						if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
							// 带有_ddtarget=push的链接在新页面中打开
							if (url.contains("_ddtarget=push")) {
								// The new activity receives the same home, so its isOwnPage check
								// still compares against the host this chain of pages was first
								// opened at.
								Intent intent = new Intent(mActivity, WebActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("home", homeUrl());
								startActivity(intent);
							} else {
								// Loading the url here and returning true keeps plain anchor taps
								// inside this view.
								view.loadUrl(url);
							}
						} else if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
							isChange = false;
						} else {
							isChange = false;
						}
					} else {
						isChange = false;
					}

				}

				return isChange;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {}

			@Override
			public void onPageFinished(WebView view, String url) {
				setHeaderText();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		web_view.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each update makes the bar visible again, so a new page load brings it back; it
				// is hidden once progress reaches 100.
				progress.setProgress(newProgress);
				progress.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				}
			}
		});

		web_view.loadUrl(mUrl);
	}

	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread, where WebView calls must be made.
	 */
	private Handler handler = new Handler();

	/** The page the app opened this view at; a link pushed into a new view keeps its opener's. */
	private String homeUrl() {
		String home = getIntent().getStringExtra("home");
		return home != null ? home : mUrl;
	}

	/**
	 * Hands the page the script carrying the user's info, on the UI thread; a page on another host
	 * than homeUrl()'s (reached through an outside link) gets none, as if logged out.
	 */
	private void loadUserInfo(final String script) {
		// The host check runs inside the runnable because getUrl() has to be read on the UI
		// thread, and the page may have changed since the bridge call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (web_view != null) {
					// A page on another host gets the same bare getUserInfo() call that
					// callUserInfo makes when no one is logged in.
					web_view.loadUrl(isOwnPage() ? script : "javascript:getUserInfo()");
				}
			}
		});
	}

	/** Whether the WebView shows a page on the host of homeUrl(). */
	private boolean isOwnPage() {
		String home = homeUrl();
		String url = web_view.getUrl();
		// An empty home or a view with no loaded url counts as a foreign page, so user info is
		// withheld.
		if (TextUtils.isEmpty(home) || TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(home).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/** Loads the url into the WebView on the UI thread; the bridge's methods run on another. */
	private void loadOnUiThread(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (web_view != null) {
					web_view.loadUrl(url);
				}
			}
		});
	}

	public void setHeaderText() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				actionBar.setTitle(web_view.getTitle());
			}
		});
	}

	/**
	 * Bridge exposed to page script. Each method either answers by loading a javascript: url that
	 * calls a function the page defines (getSystemInfo, getUserInfo) or starts an Android action
	 * itself.
	 */
	private class MyJavaScript implements InfoJSCallBack {

		@Override
		@JavascriptInterface
		public void callSystemInfo() {
			// The answer arrives asynchronously in getLocation. A null location still produces an
			// answer, using device info without coordinates, so the page's getSystemInfo is called
			// either way.
			GPS.request(new OnGetLocation() {

				@Override
				public void getLocation(BDLocation info) {
					if (info != null) {
						String infoStr = Util.getDeviceInfo(mContext,
								info.getLatitude() + "",
								info.getLongitude() + "");
						// infoStr is spliced in unquoted, so it must already be a JavaScript
						// literal such as a JSON object.
						loadOnUiThread("javascript:getSystemInfo(" + infoStr
								+ ")");
					} else {
						String infoStr = Util.getDeviceInfo(mContext);
						loadOnUiThread("javascript:getSystemInfo(" + infoStr
								+ ")");
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void callUserInfo() {
			// An empty token means no one is logged in, so the page gets getUserInfo() with no
			// argument.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				loadOnUiThread("javascript:getUserInfo()");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", Variable.SETTING_USER_NAME);
				map.put("picurl", Variable.SETTING_USER_AVATAR);
				map.put("userid", Variable.SETTING_USER_ID);
				map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
				map.put("telephone", Variable.SETTING_USER_MOBILE);
				// The page receives a single object of the form {"userinfo":{...}} holding the
				// five fields above, keyed as username, picurl, userid, userTokenKey and
				// telephone.
				String userinfo = "{\"userinfo\":"
						+ JsonUtil.map2json(map) + "}";
				loadUserInfo("javascript:getUserInfo(" + userinfo + ")");
			}

		}

		@Override
		@JavascriptInterface
		public void makeTelephone(final String tel) {
			MyDialog dialog = new MyDialog(mContext);
			dialog.show("拨打电话", tel, new String[] { "拨打", "取消" },
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call at once instead of opening the dialer,
							// so it runs only after the user confirms in the dialog.
							Intent dialIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + tel));
							startActivity(dialIntent);
						}
					}, null);
		}

		@Override
		@JavascriptInterface
		public void makeMail(String email) {
			Util.sendEmail(mContext, email, null, null);
		}

		@Override
		@JavascriptInterface
		public void makeMsm(String tel) {
			Util.sendMsg(mContext, tel, null);
		}

		@Override
		@JavascriptInterface
		public void goUcenter() {
		}

		@Override
		@JavascriptInterface
		public void goHome() {
			finish();
		}

		@Override
		@JavascriptInterface
		public void goBack() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// With no history this does nothing; leaving the screen is done by goHome.
					if (web_view != null && web_view.canGoBack()) {
						web_view.goBack();
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void goOutlink(String outlink) {
			ConfigureUtils.gotoDetail(mContext, null, null, null, outlink);
		}

		@Override
		@JavascriptInterface
		public void onRefresh() {
			// Reloads the url the activity was opened with, not the page currently shown.
			if (!TextUtils.isEmpty(mUrl)) {
				loadOnUiThread(mUrl);
			}
		}

		@Override
		@JavascriptInterface
		public void hideTopView() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This only hides the bar; nothing in this activity shows it again.
					if (actionBar != null
							&& actionBar.getVisibility() == View.VISIBLE) {
						actionBar.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		@JavascriptInterface
		public void checkLoginAction() {
		}

		@Override
		@JavascriptInterface
		public void showPhotoActionSheet() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

		@Override
		@JavascriptInterface
		public void showVideoActionSheet() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

		@Override
		@JavascriptInterface
		public void sharePlatsAction(String content, String content_url,
				String pic) {
			// Sharing needs both text and an image, while the url may be empty. An incomplete
			// request is dropped without any message.
			if (!Util.isEmpty(content) && !Util.isEmpty(pic)) {
				ShareUtils.share(WebActivity.this, "", content, content_url,
						pic, "");
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.log("onDestroy");
		// Detaches the WebView from its parent before destroying it and then nulls the field,
		// which is what the null checks in the posted runnables test for. layout belongs to the
		// base activity.
		if (web_view != null) {
			layout.removeAllViews();
			web_view.removeAllViews();
			web_view.onPause();
			web_view.destroy();
			web_view = null;
			layout = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
