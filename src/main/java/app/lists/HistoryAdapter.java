/*
 * Binds AccountItem rows to item_history views. The list may start as null and grow through
 * addItems, and getItemCount treats null as empty, so nothing is shown until data arrives. Each
 * holder sets the app typeface on its three text views once, when it is created. Binding then only
 * replaces the texts, with the amount passed through ShopUtils.formatThousands.
 */
package app.lists;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telbevik.net.app.R;

import app.shop.ShopUtils;

/**
 * Lists account history rows: what each was for, its date and its amount.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private LayoutInflater inflater;
    private List<AccountItem> items;
    private Typeface typeface;

    public HistoryAdapter(Activity activity, List<AccountItem> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        // Loaded once here and shared by every holder this adapter creates.
        this.typeface = ShopUtils.getAppTypeface(activity);
    }

    /**
     * A null argument is ignored. Otherwise the items are appended to the existing list, or become
     * the list when none is held yet.
     */
    public void addItems(List<AccountItem> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = items;
            } else {
                // Appends into the list object already held, which may be the caller's own list,
                // so the caller sees the added rows too.
                this.items.addAll(items);
            }
            // Rebinds every row rather than only the appended range.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // position is below getItemCount, which is 0 while items is null, so items is non-null
        // here.
        AccountItem currentItem = items.get(position);
        holder.babatText.setText(currentItem.getBabat());
        holder.dateText.setText(currentItem.getDate());
        holder.amountText.setText(ShopUtils.formatThousands(currentItem.getAmount()));
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.item_history, parent, false));
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Inner rather than static so the holder can read the adapter's typeface field.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView babatText, dateText, amountText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            babatText = itemView.findViewById(R.id.tv_history_babat);
            dateText = itemView.findViewById(R.id.tv_history_date);
            amountText = itemView.findViewById(R.id.tv_history_amount);
            // Set once at creation: a recycled holder keeps its typeface, so binding only changes
            // text.
            babatText.setTypeface(typeface);
            dateText.setTypeface(typeface);
            amountText.setTypeface(typeface);
        }
    }
}
