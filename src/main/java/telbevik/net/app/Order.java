/*
 * Lists the user's orders and lets each row open its items, follow delivery on a map, or rate the
 * order. loadOrders fetches and parses the orders through ListKharid.load, and OrderAdapter binds
 * each OrderItem to an item_order row with three buttons. A finished rating calls loadOrders
 * again, which installs a fresh adapter so the rows reflect the new reply.
 */
package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cart.FeedbackDialog;
import app.cart.MapDialog;
import app.cart.ResultCallback;
import app.cart.StringCallback;
import app.lists.OrderItem;
import app.shop.ShopUtils;

/**
 * The user's orders (getOrders.php, ShopUtils.parseOrders): each opens its items in ListKharid, one
 * on its way (displayPeykOnMap) is followed on MapDialog, a delivered one not yet rated is rated
 * with FeedbackDialog.
 */
public class Order extends AppCompatActivity {
    /**
     * Kept as a field because loadOrders runs again after a rating and needs the same list.
     */
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = ListKharid.setupList(this, "سفارش های من");
        loadOrders();
    }

    private void loadOrders() {
        ListKharid.load(this, "/getOrders.php?uid=" + ShopUtils.getUserId(this), new StringCallback() {
            @Override
            public void onResult(String result) {
                List<OrderItem> orders = ShopUtils.parseOrders(result);
                // As in ListKharid.show, an empty order list leaves the no-data text visible.
                if (orders.size() > 0) {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                }
                // Each load installs a new adapter rather than updating the old one.
                list.setAdapter(new OrderAdapter(orders));
            }
        });
    }

    class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<OrderItem> orders;

        OrderAdapter(List<OrderItem> orders) {
            this.orders = orders;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unlike ListKharid.RowsAdapter, the row keeps its button container.
            return new RecyclerView.ViewHolder(LayoutInflater.from(Order.this).inflate(R.layout.item_order, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final OrderItem order = orders.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.tv_row_text)).setText(getString(R.string.order_code) + " " + order.getTracking()
                    + "\n" + order.getOrders() + "\n" + ShopUtils.formatThousands(order.getPrice()) + " " + getString(R.string.toman)
                    + " - " + order.getPaymentName() + "\n" + order.getDate() + " - " + order.getStatus());
            row.findViewById(R.id.bt_order_items).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking code is passed as rahgiri, so ListKharid requests only this
                    // order's lines.
                    startActivity(new Intent(Order.this, ListKharid.class).putExtra("rahgiri", order.getTracking()));
                }
            });
            // Visibility is set on every bind because rows are recycled; otherwise a reused row
            // could keep another order's map button.
            row.findViewById(R.id.bt_order_map).setVisibility(order.getDisplayPeykOnMap().equals("1") ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.bt_order_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the full position URL, built from the user id and the
                    // order's tracking code.
                    new MapDialog(Order.this, getString(R.string.url) + "/getPeykPosition.php?uid="
                            + ShopUtils.getUserId(Order.this) + "&rahgiri=" + order.getTracking());
                }
            });
            // The rate button shows only when delivered is "1" and doneNazarSanji is not "1";
            // every other combination hides it.
            row.findViewById(R.id.bt_order_rate).setVisibility(order.getDelivered().equals("1")
                    && !order.getDoneNazarSanji().equals("1") ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.bt_order_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FeedbackDialog(Order.this, order.getTracking()).setCallback(new ResultCallback() {
                        @Override
                        public void onResult(String orderCode) {
                            // The returned order code is ignored; the whole list is fetched again.
                            loadOrders();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }
}
