/*
 * Shows a list of messages in a RecyclerView, each row with a title, text, date, an optional icon
 * and an optional delete button. onCreateViewHolder inflates a row and MessageViewHolder applies
 * the app typeface once per created view, while onBindViewHolder fills the row from the
 * MessageItem at that position. Deleting goes through a confirmation MessageDialog and then an
 * HTTP GET to the server, and the item leaves the shared list only in that request's callback. The
 * Context passed in must be an Activity, since it is cast for the typeface, the dialog and the
 * request task.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import telbevik.net.app.R;

import app.cart.HttpGetTask;
import app.cart.ActionListener;
import app.cart.MessageDialog;
import app.cart.MessageItem;
import app.cart.StringCallback;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    /**
     * The backing list; it may stay null until addMessages runs, and getItemCount treats null as
     * an empty list.
     */
    private List<MessageItem> messages;
    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;

    /**
     * With a null Context every field stays null, so the adapter reports zero items.
     */
    public MessageAdapter(Context c, List<MessageItem> messages) {
        if (c != null) {
            inflater = LayoutInflater.from(c);
            this.messages = messages;
            this.context = c;
            typeface = ShopUtils.getAppTypeface((Activity) c);
        }
    }

    /**
     * Inner rather than static so it can read the adapter's typeface; the typeface is set here
     * once per inflated row, not on every bind.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton;
        TextView title;
        TextView date;
        TextView message;
        ImageView notificationIcon;

        public MessageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_onvan);
            title.setTypeface(typeface);
            date = itemView.findViewById(R.id.tv_date);
            date.setTypeface(typeface);
            message = itemView.findViewById(R.id.tv_msg);
            message.setTypeface(typeface);
            deleteButton = itemView.findViewById(R.id.img_del);
            notificationIcon = itemView.findViewById(R.id.img_notification);
        }
    }

    /**
     * When no list is held yet, the given list object itself is adopted, so later additions also
     * change the caller's list; otherwise its items are appended after the existing ones.
     */
    public void addMessages(List<MessageItem> messages) {
        if (this.messages == null) {
            this.messages = messages;
        } else {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
        notifyItemInserted(this.messages.size());
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder messageViewHolder, final int position) {
        final MessageItem curItem = messages.get(position);
        messageViewHolder.title.setText(curItem.getTitle());
        messageViewHolder.message.setText(curItem.getMessage());
        messageViewHolder.date.setText(curItem.getDate());
        // Rows are recycled, so both branches set the visibility; a delete flag of "0" hides the
        // button and any other value shows it.
        if (curItem.getDeleteFlag().equals("0")) {
            messageViewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            messageViewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so it captures the item now shown in this row,
        // not the one from an earlier bind.
        messageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog((Activity) context, "", context.getString(R.string.are_you_sure_to_delete_message));
                dialog.setStyle(MessageDialog.COLOR_WARNING);
                dialog.setOkText(context.getString(R.string.yes));
                dialog.setCancelText(context.getString(R.string.no));
                dialog.setListener(new ActionListener() {
                    @Override
                    public void onAction(int action) {
                        // Action 1 is the button labelled "yes" and action 2 the one labelled
                        // "no"; any other value leaves the dialog open.
                        if (action == 1) {
                            dialog.dismiss();
                            // random 10-digit request number
                            long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                            // The result string is not inspected: any reply removes the item
                            // locally. The query carries the random number, the stored user id and
                            // the message id.
                            new HttpGetTask(new StringCallback() {
                                @Override
                                public void onResult(String s) {
                                    // by item, as an earlier removal may have moved it
                                    messages.remove(curItem);
                                    notifyDataSetChanged();
                                }

                            }, Boolean.FALSE, (Activity) context, "").execute(context.getString(R.string.url) + "/getDelMsg.php?n=" + n + "&uid=" + ShopUtils.getUserId(context) + "&id=" + curItem.getId());
                        }
                        if (action == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        // An icon string of four or more characters is loaded as an image by Glide; shorter ones,
        // such as an empty string, hide the icon so a recycled row does not keep an old image.
        if (curItem.getIcon().length() > 3) {
            messageViewHolder.notificationIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(curItem.getIcon()).into(messageViewHolder.notificationIcon);
        } else {
            messageViewHolder.notificationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.msgbox_items, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

}
