package app.cart;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Registered with requestLocationUpdates so that GPS keeps producing fixes; callers read them
 * back through LocationManager.getLastKnownLocation, not from this listener.
 */
public class GpsLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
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
