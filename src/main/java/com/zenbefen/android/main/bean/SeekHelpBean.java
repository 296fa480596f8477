/*
 * Mutable holder of one seek-help post: text fields, the author's avatar, picture and video
 * images, and counters, each filled through its setter. Images are ImageData objects rather than
 * plain urls, so an image's size and caption travel with it. ImageData is Serializable too, so the
 * whole bean can be serialized, provided the List held in pic is itself Serializable.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;
import java.io.Serializable;
import java.util.List;

/**
 * A seek-help post read by JsonUtil.getSeekhelpBean. Flags (is_joint, is_video, is_img) are "0"/"1"
 * and counters are numeric Strings. Serializable because it travels in Intents.
 */
public class SeekHelpBean implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable across compatible field changes. Changing this
	 * value makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String member_name;
	private ImageData member_avatar;
	private String audio_url;
	private String video_url;
	/**
	 * The flags are Strings, so test them with equals. Using == on Strings compares identity, not
	 * text.
	 */
	private String is_video;
	private String is_img;
	private ImageData indexPic;
	/**
	 * The post's pictures, held by reference. This must be a Serializable List, such as ArrayList,
	 * for the bean to serialize.
	 */
	private List<ImageData> pic;
	private ImageData video_pic;
	/**
	 * Both counters are text. A null or empty value makes Integer.parseInt throw, so check before
	 * parsing.
	 */
	private String joint_num;
	private String is_joint;
	private String comment_num;
	private String pass_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public ImageData getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(ImageData member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getIs_video() {
		return is_video;
	}

	public void setIs_video(String is_video) {
		this.is_video = is_video;
	}

	public String getIs_img() {
		return is_img;
	}

	public void setIs_img(String is_img) {
		this.is_img = is_img;
	}

	public ImageData getIndexPic() {
		return indexPic;
	}

	public void setIndexPic(ImageData indexPic) {
		this.indexPic = indexPic;
	}

	/**
	 * Returns the stored list itself, so adding or removing through it changes this bean.
	 */
	public List<ImageData> getPic() {
		return pic;
	}

	/**
	 * Stores the caller's list without copying it.
	 */
	public void setPic(List<ImageData> pic) {
		this.pic = pic;
	}

	public ImageData getVideo_pic() {
		return video_pic;
	}

	public void setVideo_pic(ImageData video_pic) {
		this.video_pic = video_pic;
	}

	public String getJoint_num() {
		return joint_num;
	}

	public void setJoint_num(String joint_num) {
		this.joint_num = joint_num;
	}

	public String getIs_joint() {
		return is_joint;
	}

	public void setIs_joint(String is_joint) {
		this.is_joint = is_joint;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}
}
