/*
 * Shows sub-category titles as selectable rows and keeps at most one of them highlighted. A tap
 * stores the row's position and sends that item's website value to the listener's selectCategory.
 * It then rebinds every row so the highlight moves. setSelectedPosition lets callers move the
 * highlight without notifying the listener.
 */
package app.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telbevik.net.app.R;

import app.cart.RefreshListener;
import app.cart.ProfileData;

public class SubCatsAdapter extends RecyclerView.Adapter<SubCatsAdapter.SubCatViewHolder> {

    private LayoutInflater inflater;
    private List<ProfileData> items;
    private Context context;
    RefreshListener listener;

    /**
     * -1 means no row is highlighted, which is the starting state.
     */
    int selectedPosition = -1;


    public SubCatsAdapter( Context context, List<ProfileData> items, RefreshListener listener) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            this.listener = listener;
        }
    }

    @Override public SubCatViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sub_cats_row, parent, false);
        return new SubCatViewHolder(view);
    }

    @Override public void onBindViewHolder( SubCatViewHolder holder, int position) {
        ProfileData item = items.get(position);
        holder.titleView.setText(item.getAddress());

        // Both branches set background and text color because holders are reused, and a recycled
        // row would otherwise keep an old highlight.
        if (selectedPosition == position) {
            holder.titleView.setBackgroundResource(R.drawable.round_subcats_fill);
            holder.titleView.setTextColor(Color.WHITE);
        }else{
            holder.titleView.setBackgroundResource(R.drawable.round_subcats);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.productha_subcats_selected));
        }
    }


    @Override public int getItemCount() {
        return ( items == null ) ? 0 : items.size();
    }

    class SubCatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;

        public SubCatViewHolder(View itemView) {
            super(itemView);
            // register for clicks
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.onvan);

        }

        @Override public void onClick(View v) {
            try {
                // The selection is stored before the listener call, so if the call throws, the
                // exception is only logged and the new highlight is not drawn until the next
                // rebind.
                selectedPosition = getAdapterPosition();
                ProfileData item = items.get(selectedPosition);
                listener.selectCategory(item.getWebsite());
                // The whole list is rebound so the previously selected row loses its fill.
                SubCatsAdapter.this.notifyDataSetChanged();


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Bounds are not checked. A value outside the list, such as -1, leaves every row
     * unhighlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
