package com.zenbefen.android.main.bean;

import java.io.Serializable;

/**
 * Held by ModuleData (a Serializable) in its moduleBean field; it carries no data of its own.
 */
public class ModuleBean implements Serializable {

	/**
	 * This is kept fixed so a serialized ModuleData still reads back after fields are added here.
	 */
	private static final long serialVersionUID = 1L;
}
