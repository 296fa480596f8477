/*
 * Plain holder for one reply: avatar, author name, text, time, order_id and title. Each field is
 * set through its setter and reads as null until then.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

/**
 * A reply to a seek-help post, or one of my replies (order_id is then the post id).
 */
public class SeekhelpCommentBean {

	/**
	 * Stored as ImageData, so the avatar's size and url come together. It is null when never set.
	 */
	private ImageData avatar;
	private String member_name;
	private String content;
	/**
	 * Left as the server's text, with no parsing or formatting here.
	 */
	private String pass_time;
	private String order_id;
	private String title;

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
