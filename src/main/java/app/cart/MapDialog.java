/*
 * Shows a full-screen map dialog that polls infoUrl for a position every 10 s and moves one marker
 * and the camera to it. The constructor builds and shows the dialog at once. buildDialog wires the
 * close button, starts the MapView, sizes the window and cancels the shared Timer when the dialog
 * is dismissed. setupMap waits for the GoogleMap, then schedules the timer task. Each tick, that
 * task runs an HttpGetTask without a progress dialog, and its callback reads lat and longti from
 * the JSON reply.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class MapDialog {
    Activity activity;
    String infoUrl;
    Dialog dialog;
    Bundle savedState;
    /**
     * Created in the constructor and shared by the polling schedule in setupMap and the dismiss
     * listener in buildDialog.
     */
    Timer timer;

    public MapDialog(Activity activity, String infoUrl) {
        this.activity = activity;
        this.infoUrl = infoUrl;
        timer = new Timer();
        buildDialog();
    }

    private void setupMap(final MapView mapView) {
        // The MapView is sent onCreate and onResume by hand because it lives in a dialog, not in
        // the host activity's lifecycle.
        mapView.onCreate(savedState);
        mapView.onResume();
        try {
            // An initialization failure is only logged; the map is still requested below.
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                TimerTask tm = new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick builds a new HttpGetTask, since an AsyncTask instance can
                        // execute only once.
                        new HttpGetTask(new StringCallback() {
                            @Override
                            public void onResult(String result) {
                                // A failed fetch leaves the previous marker and camera where they
                                // were.
                                if (!result.equals("errordade")) {
                                    try {
                                        JSONObject tracking = new JSONObject(result);
                                        map.clear();
                                        // optDouble yields NaN for a missing key, so the reply
                                        // needs both fields, e.g. {"lat":35.7,"longti":51.4}.
                                        LatLng latLng = new LatLng(tracking.optDouble("lat"), tracking.optDouble("longti"));
                                        map.addMarker(new MarkerOptions().position(latLng).title(""));
                                        // The zoom is fixed at 16, and the camera animates to
                                        // every fix, even an unchanged one.
                                        CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(16f).build();
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        }, false, activity, "").execute(infoUrl);

                    }
                };
                // The first fetch runs immediately, then one every 10 s, with the ticks at fixed
                // times even when a fetch is slow. A dialog closed before its map was ready has
                // cancelled the timer, and nothing is polled.
                try {
                    timer.scheduleAtFixedRate(tm, 0, 10000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void buildDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_map);
        // Dim amount 0 leaves the activity behind the dialog undarkened.
        dialog.getWindow().setDimAmount(0);
        Button bt_close_dialogmap = dialog.findViewById(R.id.bt_close_dialogmap);
        bt_close_dialogmap.setTypeface(ShopUtils.getAppTypeface(activity));
        bt_close_dialogmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        MapView mapView = dialog.findViewById(R.id.mapView);
        setupMap(mapView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The full-screen width and height are applied after show, on a copy of the window's
        // current attributes.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling stops future ticks; a fetch already under way still delivers its
                // result to the map.
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }
}
