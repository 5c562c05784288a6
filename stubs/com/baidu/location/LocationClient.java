// Stand-in for the Baidu location SDK's LocationClient (not served): reports the last known position of
// Android's own location service to the registered listeners; with no permission or no known position it
// reports nothing (no fix).
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Returns 1 when not started, as the Baidu SDK does, but returns 0 even with no listener
	 * registered, where the SDK returns 2.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final Location last = lastKnown();
		// With no fix, no listener is called and 0 is still returned, while the Baidu SDK calls
		// the listener with an error location type.
		if (last == null) {
			return 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
				for (BDLocationListener l : new ArrayList<>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private Location lastKnown() {
		boolean fine = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean coarse = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || (!fine && !coarse)) {
			return null;
		}
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.GPS_PROVIDER.equals(provider) && (!option.openGps || !fine)) {
					continue;
				}
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
