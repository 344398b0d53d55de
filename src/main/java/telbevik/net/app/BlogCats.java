/*
 * Fetches the blog's category list from getBlogCats.php and fills a two-column grid with a
 * BlogCatAdapter built from the parsed categories. When the load fails, the grid stays empty and a
 * toast is shown.
 */
package telbevik.net.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.BlogCatAdapter;
import app.shop.ShopUtils;

/**
 * The blog's categories; a category opens Blog.
 */
public class BlogCats extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blogcats);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.weblog));

        final RecyclerView recyclerView = findViewById(R.id.rc_blogcats);
        // The layout manager is attached before the request starts, so the grid only waits for its
        // adapter, which the callback sets.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // Only an exact "errordade" response shows the problem-loading toast. Any other
                // text goes to ShopUtils.parseCategories without a further check.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(BlogCats.this, getString(R.string.problemload));
                } else {
                    recyclerView.setAdapter(new BlogCatAdapter(BlogCats.this, ShopUtils.parseCategories(result)));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getBlogCats.php");
    }
}
