/*
 * Plain stand-in for Google Maps (play-services-maps): the real map needs Google Play services on
 * the device, which Robolectric lacks, so its map is never ready. Only the members this app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

/**
 * A plain view of a GoogleMap: no tiles, the camera target written in a corner, markers drawn as
 * red dots, a my-location button when enabled. A tap picks the point under the finger.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final TextView targetText;
    private final TextView myLocationButton;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new GoogleMap());
    }

    MapView(Context context, AttributeSet attrs, GoogleMap map) {
        super(context, attrs);
        this.map = map;
        map.view = this;
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#E3EEDC"));
        markerPaint.setColor(Color.parseColor("#D32F2F"));
        targetText = new TextView(context);
        targetText.setTextColor(Color.parseColor("#333333"));
        targetText.setPadding(12, 8, 12, 8);
        addView(targetText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        myLocationButton = new TextView(context);
        myLocationButton.setText("موقعیت من");
        myLocationButton.setTextColor(Color.parseColor("#333333"));
        myLocationButton.setBackgroundColor(Color.WHITE);
        myLocationButton.setPadding(16, 12, 16, 12);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapView.this.map.myLocationButtonClicked();
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        lp.setMargins(16, 16, 16, 16);
        addView(myLocationButton, lp);
        refresh();
    }

    /**
     * Empty in this stub, so the bundle is ignored; the real MapView needs onCreate forwarded to
     * build its map and restore saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Empty here; the real MapView starts drawing its map only after onResume is forwarded.
     */
    public void onResume() {
    }

    /** The map is ready at once. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    void refresh() {
        LatLng target = map.getCameraPosition().target;
        targetText.setText(target == null ? "" : String.format(Locale.US, "%.5f, %.5f", target.latitude, target.longitude));
        myLocationButton.setVisibility(map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled() ? VISIBLE : GONE);
        invalidate();
    }

    /** Degrees per pixel: a 256 dp world at zoom 0, halved per zoom level. */
    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LatLng target = map.getCameraPosition().target;
        if (event.getAction() == MotionEvent.ACTION_UP && target != null) {
            double d = degreesPerPixel();
            // Unlike Google Maps, which projects with Mercator, pixels map to degrees linearly
            // here; the real map also leaves the camera in place on a tap, which GoogleMap.tap
            // moves.
            map.tap(new LatLng(target.latitude - (event.getY() - getHeight() / 2f) * d,
                    target.longitude + (event.getX() - getWidth() / 2f) * d));
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        if (camera.target == null)
            return;
        double d = degreesPerPixel();
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            canvas.drawCircle((float) (getWidth() / 2f + (p.longitude - camera.target.longitude) / d),
                    (float) (getHeight() / 2f - (p.latitude - camera.target.latitude) / d), radius, markerPaint);
        }
    }
}
