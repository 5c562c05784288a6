// Stand-in for the Baidu location SDK's BDLocation (not served): one position fix, taken from Android's own
// location service; no address lookup, so the address fields are null.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * This stub always gives null, even when an address is asked for, unlike the Baidu SDK.
	 */
	public String getAddrStr() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}
}
