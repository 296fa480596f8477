package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * A weather life index (e.g. dressing, UV): name and hint text. Serializable because
 * WeatherBean writes its list of these to a Parcel.
 */
public class WeatherIndexBean implements Serializable {

	/**
	 * This is kept fixed because the Parcel carries these through Java serialization, which checks
	 * it on reading.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String hint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
