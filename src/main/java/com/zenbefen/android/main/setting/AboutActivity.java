/*
 * Sets up the action bar and layout, injects the views, then fetches the page text and hands it to
 * the WebView. The WebView's progress callbacks drive a thin bar that disappears at 100. On a
 * failed request the bar is hidden and the error goes through ValidateHelper.
 */
package com.zenbefen.android.main.setting;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * "About us" page of the settings: the HTML answered by aboutus/aboutUs_url
 * (ConfigureUtils.getAboutUsUrl()) is shown in a WebView, as WebFragment does for an "aboutus"
 * module.
 */
public class AboutActivity extends BaseSimpleActivity {
	@InjectByName
	private WebView web_view;
	@InjectByName
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitle("关于我们");
		actionBar.setActionView(getActionView(R.drawable.back_selector));
		setContentView(R.layout.activity_web);
		// Runs after setContentView and before web_view and progress are used below.
		Injection.init(this);
		// The bar's filled part is this colour clipped from the left by the drawable's level, so a
		// progress of 50 shows the left half in the main colour.
		ClipDrawable d = new ClipDrawable(new ColorDrawable(ConfigureUtils.colorScheme_main), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progress.setProgressDrawable(d);
		// Links in the page open inside this WebView instead of a browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		loadData();
	}

	private void loadData() {
		// An existing fh is reused; otherwise one is taken from Util.getFinalHttp().
		if (fh == null) {
			fh = Util.getFinalHttp();
		}
		// Shown before the request, because the WebView's progress callbacks only start once the
		// HTML is loaded.
		progress.setVisibility(View.VISIBLE);
		fh.get(ConfigureUtils.getAboutUsUrl(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// The answer can arrive after the user has left the page; the WebView is then left
				// alone.
				if (isFinishing()) {
					return;
				}
				// The answer is the page itself (raw HTML), not JSON.
				web_view.loadDataWithBaseURL(null, t, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				progress.setVisibility(View.GONE);
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
}
