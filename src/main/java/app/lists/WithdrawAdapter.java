/*
 * Lists the user's withdrawal requests in a RecyclerView; each row shows amount, status and date,
 * plus a delete button for requests that can still be cancelled. Pressing delete opens a
 * confirmation MessageDialog. Confirming hides the button, closes the dialog and posts a cancel
 * request for that row's id, then reports the server reply in a toast. The context must be an
 * Activity, since both the dialog and HttpPostTask take it cast to one. addItems extends the same
 * list that binding reads.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telbevik.net.app.R;

import app.cart.AppConfig;
import app.cart.ActionListener;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder> {
    private LayoutInflater inflater;
    private List<PaymentItem> items;
    private Context context;

    public WithdrawAdapter(Context context, List<PaymentItem> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
        }
    }

    /**
     * Null is ignored; otherwise the first list is adopted by reference and later ones are
     * appended.
     */
    public void addItems(List<PaymentItem> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.items.size());
        }
    }

    @Override
    public void onBindViewHolder(WithdrawViewHolder holder, int position) {
        final PaymentItem currentItem = items.get(position);
        // The amount string goes through ShopUtils.formatThousands and is wrapped in a label
        // prefix and a currency suffix; status and date are shown as stored.
        holder.priceText.setText("مبلغ : "+ ShopUtils.formatThousands(currentItem.getAmount())+" تومان");
        holder.statusText.setText("وضعیت : "+currentItem.getStatus());

        holder.dateText.setText(currentItem.getDate());


        // Only the exact string "1" makes a row cancelable. The else branch hides the button
        // again, because a recycled holder may still show it from an earlier row.
        if (currentItem.getCancelable().equals("1")) {

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MessageDialog dialog = new MessageDialog((Activity) context,"","آیا از حذف درخواست مطمئن هستید؟");
                    dialog.setStyle(MessageDialog.COLOR_WARNING);
                    dialog.setOkText("بله");
                    dialog.setCancelText("خیر");
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int which) {
                            // Action 1 hides the button at once, before any reply arrives, and
                            // sends the request; action 2 only closes the dialog; any other value
                            // does nothing.
                            if (which == 1){
                                holder.deleteButton.setVisibility(View.GONE);
                                dialog.dismiss();
                                // random value sent as the "n" query parameter of the request URL
                                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                                // currentItem is captured at bind time, so the request carries
                                // that row's id as "rowid", together with the user id and the two
                                // fixed flags.
                                String encodedParams = new Uri.Builder().
                                        appendQueryParameter("rowid", currentItem.getId()).
                                        appendQueryParameter("uid", AppConfig.userId).
                                        appendQueryParameter("submitCancel", "true").
                                        appendQueryParameter("app", "true").build().getEncodedQuery();
                                new HttpPostTask(new StringCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        // Only "errordade" and "ok" produce a message; any other
                                        // reply is ignored, and the button stays hidden either
                                        // way.
                                        if (result.equals("errordade")) {
                                            ToastHelper.showToast(context, "اتصال اینترنت را بررسی کنید");
                                        } else if (result.equals("ok")) {
                                            ToastHelper.showToast(context, "درخواست شما با موفقیت لغو شد");
                                        }
                                    }
                                }, false, (Activity) context, "", encodedParams).execute(context.getString(R.string.url) + "/kifpul_bardasht_reqs.php?n=" + n);
                            }
                            if (which == 2){
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }


    @Override
    public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_withdraw, parent, false);
        return new WithdrawViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    class WithdrawViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView priceText, statusText, dateText;
        Button deleteButton;

        public WithdrawViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            priceText = itemView.findViewById(R.id.tv_withdraw_price);
            statusText = itemView.findViewById(R.id.tv_withdraw_stat);
            dateText = itemView.findViewById(R.id.tv_withdraw_dates);
            deleteButton = itemView.findViewById(R.id.bt_withdraw_del);
        }

        @Override
        public void onClick(View view) {
            PaymentItem currentItem = items.get(getAdapterPosition());
        }
    }
}
