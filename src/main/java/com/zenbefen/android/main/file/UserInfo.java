/*
 * Plain holder for the signed-in member's token, identity, contact details and avatar, with no
 * checks in any setter, so each field stays null until its setter runs.
 */
package com.zenbefen.android.main.file;

/**
 * The logged-in user, rebuilt from the stored user JSON by UserContext.getUser().
 * type is the login kind: "sina", "txweibo", "qq", "m2o" or "shouji".
 */
public class UserInfo {

	/**
	 * Token of the current session; nothing in this class checks its value or expiry.
	 */
	private String access_token;
	private String member_id;
	private String member_name;
	private String mobile;
	/**
	 * Any string is stored as given, including one outside the login kinds listed above.
	 */
	private String type;
	private String email;
	private String nick_name;
	/**
	 * Its url comes from PicBean.getUrl(), which joins the parts and treats a missing one as
	 * empty.
	 */
	private PicBean avatar;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public PicBean getAvatar() {
		return avatar;
	}

	public void setAvatar(PicBean avatar) {
		this.avatar = avatar;
	}
}
