/*
 * Supplies the values that list rows, the slider and the detail screen read from a data item:
 * cssid picks the row style, isSlide marks slider items, and id, title, module id and outlink open
 * the detail. In this class every getter ignores its Object argument and returns the same field
 * for every item. No method here assigns any field except moduleData.
 */
package com.zenbefen.android.main.viewstyle;

import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.ImageData;

import java.util.List;

public class ViewDataMapping {

	private String publish_user;// 用户
	private String source; // 来源
	private String title; // 标题
	private String brief; // 描述
	private String id; // 内容id
	private String type; // 内容类型
	private String modualid; // 模块id
	private String outlink; // 外部链接
	private String play; // 播放数
	private String publishTimeAndSource; // 发表时间和来源

	private String cssid; // 对应的cssid
	private String groupName;
	private boolean read;
	private boolean isSlide; // 是否是幻灯
	private String iscomment; // 是否可以评论
	/**
	 * The slider's click handler reads the current module id from here, so it must be set before
	 * slides are tapped.
	 */
	private ModuleData moduleData; // 模块信息
	private List<ImageData> childs; // 子图片
	private ImageData img; // 主图

	private String content_url;


	public ModuleData getModuleData() {
		return moduleData;
	}

	public void setModuleData(ModuleData moduleData) {
		this.moduleData = moduleData;
	}

	public String getPublish_user(Object o) {
		return publish_user;
	}

	public String getSource(Object o) {
		return source;
	}

	public String getType(Object o) {
		return type;
	}

	public String getTitle(Object o) {
		return title;
	}

	public String getPlay(Object o) {
		return play;
	}

	public String getBrief(Object o) {
		return brief;
	}

	public String getModuleid(Object o) {
		return modualid;
	}

	public String getOutlink(Object o) {
		return outlink;
	}

	public String getId(Object o) {
		return id;
	}

	public boolean getRead(Object o) {
		return read;

	}

	public String getGroupName(Object o) {
		return groupName;

	}

	/**
	 * MultipleDataList moves the leading items for which this is true into the slider; a value of
	 * true here sends the whole first loaded page there.
	 */
	public boolean isSlide(Object o) {
		return isSlide;
	}

	public ImageData getImg(Object o) {
		return img;
	}

	public List<ImageData> getChilds(Object o) {
		return childs;
	}

	public void setGroupName(Object o, String groupName) {
	}

	public String getPublishTimeAndSource(Object o) {
		return publishTimeAndSource;
	}

	public void setPublishTimeAndSource(Object o, String ps) {
	}


	/**
	 * Picks the row style in MultipleDataList; a value missing from the theme's cssids is drawn
	 * with style "1".
	 */
	public String getCssid(Object o) {
		return cssid;
	}

	public void setCssid(Object o, String cssid) {
	}

	public String getContent_url(Object o) {
		return content_url;

	}

	public String getIscomment(Object o) {
		return iscomment;
	}

}
