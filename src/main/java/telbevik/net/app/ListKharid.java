/*
 * Builds the purchase-list screen and lends its pieces to other list screens: setupList lays out
 * the shared list layout and header, load fetches a reply and hands it on, and show attaches plain
 * text rows through RowsAdapter. onCreate uses them in that order, turning each parsed order
 * detail into a row of title, count and price. MoarefHa and Order reuse setupList and load, and
 * MoarefHa also uses show and RowsAdapter, so changes to these static helpers affect those screens
 * too.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.OrderDetailItem;
import app.shop.ShopUtils;

/**
 * The purchase list: every product line of the user's orders, or with extra "rahgiri" the lines of
 * that order (getOrderDetails.php, ShopUtils.parseOrderDetails).
 */
public class ListKharid extends AppCompatActivity {

    /**
     * A list screen (act_list) with the shared header; returns its first list.
     */
    static RecyclerView setupList(AppCompatActivity activity, String title) {
        // The status bar colour is set before the layout is inflated; callers invoke this after
        // super.onCreate, which AppCompat needs before setContentView.
        ShopUtils.setLightStatusBar(activity, ContextCompat.getColor(activity, R.color.gray));
        activity.setContentView(R.layout.act_list);
        activity.setSupportActionBar(activity.findViewById(R.id.appbar));
        ShopUtils shopUtils = new ShopUtils(activity);
        shopUtils.setupHeader(title);
        shopUtils.hideDrawerIcon();
        shopUtils.hideCartViews();
        // Only rc_list gets a layout manager here; a second list such as rc_list2 must be set up
        // by the caller, as MoarefHa does.
        RecyclerView list = activity.findViewById(R.id.rc_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        return list;
    }

    /**
     * Shows the reply of a list request, or its toast; an empty list keeps the "loading" text
     * as the no-data text.
     */
    static void load(final AppCompatActivity activity, String url, final StringCallback onList) {
        // The URL ends with an n parameter: floor(random × 9000000000) lies in 0..8999999999, and
        // adding 1000000000 gives 1000000000..9999999999, so n always has ten digits (a random
        // value of 0.5 gives 5500000000).
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                TextView loading = activity.findViewById(R.id.loading);
                // Only the exact "errordade" reply counts as a failure; then the loading text is
                // left as it was and onList is never called.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                } else {
                    // The loading view is switched to the no-data text before onList runs; show
                    // hides it only when there are rows, so an empty reply leaves "no data" on
                    // screen.
                    loading.setText(R.string.no_data);
                    onList.onResult(result);
                }
            }
        }, false, activity, "").execute(activity.getString(R.string.url) + url + "&n=" + ((long) Math.floor(Math.random() * 9000000000L) + 1000000000L));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerView list = setupList(this, getString(R.string.listkharid));
        String rahgiri = getIntent().getStringExtra("rahgiri");
        // Without the rahgiri extra the query carries only uid, so every order's lines are
        // requested; with it, rahgiri narrows the request to that one order.
        load(this, "/getOrderDetails.php?uid=" + ShopUtils.getUserId(this) + (rahgiri == null ? "" : "&rahgiri=" + rahgiri), new StringCallback() {
            @Override
            public void onResult(String result) {
                List<String> rows = new ArrayList<>();
                for (OrderDetailItem item : ShopUtils.parseOrderDetails(result)) {
                    // With a count of 2 and a price1 of 150000, the second line reads the count
                    // label, then "2 ×", then the price as formatThousands renders it, then the
                    // toman label.
                    rows.add(item.getTitle() + "\n" + getString(R.string.count_label) + " " + item.getCount() + " × "
                            + ShopUtils.formatThousands(item.getPrice1()) + " " + getString(R.string.toman));
                }
                show(ListKharid.this, list, rows);
            }
        });
    }

    static void show(AppCompatActivity activity, RecyclerView list, List<String> rows) {
        // Only a non-empty list hides the loading view.
        if (rows.size() > 0) {
            activity.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        list.setAdapter(new RowsAdapter(rows));
    }

    /**
     * Rows of text (item_order without its buttons).
     */
    static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> rows;

        RowsAdapter(List<String> rows) {
            this.rows = rows;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
            // The shared item_order row carries Order's buttons; hiding their container leaves
            // only the text.
            view.findViewById(R.id.ln_order_buttons).setVisibility(View.GONE);
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the text view is looked up again on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_row_text)).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
