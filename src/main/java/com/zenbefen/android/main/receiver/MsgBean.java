/*
 * Holds the push payload, which Gson fills by matching JSON keys to these field names.
 */
package com.zenbefen.android.main.receiver;

import java.io.Serializable;

public class MsgBean implements Serializable{
	/**
	 * Compared with the configured app id by PushReceiver to filter out pushes meant for other
	 * apps.
	 */
	private String push_app_id;
	private String id;
	/**
	 * Passed on as the navigation extra when the user taps the notification.
	 */
	private String push_extend;
	private String push_title;
	private String push_content;
	
	
	public String getPush_app_id() {
		return push_app_id;
	}
	public void setPush_app_id(String push_app_id) {
		this.push_app_id = push_app_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPush_extend() {
		return push_extend;
	}
	public void setPush_extend(String push_extend) {
		this.push_extend = push_extend;
	}
	public String getPush_title() {
		return push_title;
	}
	public void setPush_title(String push_title) {
		this.push_title = push_title;
	}
	public String getPush_content() {
		return push_content;
	}
	public void setPush_content(String push_content) {
		this.push_content = push_content;
	}
	
}
