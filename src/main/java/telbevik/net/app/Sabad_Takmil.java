/*
 * Shows the payable total of one shop's cart and the notes and replacement text stored in the
 * settings preferences, then on submit posts the order to shoopingCart.php. The request carries
 * the user and shop ids, whichever delivery details the previous screen passed as extras, the
 * chosen delivery option's label, and one group of parameters per cart row read from CartDatabase.
 * The reply decides the outcome: errordade or an @@-prefixed message becomes a toast. Anything
 * else is taken as the tracking code, after which the shop's cart rows and saved notes are
 * removed.
 */
package telbevik.net.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import app.cart.ActionListener;
import app.cart.CartDatabase;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.StepIndicator;
import app.cart.StepItem;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * The last checkout step: the total of the current shop's cart, the notes and replacement choice
 * saved from the cart, the delivery choice, and the order (shoopingCart.php, submitOr=true). On
 * success that shop's cart is emptied and the tracking code is shown.
 */
public class Sabad_Takmil extends AppCompatActivity {
    /**
     * Taken from ShopUtils.getShopId, not from the shopId extra; the total, the cart rows and the
     * deletion all use it.
     */
    private String shopId;
    private CartDatabase cartDb;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_takmil);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.step_takmil));
        ShopUtils.updateCartBadge(this);
        new StepIndicator(this).setSteps(Arrays.asList(new StepItem(getString(R.string.sabadkhrid), 1),
                new StepItem(getString(R.string.step_address), 1), new StepItem(getString(R.string.step_takmil), 0)));
        shopId = ShopUtils.getShopId(this);
        // Opened once here and used again by submitOrder and its reply handler.
        cartDb = new CartDatabase(this).open();
        // sabad_tozihat and sabad_replacment are the keys the texts are read from here and removed
        // under after a successful order.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tv_takmil_jam)).setText(ShopUtils.formatThousands(cartDb.getTotalPayable(shopId)) + " " + getString(R.string.toman));
        ((TextView) findViewById(R.id.tv_takmil_tozihat)).setText(settings.getString("sabad_tozihat", ""));
        ((TextView) findViewById(R.id.tv_takmil_replacement)).setText(settings.getString("sabad_replacment", ""));
        findViewById(R.id.bt_takmil_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * Turns a missing extra into an empty string, so both the saved-address path (addressId) and
     * the guest path (name, mobile, address) post every key, the unused ones empty.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void submitOrder() {
        RadioGroup delivery = findViewById(R.id.rg_takmil_ersal);
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("submitOr", "true")
                .appendQueryParameter("uid", ShopUtils.getUserId(this)).appendQueryParameter("shopId", shopId)
                .appendQueryParameter("addressId", extra("addressId"))
                .appendQueryParameter("name", extra("name"))
                .appendQueryParameter("mobile", extra("mobile"))
                .appendQueryParameter("address", extra("address"))
                .appendQueryParameter("tozihat", settings.getString("sabad_tozihat", ""))
                .appendQueryParameter("replacement", settings.getString("sabad_replacment", ""))
                .appendQueryParameter("ersal", ((RadioButton) findViewById(delivery.getCheckedRadioButtonId())).getText().toString());
        // Holds the ids of the cart rows, each followed by #; for example rows 12 and 15 give
        // 12#15#. Each id also suffixes that row's params, countProd, req_pic and reqpic_tozih
        // keys, so the server can match them up.
        String products = "";
        Cursor c = cartDb.getRequestInfo(shopId);
        // Reads from the cursor's current position until it is past the last row; columns are 0
        // id, 1 count, 2 params, 3 picture, 4 picture note.
        while (!c.isAfterLast()) {
            products += c.getInt(0) + "#";
            builder.appendQueryParameter("params" + c.getInt(0), c.getString(2));
            // The count is read as a float and formatted by ShopUtils.formatFloatWhole before
            // sending.
            builder.appendQueryParameter("countProd" + c.getInt(0), ShopUtils.formatFloatWhole(c.getFloat(1)));
            builder.appendQueryParameter("req_pic" + c.getInt(0), c.getString(3));
            builder.appendQueryParameter("reqpic_tozih" + c.getInt(0), c.getString(4));
            c.moveToNext();
        }
        c.close();
        builder.appendQueryParameter("products", products);
        // Same 10-digit random n as in SabadAddress, so each order URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Sabad_Takmil.this, getString(R.string.error_dade));
                } else if (result.startsWith("@@")) {
                    ToastHelper.showToast(Sabad_Takmil.this, result.substring(2));
                } else {
                    // Any other reply is the tracking code. The shop's cart and saved notes are
                    // removed, and the submit button is hidden so it can't be tapped again.
                    cartDb.deleteByShop(shopId);
                    // commit writes synchronously, so the keys are gone before the dialog appears.
                    settings.edit().remove("sabad_tozihat").remove("sabad_replacment").commit();
                    findViewById(R.id.bt_takmil_submit).setVisibility(View.GONE);
                    String text = getString(R.string.order_submitted) + result.trim();
                    ((TextView) findViewById(R.id.tv_takmil_rahgiri)).setText(text);
                    final MessageDialog dialog = new MessageDialog(Sabad_Takmil.this, "", text);
                    dialog.setStyle(MessageDialog.COLOR_SUCCESS);
                    dialog.setOkText(getString(R.string.ok));
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int action) {
                            // OK leads to Home and closes this screen.
                            dialog.dismiss();
                            startActivity(new Intent(Sabad_Takmil.this, Home.class));
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        }, Boolean.TRUE, this, "", builder.build().getEncodedQuery()).execute(getString(R.string.url) + "shoopingCart.php?n=" + n);
    }
}
