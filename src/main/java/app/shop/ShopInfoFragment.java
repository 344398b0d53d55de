/*
 * Shows a shop's name, address, phone and map location, fetched from the server by shop id.
 * onCreateView inflates the layout into rootView. onActivityCreated then reads shopId from the
 * arguments and calls loadShopInfo, which needs both rootView and shopId. loadShopInfo starts the
 * MapView and sends a getAdminInfo.php request. The request callback fills the text views and
 * stores lat and lon. The map-ready callback later reads those fields to place a marker, or the
 * map is hidden.
 */
package app.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import telbevik.net.app.R;

import app.cart.HttpGetTask;
import app.cart.StringCallback;

public class ShopInfoFragment extends Fragment {

    private String shopId;
    private View rootView;
    private Activity activity;

    MapView mapView;
    private com.google.android.gms.maps.GoogleMap googleMap;
    String lat="",lon="";

    private void readShopId() {
        Bundle bundle = getArguments();
        // Needs arguments to be set on the fragment. A missing "shopId" key leaves shopId null,
        // which is then sent as id=null.
        shopId = bundle.getString("shopId");
    }

    private void loadShopInfo(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.mapView);
        // The MapView lifecycle is forwarded by hand, and onResume is called right away so the map
        // draws without waiting for the fragment's own resume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // A failed initialize is only logged, and setup goes on.
            com.google.android.gms.maps.MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // floor(random × 9000000000) ranges from 0 to 8999999999, so n is a 10-digit value from
        // 1000000000 to 9999999999 and each request URL differs.
        long n = 1000000000 + (long) (Math.floor(Math.random() * 9000000000L));
        new HttpGetTask( new StringCallback() {
            @Override public void onResult( String result ) {
                // A result of "errordade" skips everything, leaving the text views as inflated and
                // the map visible.
                if(!result.equals("errordade")){
                    try {
                        JSONObject jObj = new JSONObject(result);

                        lat=jObj.optString("lat");
                        lon=jObj.optString("lon");

                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_name)).setText( "  "+ jObj.optString("forushgah_name") );
                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_address)).setText( "  "+ jObj.optString("address") );
                        ((TextView)rootView.findViewById(R.id.tv_shopinfo_phone)).setText( "  "+ jObj.optString("tel") );
                    } catch (JSONException e) {
                        // After a parse error lat keeps its previous value, "" on first load, so
                        // the length test below hides the map.
                        e.printStackTrace();

                    }
                    // Only lat is checked here. For example, "35.7" counts as present, while "" or
                    // "0" hides the map.
                    if(lat!=null && lat.length()>3){
                        mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                            @Override
                            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                                ShopInfoFragment.this.googleMap = googleMap;

                                LatLng latLng;
                                // A lat or lon that is no number, such as a JSON null or a
                                // missing lon, hides the map as a short lat does.
                                try {
                                    latLng=new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
                                } catch (NumberFormatException e) {
                                    mapView.setVisibility(View.GONE);
                                    return;
                                }
                                ShopInfoFragment.this.googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                                        .position(latLng)
                                        .title(""));
                                // For zooming automatically to the location of the marker
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).build();
                                // Both animations start at once, and the second replaces the
                                // first, so the camera ends on the zoom 12 position.
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 17));
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        });

                    }else{
                        mapView.setVisibility(View.GONE);
                    }
                }
            }

        }, false, activity, "").execute(getString(R.string.url)+"/getAdminInfo.php?n="+n+"&id="+shopId);

        // These run right after the request is sent, before any result arrives.
        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);


    }


    /**
     * Runs after onCreateView, so rootView is already set when loadShopInfo uses it.
     */
    @Override public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        activity = getActivity();
        readShopId();
        loadShopInfo(savedInstanceState);
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.frag_shopinfo, container, false );
        return rootView;
    }
}
