/*
 * Lists the shopping cart grouped by shop, one row per shop with its item count, payable total,
 * delivery area and logo. onCreateView inflates the layout, and onActivityCreated stores the
 * activity and opens the cart database, which must happen before reload does anything. reload
 * clears the row list and asks the server for the names, delivery areas and logos of the shop ids
 * stored in the cart; the reply fills four parallel arrays, after which loadCartItems builds the
 * rows from the database and installs a new ShopAdapter. Row taps come back through onAction,
 * either to open a shop in Home or to offer login.
 */
package app.shop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telbevik.net.app.Home;
import telbevik.net.app.Login;
import telbevik.net.app.R;
import telbevik.net.app.Register;

import app.cart.ActionListener;
import app.cart.CartDatabase;
import app.cart.HttpGetTask;
import app.cart.MessageDialog;
import app.cart.ShopActionListener;
import app.cart.ShopItem;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class SabadFragment extends Fragment implements ShopActionListener {

    private View rootView;
    private Activity activity;

    /**
     * Parallel arrays filled from the same server reply: index i in each one describes the same
     * shop, whose id is shop_ids[i].
     */
    String[] shop_names;
    String[] shop_ids;
    String[] shop_marz;
    String[] shop_logos;
    RecyclerView recyclerView;
    ShopAdapter adapter;
    CartDatabase dbHelper;
    /**
     * Rows for the adapter; reload replaces it with a new empty list and loadCartItems appends to
     * it.
     */
    ArrayList<ShopItem> items;

    /**
     * Creates and opens the cart database helper that fetchShopNames and loadCartItems read, and
     * gives the list a vertical linear layout.
     */
    private void setupRecycler() {
        dbHelper = new CartDatabase(activity);
        dbHelper.open();
        dbHelper.fixZeroQuantities();
        recyclerView = rootView.findViewById(R.id.rc_sabad_s2);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Like deliveryAreaOf and nameOf, a linear search by shop id; returns "" when no reply has
     * been parsed yet or the id is not among the shops the server returned.
     */
    private String logoOf(String shopId) {
        if (shop_ids != null) {
            for (int i = 0; i < shop_ids.length; i++) {
                if (shopId.equals(shop_ids[i])) {
                    return shop_logos[i];
                }
            }
        }
        return "";
    }

    private String deliveryAreaOf(String shopId) {
        if (shop_ids != null) {
            for (int i = 0; i < shop_ids.length; i++) {
                if (shopId.equals(shop_ids[i])) {
                    return shop_marz[i];
                }
            }
        }
        return "";
    }

    private String nameOf(String shopId) {
        if (shop_names != null) {
            for (int i = 0; i < shop_names.length; i++) {
                if (shopId.equals(shop_ids[i])) {
                    return shop_names[i];
                }
            }
        }
        return "";
    }

    /**
     * Builds one ShopItem per row of the shop cursor, taking quantity and payable total from the
     * database and name, delivery area and logo from the arrays. For example, after a reply with
     * id "7" and name "A" at index 0, a cart row with shopId "7" gets name "A" and the logo in
     * shop_logos[0]. The adapter is only created when the cursor has rows.
     */
    private void loadCartItems() {
        Cursor cursor = dbHelper.getShopCursor();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ShopItem item = new ShopItem();
                String shopId = cursor.getString(cursor.getColumnIndex("shopId"));
                item.setQuantity(String.valueOf(dbHelper.getTotalQuantity(shopId)));
                item.setShopId(shopId);
                item.setName(nameOf(shopId));
                item.setPrice(dbHelper.getTotalPayable(shopId));
                item.setValue(deliveryAreaOf(shopId));
                item.setLogo(logoOf(shopId));
                items.add(item);
                cursor.moveToNext();
            }
            adapter = new ShopAdapter(activity, items, this);
            recyclerView.setAdapter(adapter);
        }
        cursor.close();
    }

    /**
     * Does nothing until setupRecycler has created dbHelper. The empty-cart panel is shown when
     * countByShop("0") returns zero and hidden otherwise.
     */
    private void fetchShopNames() {
        if (activity == null)
            activity = getActivity();
        if (dbHelper != null) {
            LinearLayout noItem = rootView.findViewById(R.id.noitem);
            if (dbHelper.countByShop("0") == 0) {
                noItem.setVisibility(View.VISIBLE);
                // No shop is left to list, so the rows of the last load go too.
                recyclerView.setAdapter(null);
                TextView tv = rootView.findViewById(R.id.tvnoitem);
                tv.setTypeface(ShopUtils.getAppTypeface(activity));
            } else {
                noItem.setVisibility(View.GONE);
            }
            // When the database gives no id list, no request is sent and the rows are not rebuilt.
            String shopIdsList = dbHelper.getShopIdsList();
            if (shopIdsList != null) {
                // random 10-digit request number
                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                new HttpGetTask(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The literal "errordade" reply only shows a toast and leaves the current
                        // rows in place.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(activity, getString(R.string.problemload));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray array = jsonObject.optJSONArray("shops");
                                // A reply with a missing or empty "shops" array leaves the arrays
                                // as they were and calls deleteByShop("0") before the rows are
                                // loaded.
                                if (array != null && array.length() > 0) {
                                    shop_names = new String[array.length()];
                                    shop_ids = new String[array.length()];
                                    shop_marz = new String[array.length()];
                                    shop_logos = new String[array.length()];
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        shop_names[i] = object.optString("name");
                                        shop_ids[i] = object.optString("id");
                                        shop_marz[i] = object.optString("marz_free");
                                        shop_logos[i] = object.optString("logo");
                                    }
                                } else {
                                    dbHelper.deleteByShop("0");
                                }
                                // Runs in both branches above, so the rows are rebuilt even when
                                // the server returned no shops, using whatever arrays are then
                                // held.
                                loadCartItems();
                            } catch (JSONException e) {
                                // A reply that is not valid JSON logs the error and shows the
                                // load-problem toast without rebuilding the rows.
                                e.printStackTrace();
                                ToastHelper.showToast(activity, getString(R.string.problemload));
                            }
                        }
                    }
                }, Boolean.FALSE, activity, "").execute(getString(R.string.url) + "/getShopNames.php?n=" + n + "&shopIdes=" + shopIdsList);
            }
        }
    }

    /**
     * Has an effect only after onActivityCreated; starting from a fresh list keeps repeated
     * reloads from doubling the rows.
     */
    public void reload() {
        items = new ArrayList<>();
        fetchShopNames();
    }

    @Override
    public void onAction(String shopId) {
        // "login" is the value ShopAdapter sends in place of a shop id when an order needs an
        // account; any other value is a shop id handed to the host activity, which must be Home.
        if (shopId.equals("login")) {
            showLoginDialog();
        } else {
            ((Home) activity).openShop(shopId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        setupRecycler();
        applyTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_sabad_s2, container, false);
        return rootView;
    }

    public void applyTitle() {
        ShopUtils.setupToolbar(rootView, R.string.sabadkhrid, activity);
    }

    /**
     * Button 1 opens Login and button 2 opens Register, each with the extra "for" set to 1; other
     * actions leave the dialog open.
     */
    public void showLoginDialog() {
        final MessageDialog dialog = new MessageDialog(activity, "", getString(R.string.login_to_submit_order));
        dialog.setStyle(MessageDialog.COLOR_WARNING);
        dialog.setOkText(getString(R.string.login));
        dialog.setCancelText(getString(R.string.register));
        dialog.setListener(new ActionListener() {
            @Override
            public void onAction(int action) {
                if (action == 1) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.putExtra("for", 1);
                    startActivity(intent);
                } else if (action == 2) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), Register.class);
                    intent.putExtra("for", 1);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }
}
