/*
 * Shows a web page in the WebView of the act_details_vijegi layout, titled by the "onvan" extra,
 * or with an empty title when that extra is absent. A "url" extra is loaded as given; without one,
 * the page comes from getPage.php using the "w" extra.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.shop.ShopUtils;

/**
 * A web page: the "url" extra, or the shop's own page named by "w" (e.g. shoppingGuide).
 */
public class Page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details_vijegi);
        setSupportActionBar(findViewById(R.id.appbar));
        String title = getIntent().getStringExtra("onvan");
        new ShopUtils(this).setupHeader(title == null ? "" : title);

        // The card holding the WebView is made visible before the page is loaded.
        findViewById(R.id.card_vijegi).setVisibility(View.VISIBLE);
        WebView webView = findViewById(R.id.tvvijegi);
        webView.setWebViewClient(ShopUtils.createWebViewClient(this));
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            // Used only when no "url" extra was given; the base url string is joined with the "w"
            // extra.
            url = getString(R.string.url) + "/getPage.php?w=" + getIntent().getStringExtra("w");
        }
        webView.loadUrl(url);
    }
}
