// Stand-in for the Baidu location SDK (not served): the members a location caller uses, handed on to Android's LocationManager and Geocoder.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks Android for a fix (GPS and/or network as the option says), looks the address up with the
 * Geocoder when the option wants it, and hands the BDLocation to the listeners on the main thread.
 * With a scan span below 1000 ms it delivers one fix per start or requestLocation; without
 * location permission or provider it delivers a TypeCriteriaException result.
 */
public class LocationClient {
	private static final long RECENT_MS = 10 * 60 * 1000;

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public LocationClient(Context context, LocationClientOption option) {
		this(context);
		setLocOption(option);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		abstractListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		abstractListeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			requestLocation();
		}
	}

	public void stop() {
		started = false;
		pending = false;
		if (locationManager != null) {
			locationManager.removeUpdates(androidListener);
		}
	}

	public int requestLocation() {
		if (!started || pending) {
			return 1;
		}
		List<String> providers = providers();
		if (providers.isEmpty()) {
			BDLocation location = new BDLocation();
			location.locType = BDLocation.TypeCriteriaException;
			deliver(location);
			return 0;
		}
		pending = true;
		Location last = null;
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null && option.scanSpan < 1000 && System.currentTimeMillis() - last.getTime() < RECENT_MS) {
			onFix(last);
			return 0;
		}
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
					androidListener, Looper.getMainLooper());
		}
		return 0;
	}

	/** The enabled providers the option allows, or none without location permission. */
	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (locationManager == null
				|| (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(),
						Process.myUid()) != PackageManager.PERMISSION_GRANTED
				&& context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(),
						Process.myUid()) != PackageManager.PERMISSION_GRANTED)) {
			return providers;
		}
		if ((option.openGps || option.locationMode == LocationClientOption.LocationMode.Device_Sensors)
				&& option.locationMode != LocationClientOption.LocationMode.Battery_Saving
				&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	private void onFix(Location fix) {
		if (option.scanSpan < 1000) {
			locationManager.removeUpdates(androidListener);
		}
		final BDLocation location = new BDLocation();
		location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		location.time = fix.getTime();
		// Without a Geocoder, or when it finds nothing, the address fields stay null even though
		// the option asks for them; the Baidu SDK fills them from its own location service
		// instead.
		if (!option.isNeedAddress || !Geocoder.isPresent()) {
			deliver(location);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(context, Locale.getDefault())
							.getFromLocation(location.latitude, location.longitude, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						location.province = address.getAdminArea();
						location.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
						location.district = address.getSubLocality();
						location.street = address.getThoroughfare();
						location.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
					}
				} catch (Exception e) {
					// no address: the fix goes out with coordinates only
				}
				deliver(location);
			}
		}).start();
	}

	private void deliver(final BDLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (option.scanSpan < 1000) {
					pending = false;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
				for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(abstractListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
