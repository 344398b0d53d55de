/*
 * Loads the shops of the catId category for the user's city from sellers/getShops.php and shows
 * them through ShopsAdapter in a vertical list. Typing in the search field narrows the list by
 * name. The adapter is created only after the reply arrives, so the filter listener checks for it.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cart.HttpGetTask;
import app.cart.ShopItem2;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;
import app.shop.ShopsAdapter;

/**
 * The shops of a category (extras catId, onvan) in the chosen city, with a name filter.
 */
public class Shops extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView loadingView;
    /**
     * Null until loadShops gets a reply.
     */
    ShopsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shops);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("onvan"));
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.rc_shops);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((EditText) findViewById(R.id.et_shops_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the list arrives is not applied; filtering starts from the
                // first change after the adapter exists.
                if (adapter != null) {
                    adapter.setFilter(s.toString());
                }
            }
        });
        loadShops();
    }

    private void loadShops() {
        // The URL carries catId from the intent, the city id from ShopUtils.getCityId and the user
        // id, after the url string resource.
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // On errordade only a toast appears; the loading view keeps its current text.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Shops.this, getString(R.string.problemload));
                    return;
                }
                List<ShopItem2> shops = ShopUtils.parseShopList(result);
                adapter = new ShopsAdapter(Shops.this, shops);
                recyclerView.setAdapter(adapter);
                // The loading view doubles as the empty message: its text switches to no_data, and
                // it shows only when the parsed list is empty.
                loadingView.setText(getString(R.string.no_data));
                loadingView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, false, this, "").execute(getString(R.string.url) + "/sellers/getShops.php?catId=" + getIntent().getStringExtra("catId")
                + "&cityId=" + ShopUtils.getCityId(this) + "&uid=" + ShopUtils.getUserId(this));
    }
}
