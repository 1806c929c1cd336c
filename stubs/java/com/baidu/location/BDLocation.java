// Stand-in for the Baidu location SDK (not served): the members a location caller uses, filled from Android's LocationManager and Geocoder.
package com.baidu.location;

/** One location fix: coordinates, the address parts the Geocoder found, and a result type. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude;
	double longitude;
	float radius;
	long time;
	String province;
	String city;
	String district;
	String street;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Epoch milliseconds in decimal here, whereas the Baidu SDK gives a formatted date and time
	 * string.
	 */
	public String getTime() {
		return String.valueOf(time);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
