package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

/**
 * A user who liked (joined) a seek-help post; only the avatar is shown.
 */
public class SeekhelpJoinBean {

	/**
	 * ImageData width and height are 0 when the server gives no size.
	 */
	private ImageData avatar;

	public ImageData getAvatar() {
		return avatar;
	}

	public void setAvatar(ImageData avatar) {
		this.avatar = avatar;
	}
}
