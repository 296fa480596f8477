package com.zenbefen.android.main.bean;

/**
 * FinalDb row caching the raw JSON body of a detail request under its request url;
 * save_time is the epoch-ms time of saving, as a String.
 */
public class DBDetailBean {

	private int id;
	/**
	 * The request url is the lookup key for a cached body. Store one row per url.
	 */
	private String url;
	private String data;
	private String save_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setSave_time(String save_time) {
		this.save_time = save_time;
	}
}
