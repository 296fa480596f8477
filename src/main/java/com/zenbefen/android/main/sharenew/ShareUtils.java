/*
 * Collects the ShareSDK platforms that are available, lets the user pick one in a list dialog,
 * then fills share parameters, sends them and reports the outcome in a toast. init starts ShareSDK
 * with the application object. PLATS and PLAT_LABELS are read with one index, so the position of a
 * found platform also picks its label.
 */
package com.zenbefen.android.main.sharenew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * Sharing and sign-in platforms through ShareSDK.
 */
public class ShareUtils {

	/**
	 * Must keep the same length and order as PLAT_LABELS, since share reads both with the same
	 * index.
	 */
	private static final String[] PLATS = {SinaWeibo.NAME, QZone.NAME, TencentWeibo.NAME};
	private static final String[] PLAT_LABELS = {"新浪微博", "QQ空间", "腾讯微博"};

	public static void init() {
		ShareSDK.initSDK(MainApplication.getInstance());
	}

	/** The ShareSDK platform of that name, or null when it is not available. */
	public static Platform getPlatform(Context context, String platName) {
		return ShareSDK.getPlatform(context, platName);
	}

	/**
	 * Lets the user pick a platform and shares title, text, link and picture there. url and
	 * imageUrl may be "" or null; extra is not used.
	 */
	public static void share(final Activity activity, final String title, final String content, final String url,
			final String imageUrl, String extra) {
		final List<Platform> plats = new ArrayList<Platform>();
		List<String> labels = new ArrayList<String>();
		// Only platforms that ShareSDK returns are kept, their labels added in the same order, so
		// a dialog position maps straight into plats; if QZone is missing, position 1 is
		// TencentWeibo.
		for (int i = 0; i < PLATS.length; i++) {
			Platform p = getPlatform(activity, PLATS[i]);
			if (p != null) {
				plats.add(p);
				labels.add(PLAT_LABELS[i]);
			}
		}
		if (plats.isEmpty()) {
			CustomToast.showToast(activity, "没有可分享的平台");
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareTo(activity, plats.get(which), title, content, url, imageUrl);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static void shareTo(final Activity activity, Platform platform, String title, String content, String url,
			String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// An empty or null title falls back to the app name.
		sp.setTitle(TextUtils.isEmpty(title) ? ConfigureUtils.app_name : title);
		sp.setText(content);
		sp.setSite(ConfigureUtils.app_name);
		// The link is set as url, title link and site link together, and only when there is one.
		if (!TextUtils.isEmpty(url)) {
			sp.setUrl(url);
			sp.setTitleUrl(url);
			sp.setSiteUrl(url);
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			sp.setImageUrl(imageUrl);
		}
		// A link makes it a web page share even when a picture is also given, a picture alone
		// makes an image share, and otherwise it is plain text; url "" with an imageUrl set gives
		// SHARE_IMAGE.
		sp.setShareType(!TextUtils.isEmpty(url) ? Platform.SHARE_WEBPAGE
				: !TextUtils.isEmpty(imageUrl) ? Platform.SHARE_IMAGE : Platform.SHARE_TEXT);
		// The listener is set right before share so that its toasts report this share through this
		// activity.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				CustomToast.showToast(activity, "分享成功");
			}

			@Override
			public void onError(Platform p, int action, Throwable t) {
				CustomToast.showToast(activity, "分享失败");
			}

			@Override
			public void onCancel(Platform p, int action) {
				CustomToast.showToast(activity, "取消分享");
			}
		});
		platform.share(sp);
	}
}
