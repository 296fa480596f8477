/*
 * Stand-in for the app's content server, whose backend can't be had: a small working replacement
 * on the JDK's com.sun.net.httpserver plus gson, started in-process by the tests and the start
 * example on the loopback address and port that assets/configures.xml names. It answers every API
 * the app calls from its own data (content.json beside it, read from the classpath) and from what
 * it is sent: users, tokens, comments, poll counts, likes, posts with uploads, feedback and the
 * verification codes it makes as the SMS gateway's stand-in (readable with codeFor, never fixed).
 */
package com.zenbefen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18958;
	public static final String BASE = "http://" + HOST + ":" + PORT + "/";
	private static final int PAGE = 20;
	/** Dated folder of the placeholder images, as an M2O-style filepath (Util sizes such urls). */
	private static final String IMG_DATE = "2014/05/";

	private static ContentServer running;

	private HttpServer http;
	private ExecutorService executor;
	private final long startedAt = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();
	private final File uploadDir;
	private final JsonObject data;

	private final Map<String, JsonObject> columns = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> articles = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> articleById = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> polls = new HashMap<String, JsonObject>();
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Post> posts = new ArrayList<Post>();
	private final Map<String, List<JsonObject>> feedback = new HashMap<String, List<JsonObject>>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, int[]> pngSizes = new HashMap<String, int[]>();
	private int nextId = 9001;
	private int versionCode;
	private String versionName;

	static class User {
		String id, name, password, nick, mobile, type, email, platformId;
		JsonObject avatar;
		String token = "";
	}

	static class Post {
		String id, memberId, title, content, videoUrl = "", audioUrl = "", latitude = "", longitude = "";
		List<JsonObject> pics = new ArrayList<JsonObject>();
		JsonObject videoPic;
		long time;
		Set<String> likes = new LinkedHashSet<String>();
		List<JsonObject> replies = new ArrayList<JsonObject>();
	}

	// ---------------------------------------------------------------- life cycle and accessors

	/** Starts the server once per process (later calls return the running one). */
	public static synchronized ContentServer start() {
		if (running == null) {
			final ContentServer s = new ContentServer();
			try {
				s.http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
			} catch (IOException e) {
				throw new IllegalStateException("content server: port " + PORT + " unavailable", e);
			}
			s.executor = Executors.newFixedThreadPool(6);
			s.http.setExecutor(s.executor);
			s.http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					s.serve(ex);
				}
			});
			s.http.start();
			running = s;
		}
		return running;
	}

	/** Stops it; the next start() begins again from content.json. */
	public static synchronized void stopServer() {
		if (running != null) {
			running.stop();
		}
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
		if (running == this) {
			running = null;
		}
	}

	/** Absolute URL of a path on this server, e.g. url("img/red.png"). */
	public static String url(String path) {
		return BASE + path;
	}

	/** The last verification code sent to this number, or null. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	/** A registered user (member_id, member_name, password, nick_name, mobile, type, token), or null. */
	public synchronized Map<String, String> user(String memberName) {
		User u = userByName(memberName);
		if (u == null) {
			return null;
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("member_id", u.id);
		m.put("member_name", u.name);
		m.put("password", u.password);
		m.put("nick_name", u.nick);
		m.put("mobile", u.mobile);
		m.put("type", u.type);
		m.put("token", u.token);
		m.put("avatar", u.avatar == null ? "" : u.avatar.get("url").getAsString());
		return m;
	}

	/** Comment texts on an item, newest first. */
	public synchronized List<String> comments(String contentId) {
		List<String> list = new ArrayList<String>();
		for (JsonObject c : commentsOf(contentId)) {
			list.add(0, str(c, "content"));
		}
		return list;
	}

	/** Votes an option has received (without its initial number). */
	public synchronized int pollCount(String pollId, String optionId) {
		JsonObject o = option(polls.get(pollId), optionId);
		return o == null ? -1 : o.get("count").getAsInt();
	}

	/** Feedback texts a device has sent, oldest first. */
	public synchronized List<String> feedback(String deviceToken) {
		List<String> list = new ArrayList<String>();
		for (JsonObject f : feedbackOf(deviceToken)) {
			list.add(str(f, "content"));
		}
		return list;
	}

	/** Adds the product manager's reply to a device's latest feedback. */
	public synchronized void replyFeedback(String deviceToken, String text) {
		List<JsonObject> list = feedbackOf(deviceToken);
		if (!list.isEmpty()) {
			JsonObject r = new JsonObject();
			r.addProperty("reply_content", text);
			r.addProperty("create_time", dateTime(System.currentTimeMillis()));
			list.get(list.size() - 1).getAsJsonArray("reply").add(r);
		}
	}

	/** A seek-help post as the list API shows it to a logged-out user, or null. */
	public synchronized JsonObject post(String id) {
		Post p = postById(id);
		return p == null ? null : postJson(p, null);
	}

	/** Ids of all seek-help posts, newest first. */
	public synchronized List<String> postIds() {
		List<String> ids = new ArrayList<String>();
		for (Post p : posts) {
			ids.add(p.id);
		}
		return ids;
	}

	/** Member names who like a post. */
	public synchronized List<String> likes(String postId) {
		List<String> names = new ArrayList<String>();
		Post p = postById(postId);
		if (p != null) {
			for (String mid : p.likes) {
				names.add(userById(mid).name);
			}
		}
		return names;
	}

	/** Reply texts of a post, oldest first. */
	public synchronized List<String> replies(String postId) {
		List<String> list = new ArrayList<String>();
		Post p = postById(postId);
		if (p != null) {
			for (JsonObject r : p.replies) {
				list.add(str(r, "content"));
			}
		}
		return list;
	}

	/** Every request received, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The last request to a path such as "/publish/content", or null. */
	public Request lastRequest(String path) {
		List<Request> list = requests();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).path.equals(path)) {
				return list.get(i);
			}
		}
		return null;
	}

	/** The version the update check offers (content.json: version_code 1, "1.0"). */
	public synchronized void setUpdate(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	// ---------------------------------------------------------------- loading

	private ContentServer() {
		InputStream in = ContentServer.class.getResourceAsStream("/content.json");
		if (in == null) {
			throw new IllegalStateException("content server: content.json not on the classpath");
		}
		try {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			in.close();
			uploadDir = Files.createTempDirectory("content-server-uploads").toFile();
			uploadDir.deleteOnExit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject();
			columns.put(str(c, "id"), c);
			for (int i = 1; i <= (c.has("fill") ? c.get("fill").getAsInt() : 0); i++) {
				JsonObject a = new JsonObject();
				a.addProperty("id", "" + (c.get("fill_start").getAsInt() + i - 1));
				a.addProperty("column", str(c, "id"));
				a.addProperty("module_id", "news");
				a.addProperty("cssid", "1");
				a.addProperty("minutes", 200 + i * 10);
				a.addProperty("title", String.format(str(c, "fill_title"), i));
				a.addProperty("brief", str(c, "name") + "栏目的第" + i + "条消息。");
				a.addProperty("img", str(c, "fill_img"));
				a.addProperty("source", "本地日报");
				articles.add(a);
			}
		}
		for (JsonElement e : data.getAsJsonArray("articles")) {
			articles.add(e.getAsJsonObject());
		}
		Collections.sort(articles, (a, b) -> Integer.compare(a.get("minutes").getAsInt(), b.get("minutes").getAsInt()));
		for (JsonObject a : articles) {
			articleById.put(str(a, "id"), a);
		}
		for (JsonElement e : data.getAsJsonArray("polls")) {
			JsonObject poll = e.getAsJsonObject();
			int voters = 0;
			for (JsonElement op : poll.getAsJsonArray("options")) {
				voters += op.getAsJsonObject().get("count").getAsInt();
			}
			poll.addProperty("voters", voters);
			polls.put(str(poll, "id"), poll);
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				JsonObject o = c.getAsJsonObject();
				addComment(e.getKey(), str(o, "user"), str(o, "content"), ago(o));
			}
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			addUser(str(o, "member_name"), str(o, "password"), str(o, "nick_name"), str(o, "mobile"), str(o, "type"), str(o, "email"))
					.avatar = image(str(o, "avatar"));
		}
		for (JsonElement e : data.getAsJsonArray("seekhelp")) {
			JsonObject o = e.getAsJsonObject();
			Post p = new Post();
			p.id = str(o, "id");
			p.memberId = userByName(str(o, "member")).id;
			p.title = str(o, "title");
			p.content = str(o, "content");
			p.time = ago(o);
			if (o.has("pic")) {
				for (JsonElement pic : o.getAsJsonArray("pic")) {
					p.pics.add(image(pic.getAsString()));
				}
			}
			if (o.has("video")) {
				p.videoUrl = url("media/" + str(o, "video"));
				p.videoPic = image(str(o, "video_pic"));
			}
			for (JsonElement l : o.getAsJsonArray("likes")) {
				p.likes.add(userByName(l.getAsString()).id);
			}
			for (JsonElement r : o.getAsJsonArray("replies")) {
				JsonObject ro = r.getAsJsonObject();
				addReply(p, userByName(str(ro, "member")), str(ro, "content"), ago(ro));
			}
			posts.add(p);
		}
		Collections.sort(posts, (a, b) -> Long.compare(b.time, a.time));
		JsonObject up = data.getAsJsonObject("update");
		versionCode = up.get("version_code").getAsInt();
		versionName = str(up, "version_name");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request r = new Request(ex, uploadDir);
			requests.add(r);
			String p = r.path;
			if (p.startsWith("/img/") || p.startsWith("/upload/")) {
				byte[] b = p.startsWith("/img/") ? imageBytes(p) : uploadBytes(p);
				send(ex, b == null ? 404 : 200, contentType(p), b == null ? new byte[0] : b);
			} else if (p.startsWith("/media/") || p.startsWith("/download/")) {
				// Video and package downloads answer with the short text "placeholder " followed
				// by the path, under a video or package content type. A real download server sends
				// a playable video or an installable package instead.
				send(ex, 200, p.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4",
						("placeholder " + p).getBytes(StandardCharsets.UTF_8));
			} else if (p.startsWith("/page/")) {
				String html = page(p.substring(6).replace(".html", ""), r);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
						(html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
			} else {
				Object body;
				synchronized (this) {
					body = route(r);
				}
				if (body == null) {
					send(ex, 404, "application/json; charset=utf-8", fail("not_found", "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
				} else if (body instanceof String) {
					send(ex, 200, "text/html; charset=utf-8", ((String) body).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object route(Request r) {
		String p = r.path;
		if (p.equals("/statistics")) {
			return ok();
		} else if (p.equals("/client/mobile")) {
			return ok();
		} else if (p.startsWith("/user/")) {
			return userApi(p.substring(6), r);
		} else if (p.equals("/publish/column")) {
			return columnList(r.param("fid"));
		} else if (p.equals("/publish/content")) {
			return contentList(r);
		} else if (p.equals("/publish/slide")) {
			return slideList(r);
		} else if (p.equals("/publish/detail")) {
			return detail(r.param("id"));
		} else if (p.equals("/vote/detail")) {
			JsonObject poll = polls.get(r.param("id"));
			return poll == null ? fail("not_found", "投票不存在") : voteDetail(poll);
		} else if (p.equals("/vote/poll")) {
			return vote(r.param("id"), r.param("option_id"));
		} else if (p.equals("/comment/list")) {
			return commentList(r);
		} else if (p.equals("/comment/add")) {
			return addComment(r);
		} else if (p.equals("/webview")) {
			JsonObject o = new JsonObject();
			o.addProperty("url", url("page/service.html?m_id=" + r.param("m_id")));
			return o;
		} else if (p.equals("/aboutus")) {
			return str(data, "about");
		} else if (p.equals("/magazine/backgrounds")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("backgrounds")) {
				a.add(url("img/" + IMG_DATE + e.getAsString() + "!square"));
			}
			return a;
		} else if (p.equals("/feedback/list")) {
			JsonArray a = new JsonArray();
			for (JsonObject f : feedbackOf(r.param("device_token"))) {
				a.add(f);
			}
			return a;
		} else if (p.equals("/feedback/add")) {
			return addFeedback(r);
		} else if (p.equals("/version/check")) {
			JsonObject o = new JsonObject();
			o.addProperty("code", 0);
			o.addProperty("msg", "");
			JsonObject d = new JsonObject();
			d.addProperty("version_code", versionCode);
			d.addProperty("version_name", versionName);
			d.addProperty("download_url", url("download/app-" + versionName + ".apk"));
			o.add("data", d);
			return o;
		} else if (p.equals("/weather/detail")) {
			return weather(r.param("name"));
		} else if (p.equals("/weather/cities")) {
			JsonArray a = new JsonArray();
			for (JsonElement c : data.getAsJsonObject("weather").getAsJsonArray("cities")) {
				if (c.getAsString().contains(r.param("keywords"))) {
					a.add(c.getAsString());
				}
			}
			return a;
		} else if (p.startsWith("/seekhelp/")) {
			return seekhelpApi(p.substring(10), r);
		}
		return null;
	}

	// ---------------------------------------------------------------- users

	private Object userApi(String api, Request r) {
		User me = tokens.get(r.param("access_token"));
		if (api.equals("plats")) {
			return data.getAsJsonArray("plats");
		} else if (api.equals("login")) {
			return login(r);
		} else if (api.equals("register")) {
			return register(r);
		} else if (api.equals("checkbind")) {
			String tel = r.param("tel");
			JsonObject o = new JsonObject();
			o.addProperty("is_bind", tel.length() > 0 && (userByMobile(tel) != null || userByName(tel) != null) ? "1" : "0");
			JsonArray a = new JsonArray();
			a.add(o);
			return a;
		} else if (api.equals("sendcode")) {
			String mobile = r.param("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return userError("0x0071", "手机号码格式不正确");
			}
			for (JsonElement b : data.getAsJsonArray("blocked_mobiles")) {
				if (b.getAsString().equals(mobile)) {
					return userError("0x0072", "该号码异常");
				}
			}
			// The code is a random six-digit number, zero-padded (for example 42 becomes
			// "000042"). It is kept only in this map, where codeFor reads it back. No text message
			// is sent, whereas the SMS gateway this stands in for delivers the code to the phone.
			codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			JsonObject o = new JsonObject();
			o.addProperty("mobile", mobile);
			o.addProperty("result", "1");
			return o;
		} else if (api.equals("checkcode")) {
			JsonObject o = new JsonObject();
			o.addProperty("result", codeMatches(r.param("mobile"), r.param("verifycode")) ? "1" : "0");
			JsonArray a = new JsonArray();
			a.add(o);
			return a;
		} else if (api.equals("resetpassword")) {
			String name = r.param("member_name");
			User u = userByName(name) != null ? userByName(name) : userByMobile(name);
			if (u == null) {
				return userError("0x0001", "用户不存在");
			} else if (!codeMatches(name, r.param("verifycode"))) {
				return userError("0x0004", "验证码错误");
			} else if (r.param("password").length() == 0) {
				return userError("0x0007", "密码不能为空");
			}
			u.password = r.param("password");
			codes.remove(name);
			JsonObject o = new JsonObject();
			o.addProperty("member_name", u.name);
			o.addProperty("result", "1");
			return o;
		} else if (api.equals("info")) {
			String mid = r.param("member_id");
			if (me == null || (mid.length() > 0 && !mid.equals(me.id))) {
				return userError("0x0005", "登录已过期，请重新登录");
			}
			// The info API answers in its array form, [user]; the app strips the brackets.
			JsonArray a = new JsonArray();
			a.add(userJson(me));
			return a;
		}
		if (me == null) {
			return userError("0x0005", "登录已过期，请重新登录");
		}
		if (api.equals("resetmobile")) {
			String mobile = r.param("new_mobile");
			User other = userByMobile(mobile);
			if (!codeMatches(mobile, r.param("verifycode"))) {
				return userError("0x0004", "验证码错误");
			} else if (other != null && other != me) {
				return userError("0x0006", "该手机号已被绑定");
			}
			me.mobile = mobile;
			codes.remove(mobile);
			return userJson(me);
		} else if (api.equals("update")) {
			if (r.param("password").length() > 0) {
				if (!r.param("old_password").equals(me.password)) {
					return userError("0x0002", "原密码错误");
				}
				me.password = r.param("password");
			}
			if (r.param("nick_name").length() > 0) {
				me.nick = r.param("nick_name");
			}
			return userJson(me);
		} else if (api.equals("avatar")) {
			if (r.files("avatar").isEmpty()) {
				return userError("0x0007", "请选择头像");
			}
			me.avatar = upload(r.files("avatar").get(0));
			return userJson(me);
		}
		return null;
	}

	private JsonObject login(Request r) {
		String type = r.param("type");
		if (!type.equals("m2o") && !type.equals("shouji") && type.length() > 0) {
			String pid = r.param("platform_id");
			if (pid.length() == 0) {
				return userError("0x0007", "缺少第三方账号");
			}
			User u = null;
			for (User x : users) {
				if (type.equals(x.type) && pid.equals(x.platformId)) {
					u = x;
				}
			}
			if (u == null) {
				u = addUser(type + "_" + pid, "", r.param("nick_name"), "", type, "");
				u.platformId = pid;
				String avatar = r.param("avatar_url");
				u.avatar = avatar.length() > 0 ? image(avatar) : image("avatar.png");
			}
			return userJson(newToken(u));
		}
		String name = r.param("member_name");
		User u = userByName(name);
		if (u == null && type.equals("shouji")) {
			u = userByMobile(name);
		}
		if (u == null) {
			return userError("0x0001", "用户不存在");
		} else if (!u.password.equals(r.param("password"))) {
			return userError("0x0002", "密码错误");
		}
		return userJson(newToken(u));
	}

	private JsonObject register(Request r) {
		String name = r.param("member_name");
		String type = r.param("type").length() == 0 ? "m2o" : r.param("type");
		if (name.length() == 0 || r.param("password").length() == 0) {
			return userError("0x0007", "用户名和密码不能为空");
		} else if (userByName(name) != null) {
			return userError("0x0003", "用户名已存在");
		}
		if (type.equals("shouji")) {
			if (!codeMatches(name, r.param("mobile_verifycode"))) {
				return userError("0x0004", "验证码错误");
			} else if (userByMobile(name) != null) {
				return userError("0x0006", "该手机号已被绑定");
			}
			codes.remove(name);
		}
		String nick = r.param("nick_name").length() > 0 ? r.param("nick_name") : name;
		User u = addUser(name, r.param("password"), nick, type.equals("shouji") ? name : "", type, "");
		u.avatar = image("avatar.png");
		return userJson(newToken(u));
	}

	private User addUser(String name, String password, String nick, String mobile, String type, String email) {
		User u = new User();
		u.id = "" + (users.size() + 1);
		u.name = name;
		u.password = password;
		u.nick = nick;
		u.mobile = mobile;
		u.type = type;
		u.email = email;
		users.add(u);
		return u;
	}

	private User newToken(User u) {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		u.token = sb.toString();
		tokens.put(u.token, u);
		return u;
	}

	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("member_id", u.id);
		o.addProperty("member_name", u.name);
		o.addProperty("nick_name", u.nick);
		o.addProperty("mobile", u.mobile);
		o.addProperty("type", u.type);
		o.addProperty("email", u.email);
		o.addProperty("access_token", u.token);
		o.add("avatar", u.avatar);
		return o;
	}

	private boolean codeMatches(String mobile, String code) {
		return code.length() > 0 && code.equals(codes.get(mobile));
	}

	private User userByName(String name) {
		for (User u : users) {
			if (u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private User userByMobile(String mobile) {
		for (User u : users) {
			if (mobile.length() > 0 && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private User userById(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- articles

	private JsonArray columnList(String fid) {
		JsonArray a = new JsonArray();
		for (JsonObject c : columns.values()) {
			if (str(c, "parent").equals(fid)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", str(c, "id"));
				o.addProperty("name", str(c, "name"));
				a.add(o);
			}
		}
		return a;
	}

	/** Articles of the columns (and their sub-columns) in c_id, else of the module mid. */
	private List<JsonObject> articlesOf(String cids, String mid) {
		Set<String> wanted = new LinkedHashSet<String>();
		for (String c : cids.split(",")) {
			if (columns.containsKey(c)) {
				wanted.add(c);
			}
		}
		if (wanted.isEmpty() && !cids.equals("") && !cids.equals("NO")) {
			return new ArrayList<JsonObject>();
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : articles) {
			for (JsonObject c = columns.get(str(a, "column")); c != null; c = columns.get(str(c, "parent"))) {
				if (wanted.isEmpty() ? str(c, "mid").equals(mid) : wanted.contains(str(c, "id"))) {
					list.add(a);
					break;
				}
			}
		}
		return list;
	}

	private JsonArray contentList(Request r) {
		List<JsonObject> list = articlesOf(r.param("c_id"), r.param("mid"));
		int offset = toInt(r.param("offset"), 0);
		JsonArray out = new JsonArray();
		if (r.param("slide").equals("1") && offset == 0) {
			int num = toInt(r.param("num"), 5);
			for (JsonObject a : list) {
				if (out.size() < num && a.has("slide") && a.get("slide").getAsBoolean()) {
					out.add(item(a, true));
				}
			}
		}
		for (JsonObject a : page(list, offset, toInt(r.param("count"), PAGE))) {
			out.add(item(a, false));
		}
		return out;
	}

	private JsonArray slideList(Request r) {
		JsonArray out = new JsonArray();
		List<JsonObject> slides = new ArrayList<JsonObject>();
		for (JsonObject a : articlesOf(r.param("c_id").length() == 0 ? "NO" : r.param("c_id"), "")) {
			if (a.has("slide") && a.get("slide").getAsBoolean()) {
				slides.add(a);
			}
		}
		for (JsonObject a : page(slides, toInt(r.param("offset"), 0), toInt(r.param("count"), 5))) {
			out.add(item(a, true));
		}
		return out;
	}

	private JsonObject item(JsonObject a, boolean slide) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(a, "id"));
		o.addProperty("title", str(a, "title"));
		o.addProperty("brief", str(a, "brief"));
		o.addProperty("module_id", str(a, "module_id"));
		o.addProperty("content_fromid", a.has("content_fromid") ? str(a, "content_fromid") : str(a, "id"));
		o.addProperty("cssid", a.has("cssid") ? str(a, "cssid") : "1");
		o.addProperty("publish_time", "" + ago(a) / 1000);
		o.addProperty("source", str(a, "source"));
		o.addProperty("publish_user", str(a, "publish_user"));
		o.addProperty("content_url", url("page/article.html?id=" + str(a, "id")));
		o.addProperty("iscomment", a.has("iscomment") ? str(a, "iscomment") : "1");
		o.addProperty("comm_num", "" + commentsOf(str(a, "id")).size());
		o.addProperty("outlink", str(a, "outlink"));
		o.addProperty("is_slide", slide ? "1" : "0");
		o.add("indexpic", image(str(a, "img")));
		JsonArray childs = new JsonArray();
		if (a.has("child_datas")) {
			for (JsonElement e : a.getAsJsonArray("child_datas")) {
				childs.add(image(e.getAsString()));
			}
		}
		o.add("child_datas", childs);
		return o;
	}

	private JsonObject detail(String id) {
		JsonObject a = articleById.get(id);
		if (a == null) {
			return fail("not_found", "内容不存在");
		}
		String type = str(a, "module_id");
		if (type.equals("vote") && polls.containsKey(str(a, "content_fromid"))) {
			return voteDetail(polls.get(str(a, "content_fromid")));
		}
		JsonObject o = item(a, false);
		o.remove("is_slide");
		o.addProperty("content", a.has("content") ? str(a, "content") : "<p>" + str(a, "brief") + "</p>");
		JsonArray material = new JsonArray();
		if (a.has("material")) {
			for (JsonElement e : a.getAsJsonArray("material")) {
				material.add(image(e.getAsString()));
			}
		}
		if (a.has("imgs")) {
			JsonArray imgs = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("imgs")) {
				JsonObject img = image(str(e.getAsJsonObject(), "img"));
				img.addProperty("content", str(e.getAsJsonObject(), "content"));
				imgs.add(img);
				material.add(image(str(e.getAsJsonObject(), "img")));
			}
			o.add("imgs", imgs);
		}
		o.add("material", material);
		o.addProperty("video_url", a.has("video") ? url("media/" + str(a, "video")) : "");
		if (!a.has("materials")) {
			o.add("content_material_list", new JsonArray());
			return o;
		}
		JsonObject marks = new JsonObject();
		for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("materials").entrySet()) {
			String mark = e.getKey();
			JsonObject m = e.getValue().getAsJsonObject();
			JsonObject v = new JsonObject();
			if (mark.startsWith("tuji_")) {
				JsonArray src = new JsonArray();
				for (JsonElement i : m.getAsJsonArray("imgs")) {
					src.add(image(i.getAsString()));
				}
				v.addProperty("img_src", src.toString());
				v.addProperty("brief", str(m, "brief"));
			} else if (mark.startsWith("videolink_") || mark.startsWith("livmedia_")) {
				v.addProperty("video_url", url("media/" + str(m, "video")));
				v.addProperty("title", str(m, "title"));
				v.add("indexpic", image(str(m, "img")));
			} else if (mark.startsWith("vote_")) {
				v = inlineVote(polls.get(mark.substring(5)));
			}
			marks.add(mark, v);
		}
		o.add("content_material_list", marks);
		return o;
	}

	// ---------------------------------------------------------------- polls

	private JsonObject voteDetail(JsonObject poll) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "describes", "option_type", "create_time", "max_option", "min_option", "status_flag"}) {
			o.addProperty(k, str(poll, k));
		}
		o.addProperty("preson_count", "" + (poll.has("voters") ? poll.get("voters").getAsInt() : 0));
		JsonArray options = new JsonArray();
		for (JsonElement e : poll.getAsJsonArray("options")) {
			JsonObject op = e.getAsJsonObject();
			JsonObject x = new JsonObject();
			x.addProperty("id", str(op, "id"));
			x.addProperty("title", str(op, "title"));
			x.addProperty("single_total", "" + op.get("count").getAsInt());
			x.addProperty("ini_num", "" + op.get("ini_num").getAsInt());
			options.add(x);
		}
		o.add("option", options);
		return o;
	}

	private JsonObject inlineVote(JsonObject poll) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "describes", "option_type", "create_time", "max_option", "status_flag"}) {
			o.addProperty(k, str(poll, k));
		}
		int total = 0;
		JsonArray options = new JsonArray();
		for (JsonElement e : poll.getAsJsonArray("options")) {
			JsonObject op = e.getAsJsonObject();
			int n = op.get("count").getAsInt() + op.get("ini_num").getAsInt();
			total += n;
			JsonObject x = new JsonObject();
			x.addProperty("option_id", str(op, "id"));
			x.addProperty("title", str(op, "title"));
			x.addProperty("single_total", "" + n);
			options.add(x);
		}
		o.addProperty("vote_total", "" + total);
		o.add("options", options);
		return o;
	}

	private JsonObject vote(String pollId, String optionIds) {
		JsonObject poll = polls.get(pollId);
		if (poll == null) {
			return fail("not_found", "投票不存在");
		} else if (!"ing".equals(str(poll, "status_flag"))) {
			return fail("closed", "投票已结束");
		}
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (String oid : optionIds.split(",")) {
			if (oid.trim().length() > 0) {
				JsonObject op = option(poll, oid.trim());
				if (op == null) {
					return fail("option", "选项不存在");
				}
				if (!chosen.contains(op)) {
					chosen.add(op);
				}
			}
		}
		int max = "1".equals(str(poll, "option_type")) ? 1 : toInt(str(poll, "max_option"), chosen.size());
		if (chosen.isEmpty() || chosen.size() > Math.max(1, max)) {
			return fail("option", "选项数目不对");
		}
		for (JsonObject op : chosen) {
			op.addProperty("count", op.get("count").getAsInt() + 1);
		}
		poll.addProperty("voters", (poll.has("voters") ? poll.get("voters").getAsInt() : 0) + 1);
		JsonObject o = new JsonObject();
		o.addProperty("id", pollId);
		o.addProperty("result", "1");
		return o;
	}

	private static JsonObject option(JsonObject poll, String optionId) {
		if (poll != null) {
			for (JsonElement e : poll.getAsJsonArray("options")) {
				if (str(e.getAsJsonObject(), "id").equals(optionId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- comments and feedback

	private List<JsonObject> commentsOf(String id) {
		List<JsonObject> list = comments.get(id);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			comments.put(id, list);
		}
		return list;
	}

	private JsonObject addComment(String id, String user, String content, long time) {
		JsonObject c = new JsonObject();
		c.addProperty("id", "" + nextId++);
		c.addProperty("userName", user);
		c.addProperty("pubTime", "" + time / 1000);
		c.addProperty("content", content);
		commentsOf(id).add(c);
		return c;
	}

	private Object commentList(Request r) {
		if (!articleById.containsKey(r.param("id"))) {
			return fail("not_found", "内容不存在");
		}
		List<JsonObject> newest = new ArrayList<JsonObject>(commentsOf(r.param("id")));
		Collections.reverse(newest);
		JsonArray a = new JsonArray();
		for (JsonObject c : page(newest, toInt(r.param("offset"), 0), toInt(r.param("count"), PAGE))) {
			a.add(c);
		}
		return a;
	}

	private JsonObject addComment(Request r) {
		JsonObject a = articleById.get(r.param("id"));
		if (a == null) {
			return fail("not_found", "内容不存在");
		} else if ("0".equals(str(a, "iscomment"))) {
			return fail("closed", "评论已关闭");
		} else if (r.param("content").length() == 0) {
			return fail("empty", "评论内容不能为空");
		}
		User me = tokens.get(r.param("access_token"));
		JsonObject c = addComment(r.param("id"), me == null ? "手机网友" : me.nick, r.param("content"), System.currentTimeMillis());
		JsonObject o = new JsonObject();
		o.addProperty("id", str(c, "id"));
		return o;
	}

	private List<JsonObject> feedbackOf(String device) {
		List<JsonObject> list = feedback.get(device);
		return list == null ? new ArrayList<JsonObject>() : list;
	}

	private JsonObject addFeedback(Request r) {
		String device = r.param("device_token");
		if (r.param("content").length() == 0 || device.length() == 0) {
			JsonObject o = new JsonObject();
			o.addProperty("error", "内容不能为空");
			o.addProperty("msg", "内容不能为空");
			return o;
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", "" + nextId++);
		f.addProperty("content", r.param("content"));
		f.addProperty("contact", r.param("contact"));
		f.addProperty("create_time", dateTime(System.currentTimeMillis()));
		f.add("reply", new JsonArray());
		if (!feedback.containsKey(device)) {
			feedback.put(device, new ArrayList<JsonObject>());
		}
		feedback.get(device).add(f);
		JsonObject o = new JsonObject();
		o.addProperty("id", str(f, "id"));
		return o;
	}

	// ---------------------------------------------------------------- weather

	private Object weather(String name) {
		JsonObject w = data.getAsJsonObject("weather");
		JsonArray cities = w.getAsJsonArray("cities");
		String city = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
		if (city.length() == 0 || city.equals("weather")) {
			city = cities.get(0).getAsString();
		}
		JsonArray out = new JsonArray();
		if (!cities.contains(new com.google.gson.JsonPrimitive(city))) {
			return userError("0x0040", "没有该城市的天气");
		}
		int base = w.getAsJsonObject("temps").has(city) ? w.getAsJsonObject("temps").get(city).getAsInt() : 22;
		JsonArray briefs = w.getAsJsonArray("briefs");
		long now = System.currentTimeMillis();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(now));
		// Six forecast days are built only from the city's base temperature (22 when content.json
		// gives none) and the day index i. For example, base 22 at i = 1 gives a high of 23 and a
		// low of 15. Every day carries the same constant air readings and the current clock time,
		// not the measured values a weather service reports.
		for (int i = 0; i < 6; i++) {
			String brief = briefs.get(i % briefs.size()).getAsString();
			int high = base + (i % 3), low = base - 8 + (i % 2);
			JsonObject d = new JsonObject();
			d.addProperty("id", city + "_" + i);
			d.addProperty("city_name", city);
			d.addProperty("cur_temp", "" + (base - 2));
			d.addProperty("weather_brief", brief);
			d.addProperty("update_time", hm);
			d.addProperty("temp_range", low + "~" + high + "℃");
			d.addProperty("high_temp", "" + high);
			d.addProperty("low_temp", "" + low);
			d.addProperty("wind_level", "东南风" + (2 + i % 2) + "级");
			d.addProperty("humidity", (40 + i * 5) + "%");
			d.addProperty("ray", "中等");
			d.addProperty("air_index", "" + (55 + i));
			d.addProperty("air_quality", "良");
			d.addProperty("pm2_5", "35");
			d.addProperty("pm10", "60");
			d.addProperty("no2", "22");
			d.addProperty("so2", "8");
			d.addProperty("co", "0.6");
			d.addProperty("o3", "80");
			d.addProperty("air_refresh_time", hm);
			d.addProperty("bg_img_url", url("img/" + IMG_DATE + "bg1.png"));
			d.addProperty("format_date", new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA).format(new Date(now + i * 86400000L)));
			d.add("weather_index_list", w.getAsJsonArray("index"));
			JsonArray icons = new JsonArray();
			icons.add(url("img/" + IMG_DATE + (brief.equals("晴") ? "sunny.png" : "cloudy.png")));
			d.add("image_url_list", icons);
			out.add(d);
		}
		return out;
	}

	// ---------------------------------------------------------------- seek help

	private Object seekhelpApi(String api, Request r) {
		User me = tokens.get(r.param("access_token"));
		if (r.param("access_token").length() > 0 && me == null) {
			return userError("0x0005", "登录已过期，请重新登录");
		}
		int offset = toInt(r.param("offset"), 0), count = toInt(r.param("count"), PAGE);
		JsonArray out = new JsonArray();
		if (api.equals("list")) {
			List<Post> list = new ArrayList<Post>();
			for (Post p : posts) {
				if (r.param("member_id").length() > 0 ? p.memberId.equals(r.param("member_id"))
						: !r.param("joint").equals("1") || (me != null && p.likes.contains(me.id))) {
					list.add(p);
				}
			}
			for (Post p : page(list, offset, count)) {
				out.add(postJson(p, me));
			}
			return out;
		} else if (api.equals("mycomments")) {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (Post p : posts) {
				for (JsonObject reply : p.replies) {
					if (me != null && str(reply, "member_id").equals(me.id)) {
						JsonObject o = replyJson(reply);
						o.addProperty("time", reply.get("time").getAsLong());
						o.addProperty("order_id", p.id);
						o.addProperty("title", p.title);
						mine.add(o);
					}
				}
			}
			Collections.sort(mine, (a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
			for (JsonObject o : page(mine, offset, count)) {
				o.remove("time");
				out.add(o);
			}
			return out;
		}
		Post p = postById(api.equals("detail") ? r.param("id") : r.param("cid"));
		if (p == null && !api.equals("create")) {
			return userError("0x0010", "帖子不存在");
		}
		if (api.equals("detail")) {
			out.add(postJson(p, me));
			return out;
		} else if (api.equals("comments")) {
			for (JsonObject reply : page(p.replies, offset, count)) {
				out.add(replyJson(reply));
			}
			return out;
		} else if (api.equals("joints")) {
			for (String mid : p.likes) {
				JsonObject o = new JsonObject();
				o.addProperty("member_id", mid);
				o.addProperty("member_name", userById(mid).nick);
				o.add("avatar", userById(mid).avatar);
				out.add(o);
			}
			return out;
		}
		if (me == null) {
			return userError("0x0005", "请先登录");
		}
		JsonObject o = new JsonObject();
		if (api.equals("join") || api.equals("unjoin")) {
			if (api.equals("join")) {
				p.likes.add(me.id);
			} else {
				p.likes.remove(me.id);
			}
			o.addProperty("id", p.id);
			o.addProperty("joint_num", "" + p.likes.size());
			o.addProperty("is_joint", p.likes.contains(me.id) ? "1" : "0");
			return o;
		} else if (api.equals("comment")) {
			if (r.param("content").length() == 0) {
				return userError("0x0007", "内容不能为空");
			}
			o.addProperty("id", str(addReply(p, me, r.param("content"), System.currentTimeMillis()), "id"));
			return o;
		} else if (api.equals("create")) {
			return createPost(r, me);
		}
		return null;
	}

	private JsonObject createPost(Request r, User me) {
		String content = r.param("content");
		if (content.length() == 0) {
			return userError("0x0007", "内容不能为空");
		}
		Post p = new Post();
		p.id = "" + nextId++;
		p.memberId = me.id;
		p.content = content;
		p.title = r.param("title").length() > 0 ? r.param("title") : content.substring(0, Math.min(20, content.length()));
		p.latitude = r.param("latitude");
		p.longitude = r.param("longitude");
		p.time = System.currentTimeMillis();
		for (File f : r.files("photos[]")) {
			p.pics.add(upload(f));
		}
		for (File f : r.files("video[]")) {
			String n = f.getName().toLowerCase();
			if (n.endsWith(".amr") || n.endsWith(".mp3") || n.endsWith(".aac") || n.endsWith(".3gp") && n.contains("audio")) {
				p.audioUrl = str(upload(f), "url");
			} else {
				p.videoUrl = str(upload(f), "url");
			}
		}
		posts.add(0, p);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		return o;
	}

	private JsonObject addReply(Post p, User u, String content, long time) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "" + nextId++);
		o.addProperty("member_id", u.id);
		o.addProperty("content", content);
		o.addProperty("time", time);
		p.replies.add(o);
		return o;
	}

	/** A reply as the APIs show it, with its author's current name and avatar. */
	private JsonObject replyJson(JsonObject reply) {
		User u = userById(str(reply, "member_id"));
		JsonObject o = new JsonObject();
		o.addProperty("id", str(reply, "id"));
		o.addProperty("member_id", u.id);
		o.addProperty("member_name", u.nick);
		o.add("avatar", u.avatar);
		o.addProperty("content", str(reply, "content"));
		o.addProperty("pass_time", "" + reply.get("time").getAsLong() / 1000);
		return o;
	}

	private JsonObject postJson(Post p, User me) {
		User author = userById(p.memberId);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("title", p.title);
		o.addProperty("content", p.content);
		o.addProperty("member_id", author.id);
		o.addProperty("member_name", author.nick);
		o.add("member_avatar", author.avatar);
		o.addProperty("audio_url", p.audioUrl);
		o.addProperty("video_url", p.videoUrl);
		o.addProperty("is_video", p.videoUrl.length() > 0 ? "1" : "0");
		o.addProperty("is_img", p.pics.isEmpty() ? "0" : "1");
		JsonArray pics = new JsonArray();
		for (JsonObject pic : p.pics) {
			pics.add(pic);
		}
		o.add("pic", pics);
		JsonObject index = !p.pics.isEmpty() ? p.pics.get(0) : p.videoPic;
		if (index != null) {
			o.add("indexPic", index);
		}
		if (p.videoPic != null) {
			o.add("video_pic", p.videoPic);
		}
		o.addProperty("joint_num", "" + p.likes.size());
		o.addProperty("is_joint", me != null && p.likes.contains(me.id) ? "1" : "0");
		o.addProperty("comment_num", "" + p.replies.size());
		o.addProperty("pass_time", "" + p.time / 1000);
		o.addProperty("latitude", p.latitude);
		o.addProperty("longitude", p.longitude);
		return o;
	}

	private Post postById(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- files and pages

	/**
	 * An image object: url plus host/dir/filepath/filename (and size for the png placeholders).
	 * /img/ serves a placeholder by its file name whatever folders (date, WxH size) come before it.
	 */
	private JsonObject image(String name) {
		JsonObject o = new JsonObject();
		if (name.startsWith("http://") || name.startsWith("https://")) {
			o.addProperty("host", name);
			o.addProperty("dir", "");
			o.addProperty("filepath", "");
			o.addProperty("filename", "");
			o.addProperty("url", name);
			return o;
		}
		o.addProperty("host", BASE);
		o.addProperty("dir", "img/");
		o.addProperty("filepath", IMG_DATE);
		o.addProperty("filename", name);
		o.addProperty("url", url("img/" + IMG_DATE + name));
		int[] size = pngSize(name);
		if (size != null) {
			o.addProperty("width", size[0]);
			o.addProperty("height", size[1]);
		}
		return o;
	}

	private JsonObject upload(File f) {
		JsonObject o = new JsonObject();
		o.addProperty("host", BASE);
		o.addProperty("dir", "upload/");
		o.addProperty("filepath", "");
		o.addProperty("filename", f.getName());
		o.addProperty("url", url("upload/" + f.getName()));
		return o;
	}

	private synchronized int[] pngSize(String name) {
		if (!pngSizes.containsKey(name)) {
			byte[] b = resource("/img/" + name);
			pngSizes.put(name, b == null || b.length < 24 ? null : new int[] {
					(b[16] & 255) << 24 | (b[17] & 255) << 16 | (b[18] & 255) << 8 | (b[19] & 255),
					(b[20] & 255) << 24 | (b[21] & 255) << 16 | (b[22] & 255) << 8 | (b[23] & 255)});
		}
		return pngSizes.get(name);
	}

	/** /img/[any size segments/]name.png[!suffix]: the placeholder png of that name. */
	private static byte[] imageBytes(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int bang = name.indexOf('!');
		return resource("/img/" + (bang >= 0 ? name.substring(0, bang) : name));
	}

	private byte[] uploadBytes(String path) throws IOException {
		File f = new File(uploadDir, path.substring(path.lastIndexOf('/') + 1));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static byte[] resource(String name) {
		InputStream in = ContentServer.class.getResourceAsStream(name);
		if (in == null || name.contains("..")) {
			return null;
		}
		try {
			try {
				return Request.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		return p.contains(".png") ? "image/png" : p.contains(".jpg") || p.contains(".jpeg") ? "image/jpeg" : p.contains(".gif") ? "image/gif"
				: p.endsWith(".amr") ? "audio/amr" : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	private synchronized String page(String name, Request r) {
		if (name.equals("article")) {
			JsonObject a = articleById.get(r.param("id"));
			return a == null ? null : "<html><head><meta charset=\"utf-8\"/><title>" + str(a, "title") + "</title></head><body><h2>"
					+ str(a, "title") + "</h2><p>" + str(a, "brief") + "</p></body></html>";
		}
		JsonObject pages = data.getAsJsonObject("pages");
		return pages.has(name) ? str(pages, name) : null;
	}

	// ---------------------------------------------------------------- helpers

	private static <T> List<T> page(List<T> list, int offset, int count) {
		if (offset >= list.size() || count <= 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(Math.max(0, offset), Math.min(list.size(), offset + count)));
	}

	private long ago(JsonObject o) {
		return startedAt - (o.has("minutes") ? o.get("minutes").getAsLong() : 0) * 60000L;
	}

	private static String dateTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "ok");
		return o;
	}

	/** Error of the user APIs; callers check for both keys. */
	private static JsonObject userError(String code, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrorCode", code);
		o.addProperty("ErrorText", text);
		return o;
	}

	/** Error of the content APIs; ValidateHelper.isValidData shows msg. */
	private static JsonObject fail(String error, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("msg", msg);
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
