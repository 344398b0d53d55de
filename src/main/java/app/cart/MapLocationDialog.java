/*
 * Lets the user pick a point on a Google map inside a dialog, and hands its latitude and longitude
 * to a LocationSelectedListener when OK is pressed. The constructor builds and shows the dialog,
 * then asks the MapFragment for its map. When the map is ready, it either centres on a saved
 * point, or tries to move to the device's last known position and lets map taps set the point. The
 * latitude and longitude fields are shared by the location code, the tap handler and the OK
 * button. Dismissing the dialog removes the fragment and stops location updates.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class MapLocationDialog {

        Activity activity;
    LocationSelectedListener listener;
    Dialog dialog;
    //Map&GPS
    GoogleMap map;
    MapFragment mapFragment;
    LocationManager locationManager;
    LocationListener locationListener;
    Button okButton;
    /**
     * A value of 0.0 means no point has been chosen yet; the OK button will not continue while
     * latitude is still 0.
     */
    Double latitude = 0.0, longitude = 0.0;
        /**
         * When true, onMapReady shows latitude/longitude as a fixed marker and installs no tap
         * handler. When false, the point comes from the device location or a tap.
         */
        Boolean hasSavedLocation =false;

        /**
         * setupDialog runs first, so the content view is set and the dialog is shown before
         * setupMap looks up the MapFragment.
         */
        public MapLocationDialog(LocationSelectedListener listener, Activity activity) {
            this.activity=activity;
            this.listener=listener;
            setupDialog();
            setupMap();
        }

        private void setupDialog() {
            dialog = new Dialog(activity, R.style.DialogStyler);
            dialog.setContentView(R.layout.dialogmap);
            Typeface typeface = ShopUtils.getAppTypeface(activity);
            okButton = dialog.findViewById(R.id.bt_dialogmap_ok);
            okButton.setTypeface(typeface);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A latitude of 0.0 counts as no point chosen, whatever the longitude.
                    if (latitude == 0) {
                        ToastHelper.showToast(activity, activity.getString(R.string.location_not_defined));
                    } else {
                        listener.onLocationSelected(latitude, longitude);
                        dialog.dismiss();
                    }
                }
            });
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);

            // Removes the map fragment when the dialog closes, so it does not stay in the
            // activity's fragment manager, and stops the GPS updates asked for the map.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mapFragment != null)
                        activity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
                    // locationListener is set only inside requestCurrentLocation, right after
                    // locationManager, so a non-null listener means the manager is set too.
                    if (locationListener != null)
                        locationManager.removeUpdates(locationListener);
                }
            });
        }

        /**
         * Called only from onMapReady, so map is already assigned when the camera moves below. Any
         * exception raised in here ends as a toast showing its message.
         */
        private void requestCurrentLocation() {
            try {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                locationListener = new GpsLocationListener();
                // Returns quietly when neither fine nor coarse location is granted; either one is
                // enough to continue.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;
                // Zero minimum time and distance asks for every GPS fix. The updates go to
                // GpsLocationListener until the dialog is dismissed.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // If a last known position exists, it becomes the chosen point, and the camera
                    // zooms to level 12 on it with a marker. If none exists, the point stays unset
                    // until the user taps.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        CameraPosition cp = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(12).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
                    }
                } else {
                    // With GPS off, an alert offers to open the system location settings; the
                    // negative button just closes it.
                    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setMessage(activity.getString(R.string.location_is_off_would_like_to_turn_on))
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                                    // GPS is checked again on tap, so the settings screen opens
                                    // only if GPS is still off.
                                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        activity.startActivity(intent);
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = ad.show();
                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                    // Right-aligns the message. The view can be found because show() has already
                    // built the alert.
                    messageText.setGravity(Gravity.RIGHT);
                }
            } catch (Exception ex) {
                ToastHelper.showToast(activity, ex.getMessage());
            }
        }

        private void setupMap() {
            mapFragment = (MapFragment) activity.getFragmentManager()
                    .findFragmentById(R.id.mapMabda);
            // The map arrives asynchronously, so all code that uses map lives inside this
            // callback.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setMyLocationEnabled(true);

                    // Location is requested only when there is no saved point and either the
                    // platform is below Android 6 or coarse or fine location is granted.
                    if(!hasSavedLocation &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                        requestCurrentLocation();
                    if (map == null) {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getString(R.string.map_not_available_on_your_phone), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // A saved point is shown at zoom 14. Tapping cannot change it, since no click
                    // listener is installed on this path.
                    if (hasSavedLocation) {
                        LatLng pos= new LatLng(latitude, longitude);
                        CameraPosition cp = new CameraPosition.Builder().target(pos).zoom(14).build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                        map.addMarker(new MarkerOptions().position(pos));
                    } else {
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                // clear() drops the previous marker, including one placed from the
                                // device location, so only the newest tap is shown and sent on OK.
                                map.clear();
                                map.addMarker(new MarkerOptions().position(latLng));
                                latitude = latLng.latitude;
                                longitude = latLng.longitude;
                            }
                        });
                    }
                }
            });
        }
    }
