/*
 * Wraps a GoogleApiClient that delivers fused location fixes. The constructor builds a
 * balanced-power request and starts an asynchronous connect, and onConnected then subscribes. Each
 * fix is stored in mCurrentLocation, which LocationService reads directly, before the current user
 * is asked to refresh its location.
 */
package com.app.cingle.service;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.util.Date;

public class LocationServiceGoogle implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "LocationActivity";

	/**
	 * Preferred update interval: 1000 * 60 * 10 ms is 10 minutes.
	 */
	private static final long INTERVAL = 1000 * 60 * 10;
	/**
	 * Updates requested by other apps may arrive as often as once a minute (60000 ms).
	 */
	private static final long FASTEST_INTERVAL = 1000 * 60 * 1; 

	/**
	 * Package-private so LocationService can read it; null until the first fix.
	 */
	Location mCurrentLocation;
	String mLastUpdateTime;

	LocationRequest mLocationRequest;
	GoogleApiClient mGoogleApiClient;

	Activity context;

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	public LocationServiceGoogle(Activity cxt) throws Exception {

		this.context = cxt;

		createLocationRequest();

		mGoogleApiClient = new GoogleApiClient.Builder(cxt)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// connect returns at once, and updates start only in onConnected, so a
		// startLocationUpdates call made before that requests nothing.
		mGoogleApiClient.connect();
	}

	static boolean isGooglePlayServicesAvailable(Activity activity) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			return true;
		}
		// let the user fix missing, outdated or disabled Play Services
		if (status == ConnectionResult.SERVICE_MISSING
				|| status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| status == ConnectionResult.SERVICE_DISABLED) {
			// Shows the Play Services resolution dialog with request code 1 for these three
			// statuses; any other failure returns false without a dialog.
			GooglePlayServicesUtil.getErrorDialog(status, activity, 1).show();
		}
		return false;
	}

	@Override
	public void onConnected(Bundle bundle) {

		Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());

		startLocationUpdates();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The failure is only logged; no retry is made here and no fixes follow.
		Log.d(TAG, "Connection failed: " + result.toString());
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {

		mCurrentLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

		try {
			// A null current user skips the refresh.
			if (UserService.getCurrentUser(context) != null)
				UserService.getCurrentUser(context).getLocationForFind(context);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
	}

	protected void startLocationUpdates() {

		try {
			// When the client is not connected no request is made. A SecurityException from
			// missing permission is swallowed, and the log line below runs either way.
			if (mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
		} catch (SecurityException e) {
		}

		Log.e(TAG, "Location update started ..............: ");
	}

	protected void stopLocationUpdates() {

		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);

		Log.d(TAG, "Location update stopped .......................");
	}
}
