/*
 * Registers itself for GPS and network updates, keeps the newest last-known fix from either
 * provider, and then follows every update the service delivers. The constructor calls getLocation
 * once, and calling it again re-checks the providers. Each update replaces the fix and the
 * coordinates and refreshes speed_move, which comes from the fix itself or from distance over time
 * since the previous fix.
 */
package com.wellalin.bleapp.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Keeps the last location fix from GPS or the network, and the speed of the last move.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates come at most once a second (in ms), and only after a move of at least 1 m.
	 */
	private static final long MIN_TIME_UPDATES = 1000;
	private static final float MIN_DISTANCE_UPDATES = 1;

	private LocationManager locationManager;
	private Location location;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;
	// speed of the last move, in km/h
	private float speed_move;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/**
	 * Asks GPS and the network for updates and returns the newest known fix, or null when both
	 * are off or not permitted.
	 */
	public Location getLocation() {
		try {
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// This reports whether a provider is switched on, not whether a fix exists, so
			// location can still be null here.
			canGetLocation = gpsEnabled || networkEnabled;
			if (networkEnabled) {
				// Needs a thread with a Looper, because updates are delivered on the calling
				// thread's looper.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
				keepNewer(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			// GPS is read after the network, and keepNewer keeps the later of two equal times, so
			// on a tie the GPS fix wins.
			if (gpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
				keepNewer(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			// A denied permission leaves any fix already kept in place, so the returned fix may be
			// older than this call.
			canGetLocation = false;
		}
		return location;
	}

	private void keepNewer(Location fix) {
		if (fix != null && (location == null || fix.getTime() >= location.getTime())) {
			location = fix;
			latitude = fix.getLatitude();
			longitude = fix.getLongitude();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed_move() {
		return speed_move;
	}

	/**
	 * Offers to open the location settings when no provider is on.
	 */
	public void showSettingsAlert(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		if (newLocation == null) {
			return;
		}
		if (newLocation.hasSpeed()) {
			// Android reports m/s, and times 3.6 gives km/h, so 2 m/s reads as 7.2.
			speed_move = newLocation.getSpeed() * 3.6f;
		} else if (location != null && newLocation.getTime() > location.getTime()) {
			// Without a reported speed, 50 m over 10000 ms is 5 m/s, or 18 km/h; with no earlier
			// fix or no later time, the last speed stays.
			speed_move = location.distanceTo(newLocation) / ((newLocation.getTime() - location.getTime()) / 1000f) * 3.6f;
		}
		// Unlike keepNewer, every update replaces the fix, whatever its time.
		location = newLocation;
		latitude = newLocation.getLatitude();
		longitude = newLocation.getLongitude();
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
}
