/*
 * Shows one cart row per shop, with logo, name, item count, payable total and three tap targets.
 * The payable-total button either asks the listener to offer login or runs a server minimum-order
 * check, whose reply opens the next checkout screen or shows the server's message. The details
 * button saves the shop id and passes it to the listener, and the delivery label calls
 * ShopUtils.showAreaPosts for the shop. The adapter opens its own CartDatabase to read payable
 * totals, and the Context it receives must be an Activity because it is cast for the typeface,
 * dialogs and request tasks.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import telbevik.net.app.R;
import telbevik.net.app.SabadAddress;
import telbevik.net.app.SabadKharid_s1;

import app.cart.CartDatabase;
import app.cart.HttpGetTask;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.ShopActionListener;
import app.cart.ShopItem;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private List<ShopItem> items;
    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;
    private CartDatabase dbHelper;
    /**
     * Receives "login" or a shop id from the row buttons; SabadFragment passes itself here.
     */
    private ShopActionListener listener;

    /**
     * With a null Context nothing is set, so getItemCount returns 0.
     */
    public ShopAdapter(Context c, List<ShopItem> items, ShopActionListener listener) {
        if (c != null) {
            inflater = LayoutInflater.from(c);
            this.items = items;
            this.context = c;
            typeface = ShopUtils.getAppTypeface((Activity) c);
            dbHelper = new CartDatabase(context);
            dbHelper.open();
            this.listener = listener;
        }
    }

    /**
     * The payable total must be an integer string, since it is parsed with Integer.parseInt and
     * sent as the jam parameter. While the request runs the price is hidden and the progress bar
     * shown; the callback swaps them back whatever the reply.
     */
    private void checkMinOrder(final String shopId, final String shopName, final ProgressBar loading, final TextView finalPrice) {
        int jam = Integer.parseInt(dbHelper.getTotalPayable(shopId));
        finalPrice.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        HttpGetTask minOrder = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // Replies are checked in order: "errordade" shows a toast, the exact text "ok"
                // passes the check, and any reply containing "#err" is shown in a dialog; other
                // replies only restore the views.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(context, context.getString(R.string.error_dade));
                } else if (result.equals("ok")) {
                    Intent intent;
                    // A stored user id of "0" sends the flow to SabadKharid_s1 marked "new"; any
                    // other id goes to SabadAddress with the shop id and name.
                    if (ShopUtils.getUserId(context).equals("0")) {
                        intent = new Intent(context, SabadKharid_s1.class);
                        intent.putExtra("for", "new");
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, SabadAddress.class);
                        intent.putExtra("shopId", shopId);
                        intent.putExtra("shopName", shopName);
                        context.startActivity(intent);
                    }
                } else if (result.contains("#err")) {
                    // The marker is stripped wherever it occurs, so "#errMinimum 50000" is shown
                    // as "Minimum 50000".
                    String text = result.replace("#err", "");
                    final MessageDialog dialog = new MessageDialog((Activity) context, "", text);
                    dialog.setStyle(MessageDialog.COLOR_WARNING);
                    dialog.setOkText(context.getString(R.string.ok));
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int action) {
                            if (action == 1) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
                finalPrice.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }, Boolean.FALSE, (Activity) context, context.getString(R.string.loading));
        minOrder.execute(context.getString(R.string.url) + "getJobs.php?job=minOrder&jam=" + jam
                        + "&shopId=" + shopId);
    }

    /**
     * Inner class so the adapter's typeface is applied to each text view once, when the row is
     * inflated.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {

        TextView title, summary, value, freeDelivery, details, finalPrice;
        ProgressBar loading;
        CircleImageView logo;

        public ShopViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.img);
            loading = itemView.findViewById(R.id.pg_loading);
            title = itemView.findViewById(R.id.tv_onvan);
            title.setTypeface(typeface);
            freeDelivery = itemView.findViewById(R.id.tv_free_peyk);
            freeDelivery.setTypeface(typeface);
            value = itemView.findViewById(R.id.tv_val);
            value.setTypeface(typeface);
            summary = itemView.findViewById(R.id.tv_onvans);
            summary.setTypeface(typeface);
            finalPrice = itemView.findViewById(R.id.tv_nahaie);
            finalPrice.setTypeface(typeface);
            details = itemView.findViewById(R.id.tv_joziyat);
            details.setTypeface(typeface);
        }
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) {
        final ShopItem item = items.get(position);

        String logoUrl = item.getLogo();
        // Logo names of five or fewer characters, including an empty one, get the launcher icon;
        // longer names are loaded from the "Opitures/" folder under the server URL. Both branches
        // set the image so a recycled row never keeps another shop's logo.
        if (logoUrl.length() > 5) {
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + logoUrl).into(holder.logo);
        } else {
            holder.logo.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }

        holder.title.setText(item.getName());
        // The two labels and the two values are line-aligned: the count label faces the quantity
        // and the price label faces the formatted total.
        holder.summary.setText(context.getString(R.string.num_of_prods)
                + "\n" + context.getString(R.string.order_price));
        // The raw price string passes through formatNumberString and then formatThousands before
        // the currency label is appended.
        String price = ShopUtils.formatThousands(ShopUtils.formatNumberString(item.getPrice()));
        holder.value.setText(item.getQuantity()
                + "\n" + price
                + context.getString(R.string.toman) + " "
        );
        holder.finalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When buying without registration is enabled and the user id is "0", the listener
                // is asked to offer login instead of checking the order.
                if (ShopUtils.isBuyWithoutRegistration(context)
                        && ShopUtils.getUserId(context).equals("0")) {
                    listener.onAction("login");
                } else {
                    ShopUtils.saveShopId(context, item.getShopId());
                    checkMinOrder(item.getShopId(), item.getName(), holder.loading, holder.finalPrice);
                }
            }
        });

        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop id is saved before the listener opens that shop.
                ShopUtils.saveShopId(context, item.getShopId());
                listener.onAction(item.getShopId());
            }
        });

        holder.freeDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopUtils.showAreaPosts(context, item.getShopId());
            }
        });
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sabads2_row, parent, false);
        return new ShopViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
