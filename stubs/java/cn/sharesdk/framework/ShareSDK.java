/*
 * Plain stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework), old (v2) API with a Context:
 * it knows the platforms SinaWeibo, QZone and TencentWeibo (one instance per name; other names give
 * null, as an unconfigured platform does) and keeps the last share for reading (getLastShare,
 * getLastSharePlatform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();
	private static Platform.ShareParams sLastShare;
	private static String sLastSharePlatform;

	/**
	 * This does nothing here. ShareSDK.initSDK sets the SDK up for the app before any platform is
	 * used.
	 */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = sPlatforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(context);
			} else if (QZone.NAME.equals(name)) {
				p = new QZone(context);
			} else if (TencentWeibo.NAME.equals(name)) {
				p = new TencentWeibo(context);
			} else {
				return null;
			}
			sPlatforms.put(name, p);
		}
		return p;
	}

	static synchronized void recordShare(String platform, Platform.ShareParams params) {
		sLastSharePlatform = platform;
		sLastShare = params;
	}

	/** Stand-in reading hook: the parameters of the last Platform.share, or null. */
	public static synchronized Platform.ShareParams getLastShare() {
		return sLastShare;
	}

	/** Stand-in reading hook: the name of the platform the last share went to, or null. */
	public static synchronized String getLastSharePlatform() {
		return sLastSharePlatform;
	}
}
