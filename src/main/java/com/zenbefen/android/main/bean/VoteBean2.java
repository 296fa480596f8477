/*
 * Plain holder for one vote: its id, time, title, description, status, option rules, total count,
 * picture and option list. It has no logic of its own; counts and limits are stored as text
 * exactly as supplied.
 */
package com.zenbefen.android.main.bean;

import com.zenbefen.android.main.common.ImageData;

import java.util.ArrayList;

public class VoteBean2 {
	private String id;
	private String create_time; //发布时间
	private String title;  //投票标题
	private String describes;  //描述
	private String status_flag;
	private String option_type;  //能否进行多选投票
	/**
	 * Kept as text like vote_total; parse it before comparing it with the number of chosen
	 * options, because as strings "10" sorts before "9".
	 */
	private String max_option;   //最大允许投票数目
	private String vote_total;  	//总票数
	private ImageData pic;  //投票图片image
	/**
	 * getOptions returns this list itself, so a caller that changes it changes the bean; it is
	 * null until setOptions is called.
	 */
	private ArrayList<VoteOptionsBean> options;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescribes() {
		return describes;
	}
	public void setDescribes(String describes) {
		this.describes = describes;
	}
	public String getStatus_flag() {
		return status_flag;
	}
	public void setStatus_flag(String status_flag) {
		this.status_flag = status_flag;
	}
	public String getOption_type() {
		return option_type;
	}
	public void setOption_type(String option_type) {
		this.option_type = option_type;
	}
	public String getMax_option() {
		return max_option;
	}
	public void setMax_option(String max_option) {
		this.max_option = max_option;
	}
	public String getVote_total() {
		return vote_total;
	}
	public void setVote_total(String vote_total) {
		this.vote_total = vote_total;
	}
	public ImageData getPic() {
		return pic;
	}
	public void setPic(ImageData pic) {
		this.pic = pic;
	}
	public ArrayList<VoteOptionsBean> getOptions() {
		return options;
	}
	public void setOptions(ArrayList<VoteOptionsBean> options) {
		this.options = options;
	}
}
