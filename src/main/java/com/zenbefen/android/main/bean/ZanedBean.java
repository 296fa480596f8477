/*
 * Holds an item id and its iszaned flag, both as strings, with plain accessors.
 */
package com.zenbefen.android.main.bean;

public class ZanedBean {
	private String id;
	private String iszaned;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIszaned() {
		return iszaned;
	}
	public void setIszaned(String iszaned) {
		this.iszaned = iszaned;
	}

	
}
