/*
 * Holds a name plus a list of child entries of the same type, so entries can nest into a tree; the
 * no-arg and name-only constructors start with an empty child list.
 */
package com.selnotec.bean;

import java.util.ArrayList;

public class AddressListInfo {
	private String name;
	private ArrayList<AddressListInfo> infos=new ArrayList<AddressListInfo>();

	public AddressListInfo() {
	}
	
	public AddressListInfo(String name){
		this.name=name;	
	}
	
	public AddressListInfo(String name, ArrayList<AddressListInfo> infos) {
		this.name = name;
		this.infos = infos;
		// The stored list is the caller's own list, so this appended single-space entry also shows
		// up for the caller.
		infos.add(new AddressListInfo(" ")); 
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<AddressListInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<AddressListInfo> infos) {
		this.infos = infos;
	}
	
}
