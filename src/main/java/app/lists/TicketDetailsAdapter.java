/*
 * Shows the messages of one ticket as cards, and each card's colour and alignment come from the
 * message's state. prependDetail puts a new message at the top, and appendDetails adds a batch at
 * the end. Both work on the list passed to the constructor, and both redraw the whole list.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class TicketDetailsAdapter extends RecyclerView.Adapter<TicketDetailsAdapter.TicketDetailsHolder> {

    private List<TicketMessage> details;
    private LayoutInflater inflater;


    class TicketDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView messageView, dateView;
        CardView cardView;
        LinearLayout containerView;

        public TicketDetailsHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            messageView = view.findViewById(R.id.tv_ticket_body);
            dateView = view.findViewById(R.id.tv_item_ticket_date);
            cardView = view.findViewById(R.id.cv_item_ticket);
            containerView = view.findViewById(R.id.ln_item_ticket_main);

        }

        @Override
        public void onClick(View view) {
            TicketMessage message = details.get(getAdapterPosition());

        }

    }

    /**
     * A null context leaves the list null, so getItemCount returns 0. Only the inflater and the
     * list are kept. The context is cast to Activity for the typeface call, so any other Context
     * throws ClassCastException.
     */
    public TicketDetailsAdapter(Context context, List<TicketMessage> details) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.details = details;
            ShopUtils.getAppTypeface( (Activity) context);
        }
    }
    /**
     * The list must already exist, because add(0, ...) is called on it directly. Index 0 makes the
     * new message the first row.
     */
    public void prependDetail(TicketMessage msgDetail) {
        details.add(0, msgDetail);
        notifyDataSetChanged();
        notifyItemInserted(details.size());
    }
    @Override
    public void onBindViewHolder(TicketDetailsHolder holder,
                                 final int position) {
        TicketMessage msgDetail = details.get(position);

        // State 0 gets a light green card (#DCF8C6) aligned right. Any other state, such as 1,
        // gets a white card aligned left. Both branches set both values, so a recycled holder
        // never keeps the previous row's look.
        if (msgDetail.getState() == 0) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#DCF8C6"));
            holder.containerView.setGravity(Gravity.RIGHT);
        }else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.containerView.setGravity(Gravity.LEFT);
        }

        // getText() fills tv_ticket_body and getDate() fills tv_item_ticket_date.
        holder.messageView.setText(msgDetail.getText() );
        holder.dateView.setText(msgDetail.getDate());
    }

    @Override
    public TicketDetailsHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View view = inflater.inflate(R.layout.item_ticketsdetails, parent, false);
        return new TicketDetailsHolder(view);
    }


    @Override
    public int getItemCount() {
        if (details == null)
            return 0;
        return details.size();
    }
    /**
     * A null argument is ignored. The first batch becomes the list itself, and later batches are
     * appended to its end, which also changes the caller's list object.
     */
    public void appendDetails(List<TicketMessage> details) {
        if (details != null) {
            if (this.details == null) {
                this.details = details;
            } else {
                this.details.addAll(details);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.details.size());
        }
    }

}
