/*
 * Runs a product search from the typed text, either through the search label or the keyboard's
 * search action, records it in CartDatabase and opens Products with it. Recent searches from the
 * database are listed as rows that repeat the search when tapped; the clear label removes them all
 * and redraws the list.
 */
package telbevik.net.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.cart.CartDatabase;
import app.shop.ShopUtils;

/**
 * The header's search: a query opens its product list (Products with the search extras); recent
 * searches are kept in CartDatabase and can be tapped again or cleared.
 */
public class SearchAct extends AppCompatActivity {
    private CartDatabase db;
    private EditText field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        db = new CartDatabase(this);
        db.open();
        field = findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(view -> search(field.getText().toString().trim()));
        // Only the keyboard search action is handled; returning false leaves other actions to the
        // default handling.
        field.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(field.getText().toString().trim());
                return true;
            }
            return false;
        });
        findViewById(R.id.tv_clear_searches).setOnClickListener(view -> {
            db.clearSearchHistory();
            showRecentSearches();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here lists a search just added once the user comes back from Products.
        showRecentSearches();
    }

    private void search(String text) {
        // Text shorter than 2 characters after trimming, such as "a", is ignored without feedback
        // and not stored.
        if (text.length() < 2) {
            return;
        }
        db.addSearch(text);
        Intent i = new Intent(this, Products.class);
        i.putExtra("search", text);
        i.putExtra("s", "1");
        i.putExtra("title", text);
        startActivity(i);
    }

    private void showRecentSearches() {
        LinearLayout list = findViewById(R.id.ln_recent_searches);
        list.removeAllViews();
        Cursor c = db.getRecentSearches();
        // Column 1 holds the search text; an empty cursor adds no rows.
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            final String text = c.getString(1);
            TextView row = new TextView(this);
            row.setText(text);
            row.setPadding(8, 24, 8, 24);
            row.setOnClickListener(view -> search(text));
            list.addView(row);
        }
        c.close();
    }
}
