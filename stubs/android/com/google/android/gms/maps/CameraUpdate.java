/*
 * Plain stand-in for Google Maps (play-services-maps): the real map needs Google Play services on
 * the device, which Robolectric lacks, so its map is never ready. Only the members this app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera goes: a target and a zoom level. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
