/*
 * Holds a gallery's title, link, comment switch and image list as they were set. The list is
 * stored and returned by reference, so every holder shares one list.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;
import java.util.List;

/**
 * Photo-gallery (tuji) detail read by JsonUtil.getPhotosBean; each image carries its caption in
 * ImageData.content.
 */
public class PhotosBean {

	private String title;
	private String content_url;
	private String iscomment;
	private List<ImageData> imgs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	/**
	 * Null until setImgs runs, so check it before iterating.
	 */
	public List<ImageData> getImgs() {
		return imgs;
	}

	public void setImgs(List<ImageData> imgs) {
		this.imgs = imgs;
	}
}
