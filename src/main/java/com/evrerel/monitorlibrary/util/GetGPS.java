/*
 * Keeps the last fix delivered to its listener and formats it on demand. registerGpsListener has
 * to run before any fix can arrive. removeGpsListener stops the updates but keeps the last fix, so
 * readings taken after removal still show it.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Locale;

/**
 * Follows the GPS fixes while registered and gives the latest one as report text ("--" without
 * one; no comma inside, as the text goes into CSV lines).
 */
public class GetGPS {

	private LocationManager locationManager;
	private Location lastLocation;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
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

	public GetGPS(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerGpsListener() {
		try {
			// Asks for at most about one update a second, with no minimum distance; a failure such
			// as a refused location permission is printed and swallowed, and the readings stay
			// "--".
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
					listener, Looper.getMainLooper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeGpsListener() {
		locationManager.removeUpdates(listener);
	}

	/** "longitude latitude" of the latest fix. */
	public String getGpsCoordinate() {
		Location location = lastLocation;
		if (location == null) {
			return "--";
		}
		// Locale.US keeps a dot as the decimal mark: longitude 116.4 and latitude 39.9 give
		// "116.400000 39.900000".
		return String.format(Locale.US, "%.6f %.6f", location.getLongitude(),
				location.getLatitude());
	}

	/** The latest fix's speed in m/s. */
	public String getGPSSpeedInfo() {
		Location location = lastLocation;
		if (location == null || !location.hasSpeed()) {
			return "--";
		}
		// A speed of 3.456 m/s gives "3.46m/s".
		return String.format(Locale.US, "%.2fm/s", location.getSpeed());
	}
}
