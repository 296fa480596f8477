/*
 * Parcelable news item holding text, links, publish metadata, a main image, child images, and read
 * and slide flags. getImg falls back to the first child image when no main image is set.
 * writeToParcel writes only six strings (id, title, brief, module_id, the img url and outlink),
 * followed by child_datas. Publish time, source, user, content url, css id, comment flag and both
 * flags are not written, so they are lost in a parcel round trip.
 */
package com.zenbefen.android.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.main.common.ImageData;

import java.util.List;

public class NewsBean implements Parcelable{

	private String id;
	private String title;
	private String brief;
	private ImageData img;
	private String publish_time;
	private String outlink;
	private String source;
	private String publish_user;
	private String content_url;
	private String iscomment;
	private String cssid;
	private List<ImageData> child_datas;
	private String module_id;
	private String content_fromid;
	private boolean isRead;
	/**
	 * 是否是幻灯展示样式中的数据
	 */
	private boolean isSlide;
	public NewsBean (){
	}


	public boolean isSlide() {
		return isSlide;
	}

	public void setSlide(boolean slide) {
		isSlide = slide;
	}

	public boolean isRead() {
		return isRead;
	}


	public void setRead(boolean read) {
		isRead = read;
	}

	public String getContent_fromid() {
		return content_fromid;
	}

	public void setContent_fromid(String content_fromid) {
		this.content_fromid = content_fromid;
	}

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



	public String getBrief() {
		return brief;
	}



	public void setBrief(String brief) {
		this.brief = brief;
	}



	public String getModule_id() {
		return module_id;
	}



	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}



	public ImageData getImg() {
		// Falls back only when img is null and the list is non-empty; e.g. img null with two child
		// images returns the first, while a null or empty list returns null.
		return (img == null && child_datas != null && child_datas.size() > 0)?child_datas.get(0):img;
	}

	/**
	 * Returns the stored list itself, so changes by the caller affect this bean and the getImg
	 * fallback.
	 */
	public List<ImageData> getImages() {
		return child_datas;
	}

	public void setImg(ImageData img) {
		this.img = img;
	}



	public void setChild_datas(List<ImageData> child_datas) {
		this.child_datas = child_datas;
	}


	public String getOutlink() {
		return outlink;
	}

	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(brief);
		dest.writeString(module_id);
		// Uses the img field, not getImg, so the child-image fallback is never written. A missing
		// image becomes "", so a reader cannot tell it from an empty url.
		dest.writeString(img == null ? "" : img.url);
		dest.writeString(outlink);
		dest.writeList(child_datas);
		
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getSource() {
		return source;
	}

	public String getCssid() {
		return cssid;
	}

	public void setCssid(String cssid) {
		this.cssid = cssid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPublish_user() {
		return publish_user;
	}

	public void setPublish_user(String publish_user) {
		this.publish_user = publish_user;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getIscomment() {
		return iscomment;
	}

	public void setIscomment(String iscomment) {
		this.iscomment = iscomment;
	}
}
