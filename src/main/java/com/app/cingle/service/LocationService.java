/*
 * Provides one shared location source for the app, using Play Services fused location through
 * LocationServiceGoogle when it is available and the platform LocationManager otherwise.
 * getInstance stores the caller's activity in the static context and reruns initializeLocation,
 * which checks runtime permission, chooses the backend and, on the platform path, subscribes to
 * updates once GPS is found on. The permission result handler calls getInstance again, so a grant
 * made after the first call still starts location. Platform fixes land in onLocationChanged, which
 * caches them in the static mLastLocation and asks the current user to refresh its location.
 * getLocation and getLastLocation read from whichever backend was chosen.
 */
package com.app.cingle.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.app.cingle.activity.ServiceLocationActivity;
import com.app.cingle.util.TxListener;

public class LocationService implements LocationListener {

	/**
	 * Set only by init, from the GPS provider state; while it is false, initializeLocation keeps
	 * calling initLocationService. It is distinct from the isGPSEnabled() method, which also
	 * accepts the network provider.
	 */
	public boolean isGPSEnabled;

	public double latitude;
	public double longitude;

	/**
	 * Minimum distance between platform updates, in meters, passed to requestLocationUpdates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; 
	/**
	 * Minimum time between platform updates, in milliseconds: 450000 ms is 7.5 minutes.
	 */
	private static final long MIN_TIME_BW_UPDATES = 450000; 

	/**
	 * Static, and overwritten by the constructor and by each getInstance call, so permission
	 * checks and user refreshes use the most recent activity.
	 */
	public static Activity context;
	public static LocationManager locationManager;
	/**
	 * Cache for the platform backend, written by getLastLocation and onLocationChanged; it may be
	 * null.
	 */
	public static Location mLastLocation;
	public LocationServiceGoogle locationServiceGoogle;

	/**
	 * Holds the last provider that isGPSEnabled() checked, either GPS or network.
	 */
	public static String provider;

	private static LocationService instance;

	private static final int INITIAL_REQUEST = 1337;
	private static final int CAMERA_REQUEST = INITIAL_REQUEST + 1;
	private static final int CONTACTS_REQUEST = INITIAL_REQUEST + 2;

	/**
	 * Request code matched in onRequestPermissionsResult; callers must forward that result here.
	 */
	public static final int LOCATION_REQUEST = 1340;
	/**
	 * Request code for the ServiceLocationActivity that resetProvider launches.
	 */
	public static final int ACTIVATE_GPS = 9;

	private static final String[] LOCATION_PERMS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@TargetApi(Build.VERSION_CODES.M)
	private boolean canAccessLocation(Activity activity) {
		// Checks only the fine permission; startLocationUpdates uses this to choose GPS over the
		// network provider.
		return(hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean canAccessCamera(Activity activity) {
		return(hasPermission(activity,Manifest.permission.CAMERA));
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean canAccessContacts(Activity activity) {
		return(hasPermission(activity,Manifest.permission.READ_CONTACTS));
	}
	@TargetApi(Build.VERSION_CODES.M)
	public static void getPermision(Activity context){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asks for both permissions only when neither is granted, so holding coarse alone
			// skips the dialog. Below Android M nothing is asked, since permissions are granted at
			// install.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				context.requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);

			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasPermission(Activity activity,String perm) {
		// Below Android M permissions come with installation, so the check short-circuits to true.
		return(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				activity.checkSelfPermission(perm) ==
						PackageManager.PERMISSION_GRANTED);
	}
	public static void onRequestPermissionsResult(int requestCode,
												  String[] permissions, int[] grantResults, Activity a) {
		switch (requestCode) {
			case LOCATION_REQUEST:

				// Reruns initialization whatever the grant results are; if permission is still
				// missing, initializeLocation returns early. Other request codes are ignored.
				LocationService.getInstance(a);
				break;
		}
	}
		@TargetApi(Build.VERSION_CODES.M)
	private void initLocationService(Activity c){
		// Initialization goes ahead when either location permission is held, and always below
		// Android M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

			return  ;
		}
		try {
			// An exception from init is printed and dropped, which leaves isGPSEnabled false so
			// the next initializeLocation retries.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("MissingPermission")
	private void init() throws Exception {

		latitude=0;
		longitude=0;

		// With the Play Services backend only the cached fused fix is read; its updates start from
		// LocationServiceGoogle.onConnected.
		if (this.locationServiceGoogle != null) {

			getLastLocation();
			return;
		}

		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// With GPS off nothing subscribes and isGPSEnabled stays false, so a later
		// initializeLocation tries again.
		if (isGPSEnabled) {

			startLocationUpdates();
			getLastLocation();

		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	public Location getLastLocation() {
		// Without either permission this returns null, even when a cached fix exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

			return null;
		}

		if (this.locationServiceGoogle != null) {

			return this.locationServiceGoogle.mCurrentLocation;

		} else {

			if (locationManager != null) {
				Location bestLocation = null;

				// keep the most accurate last known location of the enabled providers
				for (String provider : locationManager.getProviders(true)) {
					Location l = locationManager.getLastKnownLocation(provider);

					if (l == null)
						continue;

					// Lower accuracy values are tighter: a 20 m fix replaces a 65 m one, not the
					// reverse.
					if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
						bestLocation = l;
					}
				}

				mLastLocation = bestLocation;
				// Falls back to the passive provider's fix when no enabled provider had one; this
				// may still be null.
				if(mLastLocation == null)
					try {
						mLastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					} catch (Exception e) {
						e.printStackTrace();
					}
				return mLastLocation;
			}
		}
		// Reached only when locationManager is null, returning whatever was cached before.
		return mLastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location!=null){
			Log.e("LOCATION from SERVICE",""+location.getLatitude()+location.getLongitude());
		}
		mLastLocation=location;
		try {
			// Each platform fix asks the current user object to refresh its location; any
			// exception, including one from a missing user, is logged and dropped.
			UserService.getCurrentUser(context).getLocationForFind(context);
		} catch (Exception e) {
			Log.e("ERROR",e.getMessage());
		}
	}

	/**
	 * Provider on and off events are ignored, so isGPSEnabled is not updated here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}



	/**
	 * Picks a backend once, since each is created only while its field is null. An exception from
	 * the Play Services path, including the constructor, falls through to the platform
	 * LocationManager. There initLocationService runs on each call until it has found GPS on.
	 */
	public void initializeLocation() {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {

				return ;
			}
			// When Play Services is missing, outdated or disabled, this check shows a dialog and
			// returns false, and control falls to the platform path below.
			if (LocationServiceGoogle.isGooglePlayServicesAvailable(context)){
				if(locationServiceGoogle == null){
					locationServiceGoogle = new LocationServiceGoogle(context);
					// Runs right after construction, before the client has connected, so it reads
					// a fused location that is normally still null.
					initLocationService(context);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(locationManager == null){
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// Once GPS has been found on, later calls skip init and so do not subscribe again.
		if(!isGPSEnabled){
			initLocationService(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean isGPSEnabled() {
		// The Play Services backend counts as enabled without checking any provider.
		if(locationServiceGoogle != null)
			return true;
		if(locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		provider = LocationManager.GPS_PROVIDER;
		// GPS is tried first, then network: with GPS off and network on, provider ends as the
		// network provider and the result is true.
		if(!locationManager.isProviderEnabled(provider) ){

			provider = LocationManager.NETWORK_PROVIDER;
			if(locationManager.isProviderEnabled(provider) ){
				return true;

			}
			return false;
		}
		return true;
	}

	public void resetProvider(Activity c, TxListener txListener) {
		// getInstance reruns initializeLocation before this check. When no provider is on, the
		// listener is not called here; the ACTIVATE_GPS result comes back to the activity's
		// onActivityResult.
		if(!LocationService.getInstance(c).isGPSEnabled()){
			Intent intent=new Intent(c, ServiceLocationActivity.class);
			c.startActivityForResult(intent,ACTIVATE_GPS);
		}else {
			txListener.onSuccess();
		}
	}

	public LocationService(Activity context) {
		this.context = context;
	}

	/**
	 * Every call stores the caller's activity, so later dialogs and checks use the latest one, and
	 * runs initializeLocation.
	 */
	public static synchronized LocationService getInstance(Activity context) {
		if (instance == null) {
			instance = new LocationService(context);
		}
		LocationService.context = context;
		// Runs on every call, not only on creation.
		instance.initializeLocation();
		return instance;
	}

	public Location getLocation() {

		// Returns the cached fix with no permission check and no fresh read, unlike
		// getLastLocation.
		if (this.locationServiceGoogle != null) {
			return this.locationServiceGoogle.mCurrentLocation;
		}
		else
			return  mLastLocation;

	}


	public void startLocationUpdates() {
		try {
			if (this.locationServiceGoogle != null) {
				this.locationServiceGoogle.startLocationUpdates();
			} else {

				// GPS needs the fine permission; with only coarse granted, updates come from the
				// network provider. A SecurityException is printed and the subscription is
				// skipped.
				locationManager.requestLocationUpdates(
						canAccessLocation(context) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

			}

		}
		catch (SecurityException e){
			e.printStackTrace();
		}

	}

	public void stopLocationUpdates() {

		if (this.locationServiceGoogle != null) {
			this.locationServiceGoogle.stopLocationUpdates();
		} else {
			// Needs locationManager to have been fetched by initializeLocation or isGPSEnabled().
			locationManager.removeUpdates(this);
		}

	}

}
