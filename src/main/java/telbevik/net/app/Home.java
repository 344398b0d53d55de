package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.cart.CategoryListener;
import app.shop.ShopUtils;

/**
 * The main screen: the shared header and a drawer whose entries open the app's screens.
 */
public class Home extends AppCompatActivity implements CategoryListener {
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.app_name));

        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        addDrawerEntry(R.id.drawer_msgbox, MsgBox.class);
        addDrawerEntry(R.id.drawer_tickets, Tickets.class);
        addDrawerEntry(R.id.drawer_faq, FaqAct.class);
    }

    private void addDrawerEntry(int viewId, final Class<?> target) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(Home.this, target));
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Back from a page shown inside Home (its toolbar's back icon).
     */
    public void goBack() {
        onBackPressed();
    }

    /**
     * Opens the shop whose cart row was chosen (its id is already saved as the current shop).
     */
    public void openShop(String shopId) {
        ShopUtils.openShop(this, shopId);
    }

    @Override
    public void onCartChanged() {
        ShopUtils.updateCartBadge(this);
    }
}
