/*
 * Feeds AddressListInfo names to a wheel picker through WheelAdapter; getItem falls back to an
 * empty string when the list is null or the index is out of range, while getInfos returns the raw
 * entry and throws on a bad index.
 */
package com.selnotec.activity.adapter;

import com.selnotec.bean.AddressListInfo;
import com.selnotec.wheelview.WheelAdapter;

import java.util.ArrayList;

public class CityLisWheelAdapter implements WheelAdapter {
	private ArrayList<AddressListInfo> infos;
	// Values
	private int minValue = -1;
	private int maxValue;

	public CityLisWheelAdapter(ArrayList<AddressListInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getItemsCount() {
		return infos == null ? 0 : infos.size() - 1;
	}

	@Override
	public String getItem(int index) {
		String item = "";
		try {
			item = infos.get(index).getName();
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public int getMaximumLength() {
		return -1;
	}

	public AddressListInfo getInfos(int position) {
		return infos.get(position);
	}
}
