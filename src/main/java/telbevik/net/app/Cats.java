/*
 * Lists the sub-categories of one category in a two-column right-to-left grid. The id comes from
 * "chooseId" when present, else from "catId". loadCategories fetches the tree from
 * getCatsTezol.php and keeps only the entries whose getEmail() equals that id. When none match,
 * the screen replaces itself with Products for the same id, so a leaf category never shows an
 * empty grid.
 */
package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cart.HttpGetTask;
import app.cart.ProfileData;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.CatsAdapter;
import app.shop.ShopUtils;
import telbevik.net.app.Util.RtlGridLayoutManager;

/**
 * The sub-categories of a category in a two-column grid: extras catId and onvan, and chooseId when
 * the tapped row is another than catId. A row opens its own sub-categories or its products
 * (CatsAdapter).
 */
public class Cats extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cats);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("onvan"));
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.rc_cats);
        recyclerView.setLayoutManager(new RtlGridLayoutManager(this, 2));
        // "chooseId" wins over "catId" when both are set. The title comes from "onvan" in either
        // case.
        String catId = getIntent().getStringExtra("chooseId");
        loadCategories(catId != null ? catId : getIntent().getStringExtra("catId"));
    }

    private void loadCategories(final String catId) {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Cats.this, getString(R.string.problemload));
                    return;
                }
                List<ProfileData> subCategories = new ArrayList<>();
                for (ProfileData category : ShopUtils.parseCategoryTree(result)) {
                    // Each parsed entry's getEmail() is compared with the requested id; for id
                    // "7", only the entries whose getEmail() is "7" are kept.
                    if (category.getEmail().equals(catId)) {
                        subCategories.add(category);
                    }
                }
                // A category without sub-categories shows its products instead.
                if (subCategories.isEmpty()) {
                    Intent intent = new Intent(Cats.this, Products.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("onvan", getIntent().getStringExtra("onvan"));
                    startActivity(intent);
                    // finish() removes this screen, so back from Products returns to whatever
                    // opened Cats rather than to an empty list.
                    finish();
                    return;
                }
                CatsAdapter adapter = new CatsAdapter(Cats.this, subCategories, null);
                adapter.twoColumn = true;
                recyclerView.setAdapter(adapter);
                // The loading view is hidden only here; after an error it stays on screen beside
                // the toast.
                loadingView.setVisibility(View.GONE);
            }
        }, false, this, "").execute(getString(R.string.url) + "/getCatsTezol.php?catId=" + catId + "&shopId=");
    }
}
