package app.shop;

import androidx.recyclerview.widget.RecyclerView;

import telbevik.net.app.Products;
import telbevik.net.app.R;

/**
 * Keeps the product screen's list in step with the cart: refresh() rebinds the rows shown, so
 * every card shows its current cart quantity (also when it changed in the search list).
 */
public class ProductHelper {
    private final Products activity;

    public ProductHelper(Products activity) {
        this.activity = activity;
    }

    public void refresh() {
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
