/*
 * Picks the last known fix with the greatest time among the enabled providers and passes it to the
 * callback at once, returning true. Otherwise one listener is registered on each enabled provider,
 * with callbacks on the main looper, and the first fix to arrive removes that listener everywhere
 * before reaching the callback.
 */
package com.obriren.android.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands the newest last known fix of the enabled providers to the callback at once or, when no
 * fix is known, the first fix that arrives.
 */
public class ObrirenLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public boolean getLocation(Context context, final LocationResult result) {
		final android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location newest = null;
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// Strictly greater keeps the earlier provider's fix when two times are equal.
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			if (newest != null) {
				result.gotLocation(newest);
				return true;
			}
			LocationListener listener = new LocationListener() {
				public void onLocationChanged(Location location) {
					// Removing first keeps fixes that arrive later from other providers from
					// reaching the callback again.
					lm.removeUpdates(this);
					result.gotLocation(location);
				}
				public void onStatusChanged(String provider, int status, Bundle extras) { }
				public void onProviderEnabled(String provider) { }
				public void onProviderDisabled(String provider) { }
			};
			for (String provider : lm.getProviders(true)) {
				lm.requestLocationUpdates(provider, 0, 0, listener, context.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.w(ObrirenUtil.TAG, "No permission to read the location");
		}
		// False covers both a pending request and a SecurityException.
		return false;
	}
}
