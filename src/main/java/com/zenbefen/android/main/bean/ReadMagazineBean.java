package com.zenbefen.android.main.bean;

/**
 * FinalDb cache table that only the "clear cache" task uses (it deletes all rows); it keeps
 * just the primary key.
 */
public class ReadMagazineBean {

	/**
	 * FinalDb needs this primary-key field to map the table at all.
	 */
	private int id;
}
