/*
 * Keeps one process-wide instance that asks ObrirenLocation for a position when it is built and
 * stores each non-null result; getLastLocation returns null until that callback has fired.
 */
package com.obriren.android.sdk.util;

import android.content.Context;
import android.location.Location;

public class LocationManager {
	
	private static LocationManager singletonObject;
	private Location lastLocation;
	
	/**
	 * Synchronized so two threads cannot both construct; only the first caller's context is used.
	 */
	public synchronized static LocationManager getInstance(Context context) {
		if (singletonObject == null) {
			singletonObject = new LocationManager(context);
		}
		return singletonObject;
	}
	
	private LocationManager(Context context){
		ObrirenLocation myLocation = new ObrirenLocation();
	    myLocation.getLocation(context, new ObrirenLocation.LocationResult() {

			@Override
			public void gotLocation(final Location loc) {
				if(loc != null){
					loc.getLatitude();
					loc.getLongitude();
					lastLocation = loc;
				}
			}

	    });
	}
	public Location getLastLocation(){
		return lastLocation;
	}
}
