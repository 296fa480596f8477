package com.zenbefen.android.main.bean;

/**
 * A column of a module: id is sent as c_id, name is the tab title.
 */
public class TagBean {

	/**
	 * This is kept as text and sent as given. It is never parsed.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
