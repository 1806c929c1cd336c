/*
 * Wraps LocationClient for a single fix in high-accuracy mode, with GPS on and an address
 * requested. Locating starts in the constructor, so creating the object is what sends the request.
 */
package com.selnotec.bean;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location fix with its address: starts locating when built and hands the result to the
 * listener once, then stops.
 */
public class MyLocationClient {

	public interface MyLocationListener {
		void location(BDLocation location);
	}

	private final LocationClient client;

	public MyLocationClient(Context context, final MyLocationListener listener) {
		client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping first makes this a one-shot request: the client is no longer running
				// when the listener gets the fix.
				client.stop();
				listener.location(location);
			}
		});
		client.start();
	}

	/**
	 * Cancels the request before a fix arrives. After a fix the client has already been stopped by
	 * the callback.
	 */
	public void stopLocation() {
		client.stop();
	}
}
