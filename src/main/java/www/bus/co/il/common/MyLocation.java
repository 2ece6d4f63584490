package www.bus.co.il.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands the device position to a LocationResult: the newest last known fix at once, then every
 * fix from the enabled GPS and network providers. With neither provider enabled it reports null
 * once. The updates are never removed, so they run for the lifetime of the process.
 */
public class MyLocation {
	private LocationResult locationResult;

	/**
	 * Requests updates on the calling thread's looper, so call it from the main thread.
	 */
	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = null;
		boolean bAnyEnabled = false;
		for(String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if(!lm.isProviderEnabled(provider))
				continue;
			bAnyEnabled = true;
			Location location = lm.getLastKnownLocation(provider);
			if(location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
				lastLocation = location;
			lm.requestLocationUpdates(provider, 0, 0, locationListener);
		}
		if(!bAnyEnabled || lastLocation != null)
			locationResult.gotLocation(lastLocation);
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationResult.gotLocation(location);
		}
		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
