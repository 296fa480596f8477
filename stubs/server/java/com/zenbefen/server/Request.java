/*
 * Part of the stand-in content server (stubs/server): one request as the server saw it, with its
 * query, form fields (url-encoded or multipart/form-data) and uploaded files saved to disk.
 */
package com.zenbefen.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	/** Uploaded files by part name ("photos[]", "avatar"...), as files saved in the upload folder. */
	public final Map<String, List<File>> files = new LinkedHashMap<String, List<File>>();

	Request(HttpExchange ex, File uploadDir) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getRawPath();
		parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
		byte[] body = readAll(ex.getRequestBody());
		String type = "" + ex.getRequestHeaders().getFirst("Content-Type");
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, uploadDir);
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), form);
		}
	}

	/** A query parameter, else a form field, else "". */
	public String param(String name) {
		String v = query.containsKey(name) ? query.get(name) : form.get(name);
		return v == null ? "" : v.trim();
	}

	public List<File> files(String name) {
		List<File> list = files.get(name);
		return list == null ? Collections.<File>emptyList() : list;
	}

	@Override
	public String toString() {
		return method + " " + path + " " + query + (form.isEmpty() ? "" : " form" + form)
				+ (files.isEmpty() ? "" : " files" + files.keySet());
	}

	private static void parseUrlEncoded(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/**
	 * Percent-decodes as UTF-8. Characters the HTTP layer passed through undecoded (bytes read as
	 * ISO-8859-1, or real non-Latin characters) are taken as they are.
	 */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()
					&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 256) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Splits the body on the boundary; each part is a text field or a file saved to uploadDir. */
	private void parseMultipart(byte[] body, String type, File uploadDir) throws IOException {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2; // CRLF before the next boundary
				addPart(head, body, headEnd + 4, Math.max(headEnd + 4, dataEnd), uploadDir);
			}
			pos = next;
		}
	}

	private void addPart(String head, byte[] body, int from, int to, File uploadDir) throws IOException {
		String name = headerParam(head, "name");
		String filename = headerParam(head, "filename");
		if (name == null) {
			return;
		}
		if (filename == null) {
			form.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
			return;
		}
		String safe = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		File f = new File(uploadDir, System.nanoTime() + "_" + (safe.length() == 0 ? "file" : safe));
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(body, from, to - from);
		} finally {
			out.close();
		}
		List<File> list = files.get(name);
		if (list == null) {
			list = new ArrayList<File>();
			files.put(name, list);
		}
		list.add(f);
	}

	private static String headerParam(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					return p.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
