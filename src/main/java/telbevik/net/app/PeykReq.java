/*
 * Collects a delivery request: the user enters name, phone and two addresses, picks an entry from
 * a server-loaded vehicle list, and marks a mabda and a maghsad point on two map panels. onCreate
 * binds the views and restores the last submitted text from the "settings" preferences, then
 * starts the list download and the asynchronous map setup. The map panels open from btMabda and
 * btMaghsad, and their close buttons copy the camera's center into the coordinate fields. Submit
 * runs validateForm, which calls sendRequest only when every check passes. onResume and onPause
 * start and stop GPS updates around the location-permission request.
 */
package telbevik.net.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.shop.ShopUtils;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.SettingsStore;
import app.cart.GpsLocationListener;
import app.cart.ToastHelper;
import app.cart.StringCallback;

public class PeykReq extends AppCompatActivity {

    SharedPreferences prefs;
    FrameLayout mabdaFrame;
    FrameLayout maghsadFrame;
    Button closeMabdaButton;
    Button closeMaghsadButton;
    Spinner vasayelSpinner;
    EditText nameInput;
    EditText telInput;
    EditText addressInput;
    EditText addressMaghsadInput;
    TextInputLayout nameLayout;
    TextInputLayout telLayout;
    TextInputLayout addressLayout;
    TextInputLayout addressMaghsadLayout;
    Button submitButton;
    Typeface typeface;
    /**
     * Parallel arrays filled by loadPeyks: the spinner shows peykNames, and the same position in
     * peykIds is the value sendRequest posts. Both stay null until the list has loaded.
     */
    String[] peykNames;
    String[] peykIds;
    Button btMabda;
    Button btMaghsad;
    GoogleMap mabdaMap;
    GoogleMap maghsadMap;
    LocationManager locationManager;
    /**
     * The GPS listener onResume registers; onPause removes it.
     */
    LocationListener locationListener;
    /**
     * All four coordinates start at 0 and change only when a map point is picked, so an unpicked
     * point is posted as "0.0".
     */
    private double mabdaLat = 0;
    private double mabdaLng = 0;
    private double maghsadLat = 0;
    private double maghsadLng = 0;
    /**
     * Shared starting camera target for both maps, set in initMaps at zoom 12.
     */
    private double defaultLat = 27.2012; // Default latitude
    private double defaultLng = 60.6866; // Default longitude


    /**
     * Called only from validateForm, after every field check has passed.
     */
    private void sendRequest() {
        SettingsStore store = new SettingsStore(this);


        // Builds a form-encoded body such as "submit=true&uid=...&lat1=0.0&...". The vehicle value
        // is peykIds at the spinner's selected position, which validateForm has already checked is
        // above 0.
        String params = new Uri.Builder()
                .appendQueryParameter("submit", "true")
                .appendQueryParameter("uid", ShopUtils.getUserId(this))
                .appendQueryParameter("cityId", store.cityId)
                .appendQueryParameter("city", store.cityName)
                .appendQueryParameter("lat1", String.valueOf(mabdaLat))
                .appendQueryParameter("longT1", String.valueOf(mabdaLng))
                .appendQueryParameter("lat2", String.valueOf(maghsadLat))
                .appendQueryParameter("longT2", String.valueOf(maghsadLng))
                .appendQueryParameter("peyk_vasayel_naghliye", peykIds[vasayelSpinner.getSelectedItemPosition()])
                .appendQueryParameter("name", nameInput.getText().toString())
                .appendQueryParameter("tel", telInput.getText().toString())
                .appendQueryParameter("catid", ShopUtils.getCityId(this))
                .appendQueryParameter("address", addressInput.getText().toString())
                .appendQueryParameter("address_maghsad", addressMaghsadInput.getText().toString())
                .build().getEncodedQuery();
        new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String response) {
                // Only the exact reply "errordade" counts as failure; any other body is treated as
                // success.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else {

                    // Saves the text under the same keys initViews reads, so the next visit starts
                    // pre-filled with what was just sent.
                    SharedPreferences.Editor PrefEdit = getSharedPreferences("settings", MODE_PRIVATE).edit();
                    PrefEdit.putString("address_peykeq", addressInput.getText().toString());
                    PrefEdit.putString("maghsad", addressMaghsadInput.getText().toString());
                    PrefEdit.putString("name_peykeq", nameInput.getText().toString());
                    PrefEdit.putString("tel_peykeq", telInput.getText().toString());
                    // commit writes synchronously, so the values are stored before Home starts.
                    PrefEdit.commit();
                    ToastHelper.showToast(PeykReq.this, "درخواست شما با موفقیت ثبت شد");
                    startActivity(new Intent(PeykReq.this, Home.class));
                }
            }
        }, true, this, "", params).execute(getString(R.string.url) + "/peyk_request.php");

    }

    /**
     * Must run after setContentView, because it looks up the appbar, img_sabad and text_numkharid
     * views in the inflated layout.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        ShopUtils ut = new ShopUtils(this);
        ut.setupHeader("درخواست وسیله نقلیه");

        ut.hideSearchIcon();
        findViewById(R.id.img_sabad).setVisibility(View.GONE);
        findViewById(R.id.text_numkharid).setVisibility(View.GONE);
    }

    /**
     * Must run before initMaps. The map callbacks set listeners on closeMabdaButton and
     * closeMaghsadButton and change btMabda and btMaghsad, so those fields have to be assigned
     * first.
     */
    private void initViews() {
        typeface = ShopUtils.getAppTypeface(this);
        // Raises both pointer images above the map views that share their container, so the
        // markers stay visible over the maps.
        findViewById(R.id.imgpointer).bringToFront();
        findViewById(R.id.imgpointer_mabda).bringToFront();
        prefs = getSharedPreferences(
                "settings", MODE_PRIVATE);
        mabdaFrame = findViewById(R.id.fr_mabda);
        maghsadFrame = findViewById(R.id.fr_maghsad);

        closeMabdaButton = findViewById(R.id.bt_close_mabda);
        closeMabdaButton.setTypeface(typeface);
        closeMaghsadButton = findViewById(R.id.bt_close_maghsad);
        closeMaghsadButton.setTypeface(typeface);

        vasayelSpinner = findViewById(R.id.sp_vasayelnaghliye);
        nameInput = findViewById(R.id.name);
        nameInput.setTypeface(typeface);
        nameInput.setText(prefs.getString("name_peykeq", ""));
        telInput = findViewById(R.id.tel);
        telInput.setTypeface(typeface);
        telInput.setText(prefs.getString("tel_peykeq", ""));
        addressInput = findViewById(R.id.address);
        addressInput.setTypeface(typeface);
        addressInput.setText(prefs.getString("address_peykeq", ""));
        addressMaghsadInput = findViewById(R.id.address_maghsad);
        addressMaghsadInput.setTypeface(typeface);
        addressMaghsadInput.setText(prefs.getString("maghsad", ""));
        nameLayout = findViewById(R.id.ln_name);
        nameLayout.setTypeface(typeface);
        telLayout = findViewById(R.id.ln_tel);
        telLayout.setTypeface(typeface);
        addressLayout = findViewById(R.id.ln_address);
        addressLayout.setTypeface(typeface);
        addressMaghsadLayout = findViewById(R.id.ln_address_maghsad);
        addressMaghsadLayout.setTypeface(typeface);
        submitButton = findViewById(R.id.submit);
        submitButton.setTypeface(typeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit does not post directly: validateForm decides whether sendRequest runs.
                validateForm();
            }
        });
        btMabda = findViewById(R.id.bt_mabda);
        btMabda.setTypeface(typeface);
        btMabda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the panel. The coordinates are recorded later, when the panel's close
                // button is pressed after its map is ready.
                mabdaFrame.setVisibility(View.VISIBLE);


            }
        });
        btMaghsad = findViewById(R.id.bt_maghsad);
        btMaghsad.setTypeface(typeface);
        btMaghsad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maghsadFrame.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Called from onResume once a location permission is held, and from onRequestPermissionsResult
     * after a grant.
     */
    private void requestGpsUpdates() {
        LocationManager s = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
        // Each call makes a new listener and overwrites the field, so onPause removes only the
        // most recently registered one.
        locationListener = new GpsLocationListener();
        // Returns without registering when neither location permission is held, and also skips the
        // GPS-off prompt in that case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time and distance of 0 ask for every GPS fix the provider delivers.
        s.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        if (!s.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.location_is_off_would_like_to_turn_on));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Checks again on tap, because GPS may have been switched on while the dialog
                    // was open. Settings opens only if it is still off.
                    boolean status = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!status) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                }
            });


            AlertDialog dialog = builder.show();

            // Right-aligns the message text of the dialog that was just shown.
            TextView messageView = dialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.RIGHT);

        }
    }

    /**
     * Uses the last stored fix of every enabled provider, skips providers with none, and keeps the
     * one whose getAccuracy radius is smallest. For example, fixes of 30 m and 8 m give the 8 m
     * one. Returns null when no provider has a fix.
     */
    private Location getBestLastKnownLocation() {
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Feeds the my-location buttons on both maps. A stored GPS fix is returned first. Without one,
     * the best fix from getBestLastKnownLocation is used, and if that is null too the result is
     * the network provider's stored fix, which may also be null.
     */
    private Location getCurrentLocation() {
        long GPSLocationTime = 0;
        LocationManager mLocService = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location loc_gps = mLocService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location loc_net = mLocService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (null != loc_gps) GPSLocationTime = loc_gps.getTime();
        else {
            loc_gps = this.getBestLastKnownLocation();
            if (null != loc_gps) {

                return loc_gps;
            }
        }
        long NLocationTime = 0;
        if (null != loc_net) NLocationTime = loc_net.getTime();

        if (null != loc_gps) {
            return loc_gps;
        }

        if (0 < GPSLocationTime - NLocationTime) {
            return loc_gps;
        } else {
            return loc_net;
        }


    }

    private void loadPeyks() {
        // The number runs from 1000000000 to 9999999999, because floor(random × 9e9) falls between
        // 0 and 8999999999. Appending it as n makes each request URL different.
        long random = (long) Math.floor(Math.random() * 9000000000D) + 1000000000L;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String response) {
                // "errordade" shows a load-error toast and leaves the spinner empty. validateForm
                // then sees position -1 and blocks submission.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));

                } else {
                    try {
                        // Expects an object whose "peyks" array holds objects with "id" and
                        // "name". optString gives "" for a missing key, so an incomplete entry
                        // still takes its slot in both arrays.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray peyks = jsonObject.optJSONArray("peyks");
                        peykNames = new String[peyks.length()];
                        peykIds = new String[peyks.length()];
                        for (int i = 0; i < peyks.length(); i++) {
                            JSONObject peyk = peyks.optJSONObject(i);
                            peykIds[i] = peyk.optString("id");
                            peykNames[i] = peyk.optString("name");
                        }
                        // The adapter is set only here, so the spinner stays empty until a
                        // successful reply.
                        vasayelSpinner.setAdapter(new ArrayAdapter<String>(PeykReq.this, R.layout.simple_spinner, peykNames));


                    } catch (JSONException e) {
                        // A malformed reply is only logged. The spinner keeps whatever adapter it
                        // had, and the arrays may already have been replaced.
                        e.printStackTrace();
                    }
                }
            }
        },true, this, "").execute(getString(R.string.url) + "/getPeyks.php?n=" + random);

    }


    /**
     * Both maps load asynchronously. Each panel's listener that records a point is attached only
     * inside its own onMapReady, so no point can be captured before that map is ready.
     */
    private void initMaps() {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMabda)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mabdaMap = map;

                // Set the default camera position to a fixed location
                LatLng defaultLatLng = new LatLng(defaultLat, defaultLng);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(defaultLatLng)
                        .zoom(12)
                        .build();
                mabdaMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                if (map == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.map_not_available_on_your_phone), Toast.LENGTH_SHORT).show();
                }
                try {
                    // setMyLocationEnabled needs a location permission. The catch logs the failure
                    // instead of crashing, and then the custom button handler is not installed for
                    // this map.
                    mabdaMap.setMyLocationEnabled(true);
                    mabdaMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mabdaMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Returning true below consumes the click, so the map does not move
                            // the camera itself. Instead it animates to the fix from
                            // getCurrentLocation at zoom 13 and stores that fix as the mabda
                            // point. When no fix exists, nothing changes.
                            Location loc = getCurrentLocation();
                            if (loc != null) {
                                LatLng u = new LatLng(loc.getLatitude(), loc.getLongitude());
                                mabdaMap.animateCamera(CameraUpdateFactory.newLatLngZoom(u, 13f));
                                mabdaLat = u.latitude;
                                mabdaLng = u.longitude;
                                btMabda.setText("مشخص کردن مبدا(مبدا مشخص شده)");


                            }

                            return true;

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeMabdaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera target is the center of the visible map, and that center
                        // becomes the mabda point when the panel closes.
                        LatLng g = mabdaMap.getCameraPosition().target;
                        mabdaLat = g.latitude;
                        mabdaLng = g.longitude;
                        btMabda.setText("مشخص کردن مبدا(مبدا مشخص شده)");
                        mabdaFrame.setVisibility(View.GONE);
                    }
                });

            }
        });
        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMaghsad)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                maghsadMap = map;
                LatLng defaultLatLng = new LatLng(defaultLat, defaultLng);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(defaultLatLng)
                        .zoom(12)
                        .build();
                maghsadMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // Unlike the mabda map, this close listener is set before the my-location setup,
                // so an exception there does not stop the point from being recorded.
                closeMaghsadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatLng g = maghsadMap.getCameraPosition().target;
                        maghsadLat = g.latitude;
                        maghsadLng = g.longitude;
                        btMaghsad.setText("مشخص کردن مقصد(مقصد مشخص شده)");
                        maghsadFrame.setVisibility(View.GONE);
                    }
                });

                try {
                    maghsadMap.setMyLocationEnabled(true);
                    maghsadMap.getUiSettings().setMyLocationButtonEnabled(true);
                    maghsadMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Same steps as the mabda button: move to the current fix at zoom 13,
                            // store it as the maghsad point, and do nothing if there is no fix.
                            Location loc = getCurrentLocation();
                            if (loc != null) {
                                LatLng u = new LatLng(loc.getLatitude(), loc.getLongitude());
                                maghsadMap.animateCamera(CameraUpdateFactory.newLatLngZoom(u, 13f));
                                maghsadLat = u.latitude;
                                maghsadLng = u.longitude;
                                btMaghsad.setText("مشخص کردن مقصد(مقصد مشخص شده)");


                            }

                            return true;

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Clears all four error states first, so only the first failing field shows an error. The
     * checks run in order: name, phone, vehicle, address, maghsad address. Text shorter than 3
     * characters fails; for example, "Al" (2) is rejected and "Ali" (3) passes. The coordinates
     * are not checked.
     */
    private void validateForm() {
        nameLayout.setErrorEnabled(false);
        telLayout.setErrorEnabled(false);
        addressLayout.setErrorEnabled(false);
        addressMaghsadLayout.setErrorEnabled(false);
        if (nameInput.getText().length() < 3) {
            nameLayout.setError("تکمیل نمودن این کادر الزامی است");
            nameInput.requestFocus();
        } else if (telInput.getText().length() < 3) {
            telLayout.setError("تکمیل نمودن این کادر الزامی است");
            telInput.requestFocus();
        } else if (vasayelSpinner.getSelectedItemPosition() <= 0) {
            // 0 is the list's first entry; an empty list, when the vehicles failed to load, gives -1.
            ToastHelper.showToast(this, "وسلیه نقلیه را مشخص کنید");
        } else if (addressInput.getText().length() < 3) {
            addressLayout.setError("تکمیل نمودن این کادر الزامی است");
            addressInput.requestFocus();
        } else if (addressMaghsadInput.getText().length() < 3) {
            addressMaghsadLayout.setError("تکمیل نمودن این کادر الزامی است");
            addressMaghsadInput.requestFocus();
        } else {
            sendRequest();
        }
    }

    /**
     * Hides the panel without reading the camera, so mabdaLat and mabdaLng keep their earlier
     * values.
     */
    public void close_mabsad(View v) {
        mabdaFrame.setVisibility(View.GONE);
    }

    /**
     * Hides the panel without reading the camera, so maghsadLat and maghsadLng keep their earlier
     * values.
     */
    public void close_mahgsad(View v) {
        maghsadFrame.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open map panel, checking mabda before maghsad. It leaves the
        // activity only when neither panel is visible.
        if (mabdaFrame.getVisibility() == View.VISIBLE) mabdaFrame.setVisibility(View.GONE);
        else if (maghsadFrame.getVisibility() == View.VISIBLE)
            maghsadFrame.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, initToolbar or initMaps look up their
        // views.
        setContentView(R.layout.peykreq);
        initViews();
        initToolbar();
        loadPeyks();
        initMaps();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one onResume passes to requestPermissions.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestGpsUpdates();
                } else {
                    // Permission denied
                    ToastHelper.showToast(this, getString(R.string.gps_permission_denied));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 permissions are granted at install, so only newer versions ask here. It
        // asks for fine location only, and only when neither fine nor coarse is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            requestGpsUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until requestGpsUpdates has run, for example while the permission is still being
        // requested.
        if (locationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
