/*
 * Parcelable content entry with an image, text, a link and module and column ids. writeToParcel
 * flattens it to eight strings in the order id, image url, title, outlink, brief, moduleId,
 * columnId and childImgPath. specialContentColumn is not written, so it does not survive a parcel
 * round trip.
 */
package com.zenbefen.android.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.main.common.ImageData;

public class SpecialContent implements  Parcelable{
	
	private ImageData img;
	private String title;
	private String brief;
	private String outlink;
	private String moduleId;
	private String id;
	private String columnId;
	private String specialContentColumn;
	private String childImgPath;
	
	public String getChildImgPath() {
		return childImgPath;
	}


	public void setChildImgPath(String childImgPath) {
		this.childImgPath = childImgPath;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}


	public String getBrief() {
		return brief;
	}
	public String getColumnId() {
		return columnId;
	}
	public String getId() {
		return id;
	}
	public String getModuleId() {
		return moduleId;
	}
	public String getOutlink() {
		return outlink;
	}
	public String getSpecialContentColumn() {
		return specialContentColumn;
	}
	public String getTitle() {
		return title;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	public void setOutlink(String outlink) {
		this.outlink = outlink;
	}
	public void setSpecialContentColumn(String specialContentColumn) {
		this.specialContentColumn = specialContentColumn;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// A reader must take the strings in exactly this order; moving one line shifts every later
		// value into the wrong field.
		dest.writeString(id);
		// Only the image url is kept, and a null img becomes "", so a reader gets an empty url
		// rather than a null image.
		dest.writeString(img == null ? "" : img.url);
		dest.writeString(title);
	
		dest.writeString(outlink);
		dest.writeString(brief);
		dest.writeString(moduleId);
		dest.writeString(columnId);
		dest.writeString(childImgPath);
		
	}
	public ImageData getImg() {
		return img;
	}
	public void setImg(ImageData img) {
		this.img = img;
	}

}
