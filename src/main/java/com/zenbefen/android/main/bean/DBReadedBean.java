package com.zenbefen.android.main.bean;

/**
 * FinalDb row marking an item as read; the column names dataId and module_id are used in
 * where-clauses (ReadedUtil).
 */
public class DBReadedBean {

	private int id;
	/**
	 * The field names are the column names. Renaming dataId or module_id breaks the where-clauses
	 * that name them.
	 */
	private String dataId;
	private String module_id;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}
}
