package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Helper class for obtaining location information from the device.
 * 
 * Needs the following permissions
 * 
 * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
 * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
 */
public class LocationHelper {

	/**
	 * Only the context of the first createInstance call is kept.
	 */
	private static LocationHelper instance = null;
	/**
	 * This is static, so the best fix belongs to the class. It stays null until some fix is
	 * accepted.
	 */
	private static Location cachedLocation = null;

	private Context context = null;
	
	private LocationListener gpsLocationListener = null;
	private LocationListener networkLocationListener = null;
	
	/**
	 * This is set once a live gps fix is accepted. Nothing here clears it, so every later network
	 * fix is dropped.
	 */
	private boolean gpsHasLock = false;
	
	private LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Creates the singleton if it does not exist yet.
	 * @return {@link LocationHelper} Singleton handle
	 */
	public static LocationHelper createInstance(Context context)
	{
		if(null == instance) {
			instance = new LocationHelper(context);
		}
		return instance;
	}
	
	/**
	 * Get the only instance of the LocationHelper singleton
	 * @return {@link LocationHelper} Singleton handle 
	 */
	public static LocationHelper getInstance(Context context) {

		if(null == instance) {
			instance = createInstance(context);
		}
		if(null == instance) {
			throw new IllegalStateException();
		}
		return instance;
	}
	
	/**
	 * This is a null-safe equality check. Two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
        try {
            if (provider1 == null) {
                return provider2 == null;
            }
            return provider1.equals(provider2);
        } catch (Exception e)
        {
        	Log.e("Belmetix SDK" , "Failed on isSameProvier: " + e.getMessage());
        }
        return false;
    }
	
	protected void cacheBetterLocation(Location location, String provider) {
		try {
			// once gps has a fix, network updates are ignored
			if("network".equals(provider) && gpsHasLock) return;
			if(isBetterLocation(location, LocationHelper.cachedLocation)) {
				Log.d("Belmetix SDK", "Provider: " + provider + " - Replacing " +
						"cachedLocation with new Location of latitude: " + 
						location.getLatitude() + " and longitude: " + 
						location.getLongitude());
				LocationHelper.cachedLocation = location;
				// startLocationListener keeps a last-known fix from setting the lock.
				if(provider.equals("gps")) {
					gpsHasLock = true;
				}
			}
		}
		catch (Exception e) {
			Log.e("Belmetix SDK",
					"Failed to cache better location: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the best Location cached so far
	 *
	 * @return null if no location has been cached
	 */
	public Location getCachedLocation() {
		return cachedLocation;
	}
	
	/**
	 * Getter for the GPS LocationListener
	 * @return the gpsLocationListener
	 */
	public LocationListener getGpsLocationListener() {
		return gpsLocationListener;
	}

	/**
	 * Getter for the Network LocationListener
	 * @return the networkLocationListener
	 */
	public LocationListener getNetworkLocationListener() {
		return networkLocationListener;
	}

	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }
	    
	    try {
		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    // Times are in milliseconds, so 30000 is 30 s. A fix 45 s newer replaces the cached
		    // one whatever its accuracy. A fix 45 s older is always rejected.
		    boolean isSignificantlyNewer = timeDelta > 30000;
		    boolean isSignificantlyOlder = timeDelta < -30000;
		    boolean isNewer = timeDelta > 0;
		
		    // If it's been more than thirty seconds since the current location, use the new location
		    if (isSignificantlyNewer) {
		        return true;
		    // If the new location is more than thirty seconds older, it is worse
		    } else if (isSignificantlyOlder) {
		        return false;
		    }
		
		    // Check whether the new location fix is more or less accurate
		    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		    boolean isLessAccurate = accuracyDelta > 0;
		    boolean isMoreAccurate = accuracyDelta < 0;
		    // Example: a fix 10 s newer with 150 m against 50 m gives a delta of 100. It is
		    // accepted only if it comes from the same provider. A delta of 250 is rejected.
		    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		    // Check if the old and new location are from the same provider
		    boolean isFromSameProvider = isSameProvider(location.getProvider(),
		            currentBestLocation.getProvider());
		
		    // Determine location quality using a combination of timeliness and accuracy
		    if (isMoreAccurate) {
		        // Better accuracy wins even when the fix is up to 30 s older.
		        return true;
		    } else if (isNewer && !isLessAccurate) {
		        return true;
		    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        return true;
		    }
		    
	    }	catch (Exception e) {
	    	Log.e("Belmetix SDK",
	    			"Failed on isBetterLocation: " + e.getMessage());
	    }
	    // This is also returned when the comparison throws, so a failed comparison keeps the
	    // cached fix.
	    return false;
	}

	/**
	 * Setter for the GPS LocationListener
	 * @param myGpsLocListener the gpsLocationListener to set
	 */
	public void setGpsLocationListener(LocationListener myGpsLocListener) {
		this.gpsLocationListener = myGpsLocListener;
	}

	/**
	 * Setter for the Network LocationListener
	 * @param myNetworkLocListener the networkLocationListener to set
	 */
	public void setNetworkLocationListener(LocationListener myNetworkLocListener) {
		this.networkLocationListener = myNetworkLocListener;
	}
	
	/**
	 * Starts {@link LocationListener}s that will deposit their current Location into the
	 * cachedLocation object whenever they have a better location
	 */
	public void startLocationListener() {
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// With enabledOnly set to true, only currently enabled providers meeting fine accuracy
			// are considered.
			String bestProvider = lm.getBestProvider(criteria, true);
			// With no such provider enabled, bestProvider is null and the network fix is used.
			Location lastKnownLocationTemp = bestProvider == null ? null : lm.getLastKnownLocation(bestProvider);
			
			Location lastKnownLocation;
			// If that provider has no last fix, the network provider's last fix is used. The
			// provider name passed to cacheBetterLocation changes with it.
			if(null == lastKnownLocationTemp) {
				bestProvider = LocationManager.NETWORK_PROVIDER;
				lastKnownLocation = lm.getLastKnownLocation(bestProvider);
			}
			else {
				lastKnownLocation = lastKnownLocationTemp;
			}
			
			if(null != lastKnownLocation) {
				Log.d("Belmetix SDK", "We have the last known Location of " +
						"latitude: " + lastKnownLocation.getLatitude() + " " +
						"and longitude: " + lastKnownLocation.getLongitude());
				// A last-known fix may be hours old, so it leaves the gps lock as it was.
				boolean gpsHadLock = gpsHasLock;
				cacheBetterLocation(lastKnownLocation, bestProvider);
				gpsHasLock = gpsHadLock;
			}

			// A new listener pair is built on each call, and only the latest pair is held for
			// stopUpdates.
			gpsLocationListener = new LocationListener() {
				@Override public void onProviderDisabled(String provider) { }
				@Override public void onProviderEnabled(String provider) { }
				@Override public void onLocationChanged(Location location) {
					cacheBetterLocation(location, "gps");
				}
				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};
			
			networkLocationListener = new LocationListener() {
				
				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
				
				@Override
				public void onProviderEnabled(String provider) {}
				
				@Override
				public void onProviderDisabled(String provider) {}
				
				@Override
				public void onLocationChanged(Location location) {
					cacheBetterLocation(location, "network");
				}
			};
			
			// Request updates with no minimum time or distance
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, 
					gpsLocationListener);
			
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, 
					networkLocationListener);
			
		} catch (Exception e) {
			// Any failure, such as missing location permissions, is only logged. No further step
			// runs after the one that failed.
			Log.e("Belmetix SDK", "Failed to start LocationListeners: " + e.getMessage());
		}
	}
	
	/**
	 * Stops the listeners from getting any further updates, for when the location
	 * is no longer needed.
	 */
	public void stopUpdates() {
		try {
			// Removal needs both listeners set. startLocationListener assigns them together,
			// before either request is made.
			if(null != gpsLocationListener && null != networkLocationListener) {
				LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				lm.removeUpdates(gpsLocationListener);
				lm.removeUpdates(networkLocationListener);
			}
		} catch (Exception e) {
			Log.e("Belmetix SDK", "Failure to stop updates for LocationHelper: " 
	                + e.getMessage());
		}
		
	}

}
