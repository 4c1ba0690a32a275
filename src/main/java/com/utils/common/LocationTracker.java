package com.utils.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selvolor.db.DatabaseHelper;
import com.selvolor.db.Item;

import java.util.ArrayList;
import java.util.Date;

/**
 * Collects item ids and, on every listener callback, writes the best location so far to each. It
 * stops listening once no new item has been added for three minutes.
 */
public class LocationTracker implements LocationListener {
  private LocationManager locationManager;
  private Location lastLocation;
  private Date lastUpdate;
  private String label;
  private ArrayList pendingItems;
  private Context context;

  public LocationTracker() {
    pendingItems = new ArrayList();
    lastUpdate = new Date();
  }
  
  public LocationTracker(String name) {
    this();
    label = name;
  }
  
  public void setContext(Context c) {
    context = c;
  }
  
  /*
   * Updates the database with this location, and stops the tracker if it has
   * been a while since the last update
   */
  
  private void flush() {
    // Without a context the database write is skipped, but the timeout check below still runs.
    if ( context != null ) {
      DatabaseHelper dbh = new DatabaseHelper(context);
      Item item = (Item)dbh.createRecord("Item");
      for ( String id: (ArrayList<String>)pendingItems ) {
        // Ids with no matching record are skipped.
        if ( item.findById(id) != null ) {
          item.setLocation(lastLocation);
          item.save();
        }
      }
    }
    
    Date currentTime = new Date();
    // 3 * 60 * 1000 ms is three minutes since the last addItem. locationManager is set only by
    // startUpdates, so callbacks must follow it.
    if ( lastUpdate.getTime() + 3 * 60 * 1000 < currentTime.getTime() ) {
      pendingItems = new ArrayList();
      locationManager.removeUpdates(this);
    }
  }
  
  /*
   * Kick off location tracking
   */
  
  public void startUpdates(LocationManager locManager) {
    // The first manager passed in is kept, and later calls reuse it.
    if ( locationManager == null ) {
      locationManager = locManager;
    }
    
    // Clears any earlier registration of this listener before requesting again.
    locationManager.removeUpdates(this);
    
    Location networkLocation = null, gpsLocation = null;
    if ( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
      networkLocation = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
      // A minimum time of 0 ms and distance of 0 m ask for every update the provider produces.
      locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, this );
    }
    
    if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
      gpsLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
      locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this );
    }
    
    // Seed with the last known fixes; either may be null.
    lastLocation = networkLocation;
    if ( isBetterLocation(gpsLocation, lastLocation) ) {
      lastLocation = gpsLocation;
    }
  }
  
  /*
   * Flag an item as needing to be updated with location info
   */
  
  public void addItem(String id) {
    if ( ! pendingItems.contains(id) ) {
      pendingItems.add(id);
      lastUpdate = new Date();
    }
  }
  
  /*
   * Determines whether one Location reading is better than the current Location fix
   * @param location  The new Location that you want to evaluate
   * @param lastLocation  The current Location fix, to which you want to compare the new one
   */
  protected boolean isBetterLocation(Location location, Location lastLocation) {
    // This is checked before location, so with both null the result is true and lastLocation stays
    // null.
    if ( lastLocation == null ) {
      // A new location is always better than no location
      return true;
    } else if ( location == null ) {
      // No location can't be better than lastLocation
      return false;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = location.getTime() - lastLocation.getTime();
    // 2 * 60 * 1000 ms is two minutes.
    boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
    boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
    boolean isNewer = timeDelta > 0;

    // If it's been more than two minutes since the current location, use the new location
    // because the user has likely moved
    if ( isSignificantlyNewer ) {
      return true;
    // If the new location is more than two minutes older, it must be worse
    } else if ( isSignificantlyOlder ) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) ( location.getAccuracy() - lastLocation.getAccuracy() );
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    // A fix more than 200 m worse is accepted only when it is newer and from the same provider.
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = safeEquals(location.getProvider(),
        lastLocation.getProvider());

    // Determine location quality using a combination of timeliness and accuracy
    if ( isMoreAccurate ) {
      return true;
    } else if ( isNewer && ! isLessAccurate ) {
      return true;
    } else if ( isNewer && ! isSignificantlyLessAccurate && isFromSameProvider ) {
      return true;
    }
    return false;
  }
  
  /*
   * Checks two strings against one another for equality
   */
  
  private boolean safeEquals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }
  
  /*
   * Required LocationListener methods (see docs)
   */

  @Override
  public void onLocationChanged(Location location) {
    if ( isBetterLocation(location, lastLocation) ) {
      lastLocation = location;
    }
    // Every callback flushes, even when the location did not improve.
    flush();
  }

  @Override
  public void onProviderDisabled(String provider) {
    flush();
  }

  @Override
  public void onProviderEnabled(String provider) {
    flush();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    flush();
  }
}
