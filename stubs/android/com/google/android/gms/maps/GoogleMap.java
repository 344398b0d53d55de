/*
 * Plain stand-in for Google Maps (play-services-maps): the real map needs Google Play services on
 * the device, which Robolectric lacks, so its map is never ready. Only the members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map state: camera, markers and listeners. A tap on its MapView picks that point: the camera
 * moves there and the click listener gets it, so a picked location is the camera target.
 */
public final class GoogleMap {
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    MapView view;

    GoogleMap() {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    /** Moves at once; there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition.Builder().target(update.target).zoom(update.zoom).build();
        changed();
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    List<Marker> getMarkers() {
        return markers;
    }

    void changed() {
        if (view != null)
            view.refresh();
    }

    void tap(LatLng point) {
        camera = new CameraPosition.Builder().target(point).zoom(camera.zoom).build();
        changed();
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(point);
    }

    /** The stand-in knows no device location, so only the listener acts. */
    void myLocationButtonClicked() {
        if (onMyLocationButtonClickListener != null)
            onMyLocationButtonClickListener.onMyLocationButtonClick();
    }
}
