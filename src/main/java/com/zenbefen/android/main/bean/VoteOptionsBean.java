package com.zenbefen.android.main.bean;

/**
 * One option of a poll inside an article (VoteBean2.options); single_total is its vote count.
 */
public class VoteOptionsBean {

	private String option_id;
	private String title;
	/**
	 * The count is numeric text. A share needs the sum over all options, each parsed first.
	 */
	private String single_total;

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSingle_total() {
		return single_total;
	}

	public void setSingle_total(String single_total) {
		this.single_total = single_total;
	}
}
