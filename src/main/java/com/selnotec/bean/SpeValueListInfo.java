/*
 * One value of a product spec, an id and a display name. SpeciListInfo holds a list of these.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：规格值
 */

public class SpeValueListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id, name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
