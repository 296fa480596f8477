/*
 * Working replacement of afinal's AjaxCallBack (net.tsz.afinal.http), in the form of the app's
 * modified afinal: FinalHttp calls onStart(), onLoading(count, current), then onSuccess(t, url) or
 * onFailure(t, msg, url), all on the main thread; url is the request URL exactly as given. The
 * url-carrying forms pass on to onSuccess(t) / onFailure(t, msg) unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count is the body length, 0 when unknown; current the bytes read so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onSuccess(T t, String url) {
		onSuccess(t);
	}

	public void onFailure(Throwable t, String strMsg) {
	}

	public void onFailure(Throwable t, String strMsg, String url) {
		onFailure(t, strMsg);
	}
}
