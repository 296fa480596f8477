package com.zenbefen.android.main.bean;

/**
 * A login platform the server offers: mark is the platform key (qq, sina, txweibo, shouji), name
 * its label.
 */
public class PlatInfoBean {

	private String mark;
	private String name;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	/**
	 * This is only a display label. Choose the platform by mark.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
