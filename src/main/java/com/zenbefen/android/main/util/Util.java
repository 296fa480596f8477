package com.zenbefen.android.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsavo.app.core.DDApplication;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers. Several hand on to code that already exists: colours to
 * ConfigureUtils.parseColor, md5 and the device token to DDApplication, logging to MLog.
 */
public class Util {

	/**
	 * Created on first use by getFinalHttp; the method is synchronized so two threads cannot
	 * create two instances.
	 */
	private static FinalHttp finalHttp;

	/**
	 * An image url of the server's host + dir + filepath + filename form, filepath being the
	 * dated folder "yyyy/mm/", optionally already sized with a "WxH/" folder in front of it.
	 */
	private static final Pattern SIZED_IMAGE = Pattern.compile("^(.+?/)(?:\\d+x\\d*/)?(\\d{4}/\\d{1,2}/[^/?#]+)$");

	// ---- network, cache ----

	/** The FinalHttp all screens share. */
	public static synchronized FinalHttp getFinalHttp() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}

	public static boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The response body cached under this request url (a DBListBean or DBDetailBean row), or
	 * null when there is none.
	 */
	public static <T> T find(FinalDb fdb, Class<T> clazz, String url) {
		if (fdb == null || url == null) {
			return null;
		}
		try {
			// Only the first row for the url is returned; save keeps a single row per url.
			List<T> list = fdb.findAllByWhere(clazz, "url=?", new String[] {url}, null);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			log("find cache failed: %0", e);
			return null;
		}
	}

	/**
	 * Caches a response body under its request url, replacing any earlier copy, with the time
	 * saved (epoch ms).
	 */
	public static void save(FinalDb fdb, Class<?> clazz, String data, String url) {
		if (fdb == null || url == null) {
			return;
		}
		try {
			String saveTime = String.valueOf(System.currentTimeMillis());
			Object row;
			if (clazz == DBDetailBean.class) {
				DBDetailBean bean = new DBDetailBean();
				bean.setUrl(url);
				bean.setData(data);
				bean.setSave_time(saveTime);
				row = bean;
			} else {
				DBListBean bean = new DBListBean();
				bean.setUrl(url);
				bean.setData(data);
				bean.setSave_time(saveTime);
				row = bean;
			}
			// Deleting before saving keeps one row per url. The row class decides the table:
			// DBDetailBean for detail, DBListBean for any other class passed in.
			fdb.deleteByWhere(row.getClass(), "url=?", new String[] {url});
			fdb.save(row);
		} catch (Exception e) {
			log("save cache failed: %0", e);
		}
	}

	/**
	 * Builds API_HOST + path + the parameters as a query string, e.g. getUrl("comment.php?", map).
	 */
	public static String getUrl(String path, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(Constants.API_HOST);
		sb.append(path);
		// The separator follows the path, e.g. "comment.php?" adds none, "a.php?x=1" adds "&" and
		// "a.php" adds "?". Keys are appended as given; only values are encoded.
		String sep = path.endsWith("?") || path.endsWith("&") ? "" : (path.contains("?") ? "&" : "?");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sep).append(entry.getKey()).append('=');
				try {
					sb.append(enCodeUtf8(entry.getValue()));
				} catch (UnsupportedEncodingException e) {
					sb.append(entry.getValue());
				}
				sep = "&";
			}
		}
		return sb.toString();
	}

	public static String enCodeUtf8(String s) throws UnsupportedEncodingException {
		// A null value is written as empty, giving "key=".
		if (s == null) {
			return "";
		}
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Sizes a server image url by putting a "WxH/" folder (or "Wx/" without a height) in front of
	 * its dated filepath; an url of another form comes back unchanged.
	 */
	public static String getImageUrlByWidthHeight(String url, int width, int height) {
		// A width of 0 or less leaves the url unchanged; a height of 0 or less gives a "Wx/"
		// folder.
		if (TextUtils.isEmpty(url) || width <= 0) {
			return url;
		}
		Matcher m = SIZED_IMAGE.matcher(url);
		if (!m.matches()) {
			return url;
		}
		// E.g. "h/d/1234/5/a.jpg" at width 200 and height 0 becomes "h/d/200x/1234/5/a.jpg".
		return m.group(1) + width + "x" + (height > 0 ? String.valueOf(height) : "") + "/" + m.group(2);
	}

	public static String getImageUrlByWidthHeight(String url, int width) {
		return getImageUrlByWidthHeight(url, width, 0);
	}

	// ---- storage ----

	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The image cache folder, the same one AsyncImageLoader writes to (StorageUtils.getPath).
	 */
	public static File getExternalCacheDir(Context context) {
		return new File(StorageUtils.getPath(context));
	}

	public static String md5(String s) {
		return DDApplication.md5(s);
	}

	// ---- package and device ----

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDeviceToken(Context context) {
		return MainApplication.getInstance().getDeviceToken();
	}

	/** ANDROID_ID, or the device token when the system has none. */
	public static String getUDID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		// An empty or unreadable ANDROID_ID falls back to the device token.
		return TextUtils.isEmpty(id) ? getDeviceToken(context) : id;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The phone's IMEI, or "" when it cannot be read (no permission or no phone). */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			return nonNull(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getICCID(Context context) {
		try {
			return nonNull(telephony(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNum(Context context) {
		try {
			return nonNull(telephony(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** The OS version, e.g. "Android 15". */
	public static String getSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** The device model. */
	public static String getTypes() {
		return Build.MODEL;
	}

	/** "1" for a debug build of the configuration (version_type), else "0". */
	public static String getDebug() {
		return "debug".equals(ConfigureUtils.version_type) ? "1" : "0";
	}

	/** The device's details as a JSON object text for the web pages' getSystemInfo. */
	public static String getDeviceInfo(Context context, String lat, String lng) {
		JSONObject json = new JSONObject();
		try {
			json.put("device_token", getDeviceToken(context));
			json.put("uuid", getUDID(context));
			json.put("system", getSystem());
			json.put("types", getTypes());
			json.put("program_name", ConfigureUtils.app_name);
			json.put("program_version", getVersionName(context));
			json.put("app_id", ConfigureUtils.app_id);
			json.put("imei", getIMEI(context));
			// A null lat or lng becomes "" so both keys are always present.
			json.put("lat", lat == null ? "" : lat);
			json.put("long", lng == null ? "" : lng);
		} catch (Exception e) {
		}
		return json.toString();
	}

	public static String getDeviceInfo(Context context) {
		return getDeviceInfo(context, Variable.LAT, Variable.LNG);
	}

	// ---- intents ----

	/** Opens the dialler on the number ("tel:" prefix optional). */
	public static void makeCall(Context context, String tel) {
		String uri = tel != null && tel.startsWith("tel:") ? tel : "tel:" + tel;
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
	}

	public static void sendMsg(Context context, String tel, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (tel == null ? "" : tel)));
		if (body != null) {
			intent.putExtra("sms_body", body);
		}
		start(context, intent);
	}

	public static void sendEmail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Started from a non-Activity context, startActivity throws unless FLAG_ACTIVITY_NEW_TASK
		// is set.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// When no app handles the intent this is logged, not thrown.
			log("no activity for %0", intent);
		}
	}

	// ---- sizes and colours ----

	/** dp to pixels. */
	public static int toDip(int dp) {
		// Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 5.
		return (int) (dp * Variable.DESITY + 0.5f);
	}

	/** A size from a 320-px-wide design, scaled to the screen width. */
	public static int parseSize320(float size) {
		// The result is truncated, e.g. a size of 15 on a 720-px screen is 15 * 720 / 320 = 33.75,
		// giving 33.
		return (int) (size * Variable.WIDTH / 320f);
	}

	public static int parseColor(String color) {
		return ConfigureUtils.parseColor(color);
	}

	/** The colour with its alpha set to alpha (0..1). */
	public static int parseColor(int color, float alpha) {
		// Alpha is clamped to 0..1 and truncated, e.g. 0.5 gives 127.
		int a = (int) (255 * Math.max(0f, Math.min(1f, alpha)));
		return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int parseColor(String color, float alpha) {
		return parseColor(parseColor(color), alpha);
	}

	public static Bitmap getBackgroundResouceBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and drops the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	// ---- text and time ----

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/** True when the class or one of its supertypes implements the named interface. */
	public static boolean isInterface(Class<?> c, String interfaceName) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Class<?> i : k.getInterfaces()) {
				// Recursing into each interface also finds interfaces that the direct ones extend.
				if (i.getName().equals(interfaceName) || isInterface(i, interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A time given in seconds or milliseconds since 1970, in ms; -1 when it is not a number. */
	private static long toMillis(String time) {
		try {
			long t = Long.parseLong(time.trim());
			// Values below 100000000000 are taken as seconds, e.g. 1400000000 becomes
			// 1400000000000 ms.
			return t < 100000000000L ? t * 1000 : t;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * A timestamp (seconds or ms) formatted with the pattern; any other text comes back as given.
	 */
	public static String converTime(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		long ms = toMillis(time);
		if (ms < 0) {
			return time;
		}
		// Uses the default locale and time zone. A new SimpleDateFormat per call, because an
		// instance is not safe to share between threads.
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/**
	 * A timestamp (seconds or ms) as relative text: "刚刚", "N 分钟前", "N 小时前", "N 天前";
	 * any other text comes back as given.
	 */
	public static String getRefrshTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		long ms = toMillis(time);
		if (ms < 0) {
			return time;
		}
		// A time in the future gives a negative count and shows as "刚刚". For example, 90 minutes
		// gives "1 小时前" and 3000 minutes (50 h) gives "2 天前".
		long min = (System.currentTimeMillis() - ms) / 1000 / 60;
		if (min < 1) {
			return "刚刚";
		}
		if (min < 60) {
			return min + " 分钟前";
		}
		long h = min / 60;
		if (h < 24) {
			return h + " 小时前";
		}
		return (h / 24) + " 天前";
	}

	// ---- log ----

	public static void log(String msg, Object... args) {
		MLog.log(msg, args);
	}

	public static void logt(String tag, String msg, Object... args) {
		MLog.logt(tag, msg, args);
	}
}
