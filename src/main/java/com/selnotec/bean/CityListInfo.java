/*
 * City or district entry built from an id and a name. Only the name can be read back, and it is
 * not Serializable.
 */
package com.selnotec.bean;

/**
 * description：城市/区县
 */

public class CityListInfo {

	private String id, name;

	public CityListInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
