/*
 * Lists the stores of the city saved in SettingsStore in a two-column grid. onCreate sets the
 * status-bar colour, loads the layout, then calls initViews, which creates the session that
 * loadSellers reads cityId from. loadSellers GETs getForushgahha.php. On success the same response
 * goes to showSellers, which builds the ShopAdapter2 once, and to ShopUtils.showGallery.
 */
package telbevik.net.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;

import app.lists.ShopAdapter2;
import app.lists.ShopItem;

import app.cart.HttpGetTask;
import app.cart.SettingsStore;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class Forushgahha extends AppCompatActivity {

    Typeface typeface;
    TextView loadingView;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ShopAdapter2 adapter;
    SettingsStore session;


    /**
     * A null parse result and an empty list both show the no_data text. The adapter is set only
     * once, so later calls with data do not change the grid.
     */
    private void showSellers(String result) {
        List<ShopItem> shopItems = ShopUtils.parseStores(result);
        if (shopItems != null) {
            if (adapter == null) {
                adapter = new ShopAdapter2(this, shopItems);
                recyclerView.setAdapter(adapter);
                if (shopItems.size() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setText(getString(R.string.no_data));
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.no_data));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getString(R.string.select_sellers));
        ShopUtils.updateCartBadge(this);
        // INVISIBLE hides the search icon but keeps its space in the header layout.
        findViewById(R.id.imgsearch).setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        typeface = ShopUtils.getAppTypeface(this);

        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(typeface);
        recyclerView = findViewById(R.id.rc_Forushgahha);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        // Created here because loadSellers, called next in onCreate, reads session.cityId.
        session = new SettingsStore(this);
    }

    private void loadSellers() {
        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String result) {
                // The loading view is hidden first; showSellers shows it again when there is
                // nothing to list.
                loadingView.setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Forushgahha.this, getString(R.string.problem));
                } else {
                    Forushgahha.this.showSellers(result);
                    // The gallery is built from the same response body as the store list.
                    ShopUtils.showGallery(Forushgahha.this, result);
                }
            }
        };

        new HttpGetTask(callback, false, this, "").execute(getString(R.string.url) + "/getForushgahha.php?id=" + session.cityId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forushgahha);
        initViews();
        loadSellers();
        setupToolbar();

    }
}
