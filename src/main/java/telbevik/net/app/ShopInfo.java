/*
 * Hosts ShopInfoFragment under the store info header and passes it this activity's extras as its
 * arguments.
 */
package telbevik.net.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.shop.ShopInfoFragment;
import app.shop.ShopUtils;

/**
 * A shop's info page (extra shopId): ShopInfoFragment's name, address, phone and map.
 */
public class ShopInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopinfo);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.store_info));
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // it, and adding again would stack a second one.
        if (savedInstanceState == null) {
            ShopInfoFragment fragment = new ShopInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frm_shopinfo, fragment).commit();
        }
    }
}
