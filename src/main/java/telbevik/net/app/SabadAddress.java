/*
 * Lists the user's saved addresses from getAddress.php as rows, and adds new ones through a dialog
 * that collects a title, the address text, a province and city picked from server lists, and a map
 * location. The dialog's choices live in the ostanId, shahrestanId, lat and lon fields. pickPlace
 * and the map listener fill them, and the submit handler checks and posts them; a successful add
 * reloads the list. In checkout (any from other than profile) tapping a row opens Sabad_Takmil
 * with the chosen addressId plus the shopId and shopName this screen received; from the profile a
 * tap does nothing.
 */
package telbevik.net.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.ListDialog;
import app.cart.LocationSelectedListener;
import app.cart.MapLocationDialog;
import app.cart.StepIndicator;
import app.cart.StepItem;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.AddressItem;
import app.lists.BrandItem;
import app.shop.ShopUtils;

/**
 * The user's addresses: add one (province and city from a list, the location from the map) and, in
 * the checkout (extras shopId, shopName), choose the one to deliver to. From the profile
 * (from=profile) it only manages them.
 */
public class SabadAddress extends AppCompatActivity {
    /**
     * Container the address rows are inflated into; loadAddresses empties and refills it on each
     * load.
     */
    private LinearLayout list;
    /**
     * True only when the from extra equals profile; it hides the step bar and turns row taps off.
     */
    private boolean fromProfile;
    /**
     * Choices of the add dialog. An empty string means not chosen yet, which is what the length
     * checks test, and showAddDialog resets all four each time it opens.
     */
    private String ostanId = "", shahrestanId = "", lat = "", lon = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_address);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.my_addresses));
        ShopUtils.updateCartBadge(this);
        // equals is called on the literal, so a missing from extra gives false and the checkout
        // mode.
        fromProfile = "profile".equals(getIntent().getStringExtra("from"));
        if (fromProfile) {
            findViewById(R.id.step_horscroll).setVisibility(View.GONE);
        } else {
            // The guest checkout screen passes the same three step values; Sabad_Takmil passes 1,
            // 1, 0 instead.
            new StepIndicator(this).setSteps(Arrays.asList(new StepItem(getString(R.string.sabadkhrid), 1),
                    new StepItem(getString(R.string.step_address), 0), new StepItem(getString(R.string.step_takmil), -1)));
        }
        list = findViewById(R.id.ln_addresses);
        findViewById(R.id.bt_add_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        loadAddresses();
    }

    /**
     * Gives a random 10-digit decimal from 1000000000 to 9999999999, sent as n so each request URL
     * differs; for example Math.random() of 0.5 gives 4500000000 + 1000000000 = 5500000000.
     */
    private String random() {
        return "" + ((long) Math.floor(Math.random() * 9000000000L) + 1000000000L);
    }

    private void loadAddresses() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // On the errordade reply only a toast is shown, and the rows already on screen
                // stay.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.problemload));
                    return;
                }
                // Clearing first keeps a reload after an add from duplicating the rows.
                list.removeAllViews();
                for (final AddressItem item : ShopUtils.parseAddresses(result)) {
                    View row = getLayoutInflater().inflate(R.layout.address_row, list, false);
                    ((TextView) row.findViewById(R.id.tv_address_title)).setText(item.getTitle());
                    ((TextView) row.findViewById(R.id.tv_address_text)).setText(item.getCity() + "، " + item.getAddress());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows take taps in both modes, but only the checkout mode leaves this
                            // screen.
                            if (!fromProfile) {
                                Intent intent = new Intent(SabadAddress.this, Sabad_Takmil.class);
                                // shopId and shopName are passed on unchanged from this activity's
                                // own intent.
                                intent.putExtra("shopId", getIntent().getStringExtra("shopId"));
                                intent.putExtra("shopName", getIntent().getStringExtra("shopName"));
                                intent.putExtra("addressId", item.getId());
                                startActivity(intent);
                            }
                        }
                    });
                    list.addView(row);
                }
                // Shows the empty message when the reply parsed to no addresses.
                findViewById(R.id.tv_no_address).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }, Boolean.FALSE, this, "").execute(getString(R.string.url) + "getAddress.php?uid=" + ShopUtils.getUserId(this) + "&n=" + random());
    }

    /**
     * Names of a province or city list (getOstan.php / getShahrestan.php) in a ListDialog; the chosen
     * one's id and name go to the form.
     */
    private void pickPlace(String url, final String title, final TextView target, final boolean province) {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // Province and city lists are parsed with parseBrands; only each item's id and
                // name are read.
                final List<BrandItem> places = ShopUtils.parseBrands(result);
                // A null or empty list shows a toast and no dialog opens.
                if (places == null || places.isEmpty()) {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.problemload));
                    return;
                }
                String[] names = new String[places.size()];
                for (int i = 0; i < names.length; i++)
                    names[i] = places.get(i).getName();
                new ListDialog(new StringCallback() {
                    @Override
                    public void onResult(String position) {
                        // ListDialog reports the tapped row as a string index into names, which
                        // has the same order as places, so it maps straight back to the BrandItem.
                        BrandItem place = places.get(Integer.parseInt(position));
                        target.setText(place.getName());
                        // Choosing a province clears the city id, so a city from an earlier
                        // province can't be submitted with the new one.
                        if (province) {
                            ostanId = place.getId();
                            shahrestanId = "";
                        } else {
                            shahrestanId = place.getId();
                        }
                    }
                }, SabadAddress.this, names, null, title, "");
            }
        }, Boolean.TRUE, this, getString(R.string.loading)).execute(url);
    }

    private void showAddDialog() {
        // Reset so choices from an earlier, dismissed dialog don't pass validation in this one.
        ostanId = shahrestanId = lat = lon = "";
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_add_address);
        final TextView ostan = dialog.findViewById(R.id.tv_address_ostan);
        final TextView shahrestan = dialog.findViewById(R.id.tv_address_shahrestan);
        final TextView location = dialog.findViewById(R.id.tv_address_map);
        ostan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPlace(getString(R.string.url) + "getOstan.php", getString(R.string.choose_ostan), ostan, true);
                // The city label resets as soon as the province list is requested, before any
                // province is chosen.
                shahrestan.setText(R.string.choose_shahrestan);
            }
        });
        shahrestan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities are loaded per province, so without ostanId only a toast is shown.
                if (ostanId.length() == 0)
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.choose_ostan));
                else
                    pickPlace(getString(R.string.url) + "getShahrestan.php?ostanId=" + ostanId, getString(R.string.choose_shahrestan), shahrestan, false);
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MapLocationDialog(new LocationSelectedListener() {
                    @Override
                    public void onLocationSelected(Double latitude, Double longitude) {
                        // Stored as the Double's string form, e.g. 35.7 becomes "35.7"; a
                        // non-empty lat is what marks the location as set.
                        lat = "" + latitude;
                        lon = "" + longitude;
                        location.setText(getString(R.string.location_defined));
                    }
                }, SabadAddress.this);
            }
        });
        dialog.findViewById(R.id.bt_address_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ((EditText) dialog.findViewById(R.id.et_address_onvan)).getText().toString().trim();
                String address = ((EditText) dialog.findViewById(R.id.et_address_text)).getText().toString().trim();
                // Checks run in order with one toast each: an address of at least 5 characters, a
                // city chosen, a location set. The title may be empty.
                if (address.length() < 5) {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.enter_address));
                } else if (shahrestanId.length() == 0) {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.choose_shahrestan));
                } else if (lat.length() == 0) {
                    ToastHelper.showToast(SabadAddress.this, getString(R.string.location_not_defined));
                } else {
                    // Uri.Builder is used only to percent-encode the fields into a form body like
                    // uid=...&onvan=...; getEncodedQuery returns it without a leading question
                    // mark.
                    String param = new Uri.Builder().appendQueryParameter("uid", ShopUtils.getUserId(SabadAddress.this))
                            .appendQueryParameter("onvan", title).appendQueryParameter("address", address)
                            .appendQueryParameter("ostanId", ostanId).appendQueryParameter("shahrestanId", shahrestanId)
                            .appendQueryParameter("lat", lat).appendQueryParameter("lon", lon)
                            .build().getEncodedQuery();
                    new HttpPostTask(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            // Only the exact reply ok closes the dialog and reloads; otherwise the
                            // dialog stays open with its input.
                            if (result.equals("ok")) {
                                dialog.dismiss();
                                loadAddresses();
                            } else {
                                ToastHelper.showToast(SabadAddress.this, getString(R.string.error_dade));
                            }
                        }
                    }, Boolean.TRUE, SabadAddress.this, "", param).execute(getString(R.string.url) + "getAddress.php?for=add&n=" + random());
                }
            }
        });
        dialog.show();
    }
}
