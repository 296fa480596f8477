/*
 * Plain stand-in for AVOS Cloud's PushService (com.avos.avoscloud): no push server exists here and
 * no message ever arrives. It keeps the subscribed channels (with the activity each opens), readable
 * through getSubscribedChannels; the default callback activity is taken and not kept.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PushService {

	private static final Map<String, Class<? extends Activity>> sChannels = new LinkedHashMap<String, Class<? extends Activity>>();

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		sChannels.put(channel, cls);
	}

	public static synchronized void unsubscribe(Context context, String channel) {
		sChannels.remove(channel);
	}

	/** Stand-in reading hook: the channels now subscribed, in order of subscription. */
	public static synchronized Set<String> getSubscribedChannels() {
		return Collections.unmodifiableSet(new java.util.LinkedHashSet<String>(sChannels.keySet()));
	}
}
