/*
 * Receives Baidu location fixes, stores the address, city and coordinates in App's static fields,
 * then signals the given handler with a fixed message code.
 */
package com.calmevio.putianapp.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calmevio.putianapp.App;

public class LocationReceiver implements BDLocationListener {
	private Context context;
	private ContextHandler handler;

	public LocationReceiver(Context context, ContextHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix changes nothing and sends no message.
		if (location != null) {
			String addrStr = location.getAddrStr();
			String sCity = location.getCity();
			String sDistrict = location.getDistrict();
			String sStreet = location.getStreet();
			String sStreetNumber = location.getStreetNumber();
			// An empty address or city keeps the previous value, while latitude and longitude are
			// always overwritten.
			if (!TextUtils.isEmpty(addrStr))
				App.locationAddress = addrStr;
			if (!TextUtils.isEmpty(sCity)) 
				App.locationCity = sCity;
			App.latitude = location.getLatitude();
			App.longitude = location.getLongitude();
			// 通知定位结果已更新
			handler.sendEmptyMessage(196609);
		}
	}

}
