/*
 * Serializable product spec: a name and its list of values. The values list has a setter, so it
 * can be attached after the name is filled.
 */
package com.selnotec.bean;

import java.io.Serializable;
import java.util.List;

/**
 * description：商品规格
 */

public class SpeciListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name;
	private List<SpeValueListInfo> valueListInfos;

	public String getName() {
		return name;
	}

	public List<SpeValueListInfo> getValueListInfos() {
		return valueListInfos;
	}

	public void setValueListInfos(List<SpeValueListInfo> valueListInfos) {
		this.valueListInfos = valueListInfos;
	}
}
