package com.zenbefen.android.main.util;

import android.text.TextUtils;

import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.bean.PhotosBean;
import com.zenbefen.android.main.bean.PlatInfoBean;
import com.zenbefen.android.main.bean.SeekHelpBean;
import com.zenbefen.android.main.bean.SeekhelpCommentBean;
import com.zenbefen.android.main.bean.SeekhelpJoinBean;
import com.zenbefen.android.main.bean.TagBean;
import com.zenbefen.android.main.bean.VoteBean2;
import com.zenbefen.android.main.bean.VoteOptionsBean;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.bean.WeatherIndexBean;
import com.zenbefen.android.main.common.ImageData;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the API's JSON bodies into the app's beans (org.json). List parsers take a JSON array (a
 * single object counts as a one-item list) and return an empty list for an empty, unparsable or
 * error body ({"ErrorCode","ErrorText"} or a non-empty "error"); they never return null. Detail
 * parsers take an object (or the first item of an array) and return null for such bodies.
 * An image is either a url String or an object with "url" or host+dir+filepath+filename, and
 * optional width, height and content (caption).
 */
public class JsonUtil {

	/**
	 * The value of key as a String: "" when the object is null, the key is missing or the value
	 * is JSON null; nested objects and arrays come back as their JSON text.
	 */
	public static String parseJsonBykey(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, so neither comes back as the
		// text "null".
		if (o == null || key == null || o.isNull(key)) {
			return "";
		}
		// Numbers and booleans come back as their text, e.g. 12 becomes "12" and true becomes
		// "true".
		return String.valueOf(o.opt(key));
	}

	/**
	 * Serialises a flat map as a JSON object; null values are written as "".
	 */
	public static String map2json(Map<String, String> m) {
		JSONObject o = new JSONObject();
		if (m != null) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				try {
					// Null values become "" so the key is still written; JSONObject.put with a
					// null value removes the key instead.
					o.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				} catch (JSONException ex) {
					// a null key cannot be written; it is left out
				}
			}
		}
		return o.toString();
	}

	/**
	 * News list of a column (content_url, getSlideInfo_url). An item is read when its id has a
	 * DBReadedBean row in fdb; is_slide marks the slideshow items at the head of the list.
	 */
	public static ArrayList<NewsBean> getNewsBeanList(FinalDb fdb, String json) {
		ArrayList<NewsBean> list = new ArrayList<NewsBean>();
		JSONArray array = toArray(json);
		// Returning here skips the database read when the body is empty, unparsable or an error.
		if (array.length() == 0) {
			return list;
		}
		// The read ids are loaded once into a set, so each item's read flag is a lookup and not a
		// query per item.
		Set<String> readIds = new HashSet<String>();
		if (fdb != null) {
			try {
				List<DBReadedBean> readed = fdb.findAll(DBReadedBean.class);
				if (readed != null) {
					for (DBReadedBean rb : readed) {
						readIds.add(rb.getDataId());
					}
				}
			} catch (Exception e) {
				// no read marks: every item shows as unread
			}
		}
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not objects are skipped, so the list can be shorter than the array.
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			NewsBean bean = new NewsBean();
			bean.setId(parseJsonBykey(o, "id"));
			bean.setTitle(parseJsonBykey(o, "title"));
			bean.setBrief(parseJsonBykey(o, "brief"));
			bean.setOutlink(parseJsonBykey(o, "outlink"));
			bean.setModule_id(parseJsonBykey(o, "module_id"));
			bean.setContent_fromid(parseJsonBykey(o, "content_fromid"));
			bean.setCssid(parseJsonBykey(o, "cssid"));
			bean.setPublish_time(parseJsonBykey(o, "publish_time"));
			bean.setSource(parseJsonBykey(o, "source"));
			bean.setPublish_user(parseJsonBykey(o, "publish_user"));
			bean.setContent_url(parseJsonBykey(o, "content_url"));
			bean.setIscomment(parseJsonBykey(o, "iscomment"));
			// "indexpic" wins; "img" is read only when indexpic gives no url.
			ImageData img = getImage(o.opt("indexpic"));
			if (img == null) {
				img = getImage(o.opt("img"));
			}
			bean.setImg(img);
			bean.setChild_datas(getImages(o.optJSONArray("child_datas")));
			bean.setSlide(ConvertUtils.toBoolean(parseJsonBykey(o, "is_slide")));
			// Read marks are matched on the item id exactly as the server sent it.
			bean.setRead(readIds.contains(bean.getId()));
			list.add(bean);
		}
		return list;
	}

	/**
	 * Columns of a module (column_url): [{id, name}].
	 */
	public static ArrayList<TagBean> getTagBeanList(String json) {
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				TagBean tag = new TagBean();
				tag.setId(parseJsonBykey(o, "id"));
				tag.setName(parseJsonBykey(o, "name"));
				list.add(tag);
			}
		}
		return list;
	}

	/**
	 * Article or video detail (detail_url). content_material_list keeps the raw JSON text of that
	 * key ("[]" when missing); material becomes the image url array.
	 */
	public static NewsDetailBean getNewsDetailContent(String json) {
		JSONObject o = toObject(json);
		if (o == null) {
			return null;
		}
		NewsDetailBean bean = new NewsDetailBean();
		bean.setTitle(parseJsonBykey(o, "title"));
		bean.setBrief(parseJsonBykey(o, "brief"));
		bean.setContent(parseJsonBykey(o, "content"));
		bean.setContent_url(parseJsonBykey(o, "content_url"));
		bean.setComm_num(parseJsonBykey(o, "comm_num"));
		bean.setIscomment(parseJsonBykey(o, "iscomment"));
		bean.setModule_id(parseJsonBykey(o, "module_id"));
		bean.setPublish_time(parseJsonBykey(o, "publish_time"));
		bean.setSource(parseJsonBykey(o, "source"));
		bean.setVideo_url(parseJsonBykey(o, "video_url"));
		ImageData indexpic = getImage(o.opt("indexpic"));
		// With no usable indexpic the field is "" and never null.
		bean.setIndexpic(indexpic == null ? "" : indexpic.url);
		String materials = parseJsonBykey(o, "content_material_list");
		// A missing key or JSON null becomes "[]", so callers can always parse the field as an
		// array.
		bean.setContent_material_list(TextUtils.isEmpty(materials) ? "[]" : materials);
		List<ImageData> material = getImages(o.optJSONArray("material"));
		// The urls keep the order of "material", less the entries without a url.
		String[] urls = new String[material.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = material.get(i).url;
		}
		bean.setMaterial(urls);
		return bean;
	}

	/**
	 * Photo-gallery detail (detail_url of a tuji): the images come from "imgs", or from
	 * "material" when there is no "imgs".
	 */
	public static PhotosBean getPhotosBean(String json) {
		JSONObject o = toObject(json);
		if (o == null) {
			return null;
		}
		PhotosBean bean = new PhotosBean();
		bean.setTitle(parseJsonBykey(o, "title"));
		bean.setContent_url(parseJsonBykey(o, "content_url"));
		bean.setIscomment(parseJsonBykey(o, "iscomment"));
		JSONArray imgs = o.optJSONArray("imgs");
		// "material" is read only when "imgs" is missing or is not an array; an empty "imgs" array
		// still wins and gives no images.
		bean.setImgs(getImages(imgs != null ? imgs : o.optJSONArray("material")));
		return bean;
	}

	/**
	 * A poll inside an article (a vote_ entry of content_material_list). Options come from
	 * "options" (or "option"), each {option_id (or id), title, single_total}; a missing
	 * single_total counts as "0" and a missing vote_total is the sum of the options.
	 */
	public static VoteBean2 getVoteBean(JSONObject o) {
		// o may be null: every field is then "", there are no options and vote_total is "0".
		VoteBean2 bean = new VoteBean2();
		bean.setId(parseJsonBykey(o, "id"));
		bean.setTitle(parseJsonBykey(o, "title"));
		bean.setCreate_time(parseJsonBykey(o, "create_time"));
		bean.setDescribes(parseJsonBykey(o, "describes"));
		bean.setStatus_flag(parseJsonBykey(o, "status_flag"));
		bean.setOption_type(parseJsonBykey(o, "option_type"));
		bean.setMax_option(parseJsonBykey(o, "max_option"));
		// opt would throw on a null object, so pic stays null then.
		bean.setPic(o == null ? null : getImage(o.opt("pic")));
		ArrayList<VoteOptionsBean> options = new ArrayList<VoteOptionsBean>();
		int sum = 0;
		JSONArray array = null;
		if (o != null) {
			array = o.optJSONArray("options");
			if (array == null) {
				array = o.optJSONArray("option");
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				VoteOptionsBean option = new VoteOptionsBean();
				option.setOption_id(ConvertUtils.outFirstNotEmpty(parseJsonBykey(item, "option_id"),
						parseJsonBykey(item, "id")));
				option.setTitle(parseJsonBykey(item, "title"));
				// The parsed count is written back, so single_total always agrees with the sum,
				// e.g. options of 3 and 5 with no vote_total give vote_total "8".
				int total = ConvertUtils.toInt(parseJsonBykey(item, "single_total"));
				option.setSingle_total("" + total);
				sum += total;
				options.add(option);
			}
		}
		bean.setOptions(options);
		String voteTotal = parseJsonBykey(o, "vote_total");
		// A vote_total sent by the server is kept as given, even when it differs from the sum of
		// the options.
		bean.setVote_total(TextUtils.isEmpty(voteTotal) ? "" + sum : voteTotal);
		return bean;
	}

	/**
	 * Comments of an item (comment_url): [{userName, pubTime, content}].
	 */
	public static ArrayList<CommentBean> getCommentBeanList(String json) {
		ArrayList<CommentBean> list = new ArrayList<CommentBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				CommentBean bean = new CommentBean();
				bean.setUserName(parseJsonBykey(o, "userName"));
				bean.setPubTime(parseJsonBykey(o, "pubTime"));
				bean.setContent(parseJsonBykey(o, "content"));
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Answer to adding a comment (addComment_url): -1 when the body is empty, not JSON or an
	 * error, 1 otherwise.
	 */
	public static int getCommentState(String json) {
		return getState(json);
	}

	/**
	 * Answer to replying to a seek-help post (createComment_url); as getCommentState.
	 */
	public static int getSeekhelpCommentState(String json) {
		return getState(json);
	}

	/**
	 * Login platforms (getPlats_url): [{mark, name}].
	 */
	public static ArrayList<PlatInfoBean> getPlatsList(String json) {
		ArrayList<PlatInfoBean> list = new ArrayList<PlatInfoBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				PlatInfoBean bean = new PlatInfoBean();
				bean.setMark(parseJsonBykey(o, "mark"));
				bean.setName(parseJsonBykey(o, "name"));
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Home background pictures (homeBackground_url): an array of images, as urls.
	 */
	public static List<String> getHomeBg(String json) {
		List<String> list = new ArrayList<String>();
		// Entries without a url are dropped, so the list can be shorter than the array.
		for (ImageData img : getImages(toArray(json))) {
			list.add(img.url);
		}
		return list;
	}

	/**
	 * City search (city_list_url): an array of names, or of objects with "name".
	 */
	public static ArrayList<String> getCityNameList(String json) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			Object v = array.opt(i);
			// JSON null entries and objects without a name give "" and are left out below.
			String name = v instanceof JSONObject ? parseJsonBykey((JSONObject) v, "name")
					: (v == null || v == JSONObject.NULL ? "" : v.toString());
			if (!TextUtils.isEmpty(name)) {
				list.add(name);
			}
		}
		return list;
	}

	/**
	 * Weather of a city (weather/detail_url): one object per day, today first, with
	 * weather_index_list [{name, hint}] and image_url_list [url]. Throws when the answer holds no day.
	 */
	public static List<WeatherBean> getWeatherList(String json) {
		List<WeatherBean> list = new ArrayList<WeatherBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			WeatherBean bean = new WeatherBean();
			bean.setId(parseJsonBykey(o, "id"));
			bean.setCity_name(parseJsonBykey(o, "city_name"));
			bean.setCur_temp(parseJsonBykey(o, "cur_temp"));
			bean.setWeather_brief(parseJsonBykey(o, "weather_brief"));
			bean.setUpdate_time(parseJsonBykey(o, "update_time"));
			bean.setTemp_range(parseJsonBykey(o, "temp_range"));
			bean.setWind_level(parseJsonBykey(o, "wind_level"));
			bean.setHumidity(parseJsonBykey(o, "humidity"));
			bean.setRay(parseJsonBykey(o, "ray"));
			bean.setAir_index(parseJsonBykey(o, "air_index"));
			bean.setAir_quality(parseJsonBykey(o, "air_quality"));
			bean.setBg_img_url(parseJsonBykey(o, "bg_img_url"));
			bean.setPm2_5(parseJsonBykey(o, "pm2_5"));
			bean.setPm10(parseJsonBykey(o, "pm10"));
			bean.setNo2(parseJsonBykey(o, "no2"));
			bean.setSo2(parseJsonBykey(o, "so2"));
			bean.setCo(parseJsonBykey(o, "co"));
			bean.setO3(parseJsonBykey(o, "o3"));
			bean.setAir_refresh_time(parseJsonBykey(o, "air_refresh_time"));
			bean.setHigh_temp(parseJsonBykey(o, "high_temp"));
			bean.setLow_temp(parseJsonBykey(o, "low_temp"));
			bean.setFormat_date(parseJsonBykey(o, "format_date"));
			List<WeatherIndexBean> indexes = new ArrayList<WeatherIndexBean>();
			JSONArray indexArray = o.optJSONArray("weather_index_list");
			if (indexArray != null) {
				for (int j = 0; j < indexArray.length(); j++) {
					JSONObject item = indexArray.optJSONObject(j);
					if (item != null) {
						WeatherIndexBean index = new WeatherIndexBean();
						index.setName(parseJsonBykey(item, "name"));
						index.setHint(parseJsonBykey(item, "hint"));
						indexes.add(index);
					}
				}
			}
			bean.setWeather_index_list(indexes);
			List<String> images = new ArrayList<String>();
			for (ImageData img : getImages(o.optJSONArray("image_url_list"))) {
				images.add(img.url);
			}
			bean.setImage_url_list(images);
			list.add(bean);
		}
		if (list.isEmpty()) {
			// WeatherProcessor reports an answer without days (such as an unknown city's error) as a failure.
			throw new IllegalArgumentException("no weather: " + json);
		}
		return list;
	}

	/**
	 * Seek-help posts (listHelp_url, helpDetail_url).
	 */
	public static ArrayList<SeekHelpBean> getSeekhelpBean(String json) {
		ArrayList<SeekHelpBean> list = new ArrayList<SeekHelpBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			SeekHelpBean bean = new SeekHelpBean();
			bean.setId(parseJsonBykey(o, "id"));
			bean.setTitle(parseJsonBykey(o, "title"));
			bean.setContent(parseJsonBykey(o, "content"));
			bean.setMember_name(parseJsonBykey(o, "member_name"));
			bean.setMember_avatar(getImage(o.opt("member_avatar")));
			bean.setAudio_url(parseJsonBykey(o, "audio_url"));
			bean.setVideo_url(parseJsonBykey(o, "video_url"));
			bean.setIs_video(parseJsonBykey(o, "is_video"));
			bean.setIs_img(parseJsonBykey(o, "is_img"));
			bean.setIndexPic(getImage(o.opt("indexPic")));
			bean.setPic(getImages(o.optJSONArray("pic")));
			bean.setVideo_pic(getImage(o.opt("video_pic")));
			bean.setJoint_num(parseJsonBykey(o, "joint_num"));
			bean.setIs_joint(parseJsonBykey(o, "is_joint"));
			bean.setComment_num(parseJsonBykey(o, "comment_num"));
			bean.setPass_time(parseJsonBykey(o, "pass_time"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * Replies to a post (listCommnets_url) or my replies (myComments_url).
	 */
	public static ArrayList<SeekhelpCommentBean> getSeekHelpComments(String json) {
		ArrayList<SeekhelpCommentBean> list = new ArrayList<SeekhelpCommentBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				SeekhelpCommentBean bean = new SeekhelpCommentBean();
				bean.setAvatar(getImage(o.opt("avatar")));
				bean.setMember_name(parseJsonBykey(o, "member_name"));
				bean.setContent(parseJsonBykey(o, "content"));
				bean.setPass_time(parseJsonBykey(o, "pass_time"));
				bean.setOrder_id(parseJsonBykey(o, "order_id"));
				bean.setTitle(parseJsonBykey(o, "title"));
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Users who liked a post (listJoint_url): [{avatar}].
	 */
	public static ArrayList<SeekhelpJoinBean> getSeekHelpJoin(String json) {
		ArrayList<SeekhelpJoinBean> list = new ArrayList<SeekhelpJoinBean>();
		JSONArray array = toArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				SeekhelpJoinBean bean = new SeekhelpJoinBean();
				bean.setAvatar(getImage(o.opt("avatar")));
				list.add(bean);
			}
		}
		return list;
	}

	private static int getState(String json) {
		Object v = parse(json);
		// Any parsed body that is not an error object counts as success, including an array or a
		// plain value such as true.
		if (v == null || (v instanceof JSONObject && isError((JSONObject) v))) {
			return -1;
		}
		return 1;
	}

	/**
	 * An error answer: {"ErrorCode","ErrorText"} of the user APIs, or a non-empty "error".
	 */
	private static boolean isError(JSONObject o) {
		// ErrorCode or ErrorText counts by its presence alone, even with an empty or null value;
		// "error" counts only when it is non-empty, so "error":"" is not an error.
		return o.has("ErrorCode") || o.has("ErrorText") || !TextUtils.isEmpty(parseJsonBykey(o, "error"));
	}

	/**
	 * The JSON value of the body (JSONObject, JSONArray or a plain value), or null when it is
	 * empty or not JSON.
	 */
	private static Object parse(String json) {
		// A body of only whitespace is treated as empty.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			// nextValue reads only the first value, so text after it is ignored, e.g. "{}x" parses
			// as {}.
			Object v = new JSONTokener(json.trim()).nextValue();
			// A body that is the literal null is treated like an empty body.
			return v == JSONObject.NULL ? null : v;
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONArray toArray(String json) {
		Object v = parse(json);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		JSONArray array = new JSONArray();
		// A single object becomes a one-item list; an error object or a plain value gives an empty
		// array.
		if (v instanceof JSONObject && !isError((JSONObject) v)) {
			array.put(v);
		}
		return array;
	}

	private static JSONObject toObject(String json) {
		Object v = parse(json);
		if (v instanceof JSONArray) {
			// An empty array gives null here, so "[]" yields no detail.
			v = ((JSONArray) v).opt(0);
		}
		if (v instanceof JSONObject && !isError((JSONObject) v)) {
			return (JSONObject) v;
		}
		return null;
	}

	/**
	 * Images of an array, skipping entries that give no url.
	 */
	private static ArrayList<ImageData> getImages(JSONArray array) {
		ArrayList<ImageData> list = new ArrayList<ImageData>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				ImageData img = getImage(array.opt(i));
				if (img != null) {
					list.add(img);
				}
			}
		}
		return list;
	}

	/**
	 * An image from a url String or an image object; null when there is no url.
	 */
	private static ImageData getImage(Object v) {
		String url;
		JSONObject o = null;
		if (v instanceof JSONObject) {
			o = (JSONObject) v;
			// "url" wins over the parts. The parts are joined without separators, so each carries
			// its own slashes, e.g. "h/" + "d/" + "p/" + "a.jpg" gives "h/d/p/a.jpg".
			url = parseJsonBykey(o, "url");
			if (TextUtils.isEmpty(url)) {
				// Missing parts are "" and simply drop out; with all of them missing the image is
				// null.
				url = parseJsonBykey(o, "host") + parseJsonBykey(o, "dir")
						+ parseJsonBykey(o, "filepath") + parseJsonBykey(o, "filename");
			}
		} else if (v instanceof String) {
			// A plain url String carries no size or caption: width and height keep ImageData's
			// defaults.
			url = (String) v;
		} else {
			return null;
		}
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		ImageData img = new ImageData();
		img.url = url;
		// content starts as "" so an image from a url String never has a null caption.
		img.content = "";
		if (o != null) {
			img.width = ConvertUtils.toInt(parseJsonBykey(o, "width"));
			img.height = ConvertUtils.toInt(parseJsonBykey(o, "height"));
			img.content = parseJsonBykey(o, "content");
		}
		return img;
	}
}
