/*
 * Shows a product's extra fields in a WebView by loading a server page for the product id passed
 * as the int extra "id", under a toolbar whose drawer, search and cart views are hidden.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.shop.ShopUtils;

public class Vijegi extends androidx.appcompat.app.AppCompatActivity {
    Bundle extras;
    Toolbar toolbar;

    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        ShopUtils shopUtils = new ShopUtils(Vijegi.this);
        shopUtils.setupHeader("");
        shopUtils.hideDrawerIcon();
        shopUtils.hideSearchIcon();
        shopUtils.hideCartViews();
        ShopUtils.updateCartBadge(Vijegi.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, androidx.core.content.ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details_vijegi);
        WebView tvvijegi = findViewById(R.id.tvvijegi);
        ShopUtils.getAppTypeface(this);
        extras = this.getIntent().getExtras();
        CardView card_vijegi = findViewById(R.id.card_vijegi);
        card_vijegi.setVisibility(View.VISIBLE);
        extras.getString("data");
        // If the intent has no "id", Bundle.getInt returns 0 and that value is sent as pidd.
        tvvijegi.loadUrl(getString(R.string.url)+"products_extFlds.php?pidd="+ extras.getInt("id"));
        // A custom WebViewClient is set only when the ForGooglePlay flag is true; otherwise the
        // WebView keeps its default client.
        if (getResources().getBoolean(R.bool.ForGooglePlay))
            tvvijegi.setWebViewClient(ShopUtils.createWebViewClient(this));
        new StringBuilder().append(getString(R.string.url)).append("products_extFlds.php?pidd=").append(extras.getInt("id"));
        setupToolbar();
    }
}
