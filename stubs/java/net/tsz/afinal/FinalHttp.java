/*
 * Working replacement of afinal's FinalHttp (net.tsz.afinal), written from the app's calls only.
 * Real HTTP over java.net.HttpURLConnection on background threads: get, post (form-urlencoded, or
 * multipart/form-data when AjaxParams holds a file), download to a file and a blocking getSync.
 * Callbacks (AjaxCallBack) are delivered on the main thread and get the request URL exactly as it
 * was given. A status of 300 or more is a failure with the message "response status error code:"
 * plus the code, as in afinal; other errors carry the exception's message.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final int TIMEOUT = 10 * 1000;
	private static final long LOADING_RATE = 1000;
	private static final String CHARSET = "UTF-8";

	private static final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? new AjaxParams() : params, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(url, null, new File(target), callBack);
	}

	/** Blocking GET returning the body; throws (unchecked) when the request fails. */
	public Object getSync(String url) {
		try {
			return request(url, null, null, null, null);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private <T> void send(final String url, final AjaxParams params, final File target, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onStart();
						}
					});
				}
				try {
					final Object result = request(url, params, target, callBack, main);
					if (callBack != null) {
						main.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess((T) result, url);
							}
						});
					}
				} catch (final Exception e) {
					if (callBack != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(e, e.getMessage(), url);
							}
						});
					}
				}
			}
		});
	}

	/** Runs one request on the calling thread: the body as String, or target when it is given. */
	private Object request(String url, AjaxParams params, File target, final AjaxCallBack<?> callBack, Handler main) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				writeBody(conn, params);
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("response status error code:" + code);
			}
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out;
			if (target != null) {
				File parent = target.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				out = new FileOutputStream(target);
			} else {
				out = new ByteArrayOutputStream();
			}
			boolean done = false;
			try {
				copy(in, out, length < 0 ? 0 : length, callBack, main);
				done = true;
			} finally {
				in.close();
				out.close();
				if (!done && target != null) {
					target.delete();
				}
			}
			if (target != null) {
				return target;
			}
			return ((ByteArrayOutputStream) out).toString(charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private void copy(InputStream in, OutputStream out, final long count, final AjaxCallBack<?> callBack, Handler main) throws IOException {
		byte[] buf = new byte[8192];
		long current = 0;
		long last = System.nanoTime();
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			long now = System.nanoTime();
			// Loading fires every second whatever the callback's progress flag and rate, while
			// afinal reports loading only when progress is on, at the callback's rate.
			if (callBack != null && main != null && (now - last) / 1000000 >= LOADING_RATE) {
				last = now;
				postLoading(main, callBack, count, current);
			}
		}
		if (callBack != null && main != null) {
			postLoading(main, callBack, count, current);
		}
	}

	private void postLoading(Handler main, final AjaxCallBack<?> callBack, final long count, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		Map<String, String> texts = params.urlParams;
		Map<String, File> files = params.fileParams;
		if (files.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : texts.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=').append(URLEncoder.encode(e.getValue(), CHARSET));
			}
			byte[] body = sb.toString().getBytes(CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> e : texts.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
				out.write(e.getValue().getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(e.getValue());
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		} finally {
			out.close();
		}
	}


	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	/** Percent-encodes (UTF-8) spaces and non-ASCII characters, as afinal's HttpClient sent them. */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes(CHARSET)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
