/*
 * Lists support tickets with their title, status and dates. Tapping a ticket opens TicketsDetails,
 * passing its id under 'id' and its title under 'onvan'. The status text also picks the status
 * background: if it contains the did_not string resource the unread drawable is used, otherwise
 * the read one. The constructor keeps the list and context that the holders and binding read, and
 * addTickets grows that list.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;
import telbevik.net.app.R;
import telbevik.net.app.TicketsDetails;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketViewHolder> {

    private List<TicketListItem> tickets;
    private LayoutInflater inflater;
    private Context context;


    class TicketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, statusView, datesView;

        public TicketViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.tv_ticket_onvan);
            statusView = view.findViewById(R.id.tv_ticket_stat);
            datesView = view.findViewById(R.id.tv_ticket_dates);


        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes tickets directly, so it must be within 0..size-1 or get
            // throws IndexOutOfBoundsException.
            TicketListItem ticketListItem = tickets.get(getAdapterPosition());
            Intent intent = new Intent(context, TicketsDetails.class);
            intent.putExtra("id", ticketListItem.getId());
            intent.putExtra("onvan", ticketListItem.getTitle());
            context.startActivity(intent);

        }

    }

    /**
     * A null context leaves the list null, so getItemCount gives 0. The cast to Activity throws
     * ClassCastException for any other Context.
     */
    public TicketsAdapter(Context context, List<TicketListItem> tickets) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.tickets = tickets;
            this.context = context;
            ShopUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * A null argument is ignored. The first batch becomes the list itself, and later ones are
     * appended, which also changes the caller's list object.
     */
    public void addTickets(List<TicketListItem> tickets) {
        if (tickets != null) {
            if (this.tickets == null) {
                this.tickets = tickets;
            } else {
                this.tickets.addAll(tickets);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.tickets.size());
        }
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder,
                                 final int position) {
        TicketListItem t = tickets.get(position);

        holder.titleView.setText(t.getTitle() );
        holder.datesView.setText(t.getDates());
        holder.statusView.setText(t.getStatus());

        int res ;
        // This tests containment, not equality, so any status that includes the did_not text
        // counts as unread, even with other words around it. getStatus must be non-null.
        if (t.getStatus().contains( context.getString(R.string.did_not ) ) )
            res =R.drawable.tickets_unread  ;
        else
            res =R.drawable.tickets_read  ;

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the earlier
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN)
            holder.statusView.setBackgroundDrawable( ContextCompat.getDrawable(context, res ) );
        else
            holder.statusView.setBackground( ContextCompat.getDrawable(context, res ) );

    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View view = inflater.inflate(R.layout.item_tickets, parent, false);
        return new TicketViewHolder(view);
    }


    @Override
    public int getItemCount() {
        if (tickets == null)
            return 0;
        return tickets.size();
    }

}
