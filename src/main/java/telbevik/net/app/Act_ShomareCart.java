/*
 * Loads and saves, for the current user, a number split across four text fields plus a sheba
 * value. loadCartNumber fills the fields from the JSON keys et1 to et4 and "sheba". saveCart reads
 * the four fields, and postCart adds the sheba field, the user id and the value from
 * ShopUtils.getLoginNoPassValue. postCart posts them to the same endpoint with for=saving and
 * leaves the screen on "ok".
 */
package telbevik.net.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.ToastHelper;
import app.cart.StringCallback;

public class Act_ShomareCart extends AppCompatActivity {

    /**
     * Read once in initViews and reused by both the load and the save request.
     */
    private String userId;
    private EditText et1, et2, et3, et4, etSheba;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getResources().getString(R.string.userprofile_shomarecart));
        ShopUtils.updateCartBadge(this);
    }

    private void initViews() {
        userId = ShopUtils.getUserId(this);
        etSheba = findViewById(R.id.tv_sheba);
        et1 = findViewById(R.id.et_shomarecart_1);
        et2 = findViewById(R.id.et_shomarecart_2);
        et3 = findViewById(R.id.et_shomarecart_3);
        et4 = findViewById(R.id.et_shomarecart_4);
        findViewById(R.id.bt_shomarecart_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCart();
            }
        });
    }

    private void loadCartNumber() {
        // A ten-digit value between 1000000000 and 9999999999, sent as "n".
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Act_ShomareCart.this.getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString gives "" for a missing key, so an absent part leaves its field
                        // empty.
                        et1.setText(jsonObject.optString("et1"));
                        et2.setText(jsonObject.optString("et2"));
                        et3.setText(jsonObject.optString("et3"));
                        et4.setText(jsonObject.optString("et4"));
                        etSheba.setText(jsonObject.optString("sheba"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.problemload));
                    }
                }
            }
        }, false, Act_ShomareCart.this, "").execute(getString(R.string.url) + "/getShomareCart.php?n=" + n + "&uid=" + userId);
    }

    /**
     * The sheba field is read inside postCart rather than passed in.
     */
    private void saveCart() {
        postCart(et1.getText().toString(), et2.getText().toString(), et3.getText().toString(), et4.getText().toString());
    }

    private void postCart(String cart1, String cart2, String cart3, String cart4) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        // Every field is form-encoded into the POST body together with the user id and the "p"
        // value.
        Uri requestBody = new Uri.Builder().appendQueryParameter("uid", userId)
                .appendQueryParameter("p", ShopUtils.getLoginNoPassValue(this))
                .appendQueryParameter("et1", cart1)
                .appendQueryParameter("et2", cart2)
                .appendQueryParameter("et3", cart3)
                .appendQueryParameter("et4", cart4)
                .appendQueryParameter("sheba", etSheba.getText().toString()).build();
        String query = requestBody.getEncodedQuery();
        new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else if (result.equals("ok")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.cart_number_saved));
                    // onBackPressed already leaves the screen, and finish() makes sure it closes.
                    onBackPressed();
                    finish();
                } else if (result.equals("err")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.problem));
                }
            }
        }, true, Act_ShomareCart.this, "", query).execute(getString(R.string.url) + "/getShomareCart.php?n=" + n + "&for=saving");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shomarecart);
        // The views must be looked up before loadCartNumber, because its callback writes into
        // them.
        initViews();
        loadCartNumber();
        setupToolbar();
    }

}
