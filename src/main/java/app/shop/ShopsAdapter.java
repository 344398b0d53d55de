/*
 * Binds a list of ShopItem2 shops to cards that show title, description, delivery time, address,
 * image, open or closed state, comment count, likes, dislikes and a favourite heart. A tap on a
 * card opens a product screen for the shop. Separate taps open comments, shop info or area posts,
 * send a like or dislike vote, or toggle the favourite. Vote replies write new counts into the
 * item before its row is redrawn, while the favourite flips locally at once. setFilter stores a
 * title substring, and onBindViewHolder collapses the rows whose title lacks it instead of
 * removing them.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.AppConfig;
import app.cart.HttpGetTask;
import app.cart.ShopItem2;
import app.cart.StringCallback;
import app.cart.ToastHelper;

import telbevik.net.app.Comments;
import telbevik.net.app.ShopsPage;
import telbevik.net.app.Products;
import telbevik.net.app.R;
import telbevik.net.app.ShopInfo;

public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopViewHolder> {

    private LayoutInflater inflater;
    private List<ShopItem2> items;
    private Context context;
    /**
     * Substring a title must contain to stay visible; null or empty shows every row.
     */
    private String filter;
    private Typeface typeface;

    /**
     * With a null context nothing is set, so items stays null and getItemCount reports 0. A
     * non-null context must be an Activity, because the typeface lookup and the vote requests cast
     * it.
     */
    public ShopsAdapter(Context context, List<ShopItem2> data) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
            items = data;
            this.context = context;
            typeface = ShopUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.shops_items, parent, false);
        return new ShopViewHolder(view);
    }

    /**
     * Users with id "0" only get a toast. Otherwise the vote goes out as a GET with what set to
     * "like" or "disLike" by the click handlers. The error marker, or a reply containing #err,
     * gives a toast, the latter showing the reply without #err. A JSON reply sets likes and
     * dislikes on the item at position, and notifyItemChanged then redraws it.
     */
    private void sendVote(String id, String what, final int position) {
        if (ShopUtils.getUserId(context).equals("0")) {
            ToastHelper.showToast(context, context.getString(R.string.only_users_can_do_that));

        } else {
            // Random number appended to the request to avoid cached responses
            long n = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;
            new HttpGetTask(new StringCallback() {
                @Override
                public void onResult(String result) {
                    if (result.equals("errordade")) {
                        ToastHelper.showToast(context, context.getString(R.string.problemload));
                    } else if (result.contains("#err")) {
                        ToastHelper.showToast(context, result.replace("#err", ""));
                    } else {
                        try {
                            JSONObject response = new JSONObject(result);
                            // optInt gives 0 for a missing key, so a reply without counts sets
                            // both numbers to zero.
                            items.get(position).setLikes(response.optInt("likes"));
                            items.get(position).setDislikes(response.optInt("dislikes"));
                            notifyItemChanged(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, Boolean.FALSE, (Activity) context, "")
                    .execute(context.getString(R.string.url) + "/getLikeDislike.php?" +
                            "n=" + n + "&uid=" + ShopUtils.getUserId(context) + "&what=" + what + "&id=" + id);
        }
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) {

        // Sets every shown field and both branches of each visibility on every bind, so nothing
        // carries over from the item a recycled holder showed before. The listeners below capture
        // item and position from this bind.
        final ShopItem2 item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        holder.deliverTimeText.setText(item.getDeliverTime());
        holder.addressText.setText(item.getAddress());

        String image = item.getImage();
        // Image names of five characters or fewer fall back to the launcher icon.
        if (image.length() > 5) {
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + image).into(holder.shopImage);
        } else {
            holder.shopImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }

        // An open status of 0 shows the closed GIF, closedImage and tatilText with
        // getAcceptOrders(). Then a getTatilsStatus() of 1 shows tatilsText. Otherwise
        // timeLeftText hides for "-1", shows the generic minutes text for "0", and shows any other
        // value in orange before the accept_orders text.
        if (item.getOpenStatus() == 0) {
            Glide.with(context).asGif().load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.openCloseIcon);
            holder.closedImage.setVisibility(View.VISIBLE);
            holder.tatilText.setVisibility(View.VISIBLE);
            holder.tatilText.setText(item.getAcceptOrders());
            if (item.getTatilsStatus() == 1) {
                holder.tatilsText.setVisibility(View.VISIBLE);
                holder.timeLeftText.setVisibility(View.GONE);
            } else {
                holder.tatilsText.setVisibility(View.GONE);
                holder.timeLeftText.setVisibility(View.VISIBLE);
                if (item.getAcceptOrders().equals("-1")) {
                    holder.timeLeftText.setVisibility(View.GONE);
                } else if (!item.getAcceptOrders().equals("0")) {
                    holder.timeLeftText.setText(Html.fromHtml("<font color='#FA8E03'>" +
                            item.getAcceptOrders() + "</font>" + " " + context.getString(R.string.accept_orders)));
                } else {
                    holder.timeLeftText.setText(Html.fromHtml(context.getString(R.string.from) + context.getString(R.string.accept_orders_in_some_mins)));
                }
            }
        } else {
            Glide.with(context).asGif().load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.openCloseIcon);
            holder.closedImage.setVisibility(View.GONE);
            holder.tatilText.setVisibility(View.GONE);
            holder.timeLeftText.setVisibility(View.GONE);
            holder.tatilsText.setVisibility(View.GONE);
        }

        holder.commentCountText.setText(item.getCommentCount() + "");

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(context, Comments.class);
                mainIntent.putExtra("admins",  "admin");
                // The id must be a decimal integer string, because it is parsed for this extra.
                mainIntent.putExtra("id", Integer.parseInt(item.getId()));
                mainIntent.putExtra("onvan", item.getTitle());
                context.startActivity(mainIntent);
            }
        });

        holder.likesText.setText(item.getLikes() + "");
        holder.dislikesText.setText(item.getDislikes() + "");

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {

                sendVote(item.getId(), "like", position);
            }
        });

        holder.dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                sendVote(item.getId(), "disLike", position);
            }
        });

        holder.freeDeliveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopUtils.showAreaPosts(context, item.getId());
            }
        });

        // Case-sensitive substring test. A hidden row gets 0x0 layout params, so the else branch
        // has to restore full width and wrap height on a holder that may have been collapsed.
        if (filter != null && filter.length() > 0 && !item.getTitle().contains(filter)) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        holder.shopInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent start = new Intent(context,
                        ShopInfo.class);
                start.putExtra("shopId", item.getId());
                context.startActivity(start);

            }
        });

        holder.shopInfoView.setVisibility(View.VISIBLE);
        // likeState 0 draws the heart grey; any other value draws it red.
        if(item.getLikeState() == 0){
            holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
        } else {
            holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
        }

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View argView) {

                // A user id of "0" is sent to login. Otherwise colour and likeState flip at
                // once, without waiting on the favourite request.
                if(AppConfig.userId.equals("0")){
                    ShopUtils.showLoginRequired(context);
                }  else if (item.getLikeState() == 0) {
                    holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
                    ShopUtils.sendShopFavorite(true, item.getId(), AppConfig.userId, context);
                    item.setLikeState(1);
                } else {
                    holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
                    ShopUtils.sendShopFavorite(false, item.getId(), AppConfig.userId, context);
                    item.setLikeState(0);
                }
            }
        });


    }

    /**
     * Finds all views once and applies the adapter's typeface. As an inner class it reads typeface
     * and items from the adapter, and it is the click listener of the whole card.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleText;
        TextView descriptionText;
        TextView deliverTimeText;
        CircleImageView shopImage;
        LinearLayout commentLayout;
        LinearLayout likeLayout;
        LinearLayout dislikeLayout;
        TextView commentCountText;
        TextView likesText;
        TextView dislikesText;
        ImageView closedImage;
        TextView tatilText;
        TextView timeLeftText;
        TextView tatilsText;
        TextView freeDeliveryText;
        TextView addressText;
        ImageView likeIcon;
        ImageView openCloseIcon;
        TextView shopInfoView;

        public ShopViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            shopInfoView = itemView.findViewById(R.id.img_shopitem_info);
            shopInfoView.setTypeface(typeface);
            commentLayout = itemView.findViewById(R.id.ln_comment);
            likeLayout = itemView.findViewById(R.id.ln_like);
            dislikeLayout = itemView.findViewById(R.id.ln_dis_like);
            closedImage = itemView.findViewById(R.id.img_tatil);
            likesText = itemView.findViewById(R.id.tv_likes);
            likesText.setTypeface(typeface);
            dislikesText = itemView.findViewById(R.id.tv_dis_likes);
            dislikesText.setTypeface(typeface);
            freeDeliveryText = itemView.findViewById(R.id.tv_free_peyk);
            freeDeliveryText.setTypeface(typeface);
            tatilsText = itemView.findViewById(R.id.tv_tatils);
            tatilsText.setTypeface(typeface);
            tatilText = itemView.findViewById(R.id.tv_tatil);
            tatilText.setTypeface(typeface);
            timeLeftText = itemView.findViewById(R.id.tv_time_left);
            timeLeftText.setTypeface(typeface);
            commentCountText = itemView.findViewById(R.id.tv_comment);
            commentCountText.setTypeface(typeface);
            titleText = itemView.findViewById(R.id.onvan);
            titleText.setTypeface(typeface);
            titleText.setSelected(true);
            deliverTimeText = itemView.findViewById(R.id.time_deliver);
            deliverTimeText.setTypeface(typeface);
            addressText = itemView.findViewById(R.id.address);
            addressText.setTypeface(typeface);
            descriptionText = itemView.findViewById(R.id.tozih);
            descriptionText.setTypeface(typeface);
            shopImage = itemView.findViewById(R.id.img);
            likeIcon = itemView.findViewById(R.id.imglike);
            openCloseIcon = itemView.findViewById(R.id.tv_open_close);

        }

        /**
         * Products or ShopsPage opens depending on the list-view setting. The category id goes in
         * both as catId and as chooseId.
         */
        @Override
        public void onClick(View v) {

            // Read at click time, so the item follows the row's current position rather than the
            // one it had at bind.
            ShopItem2 currentItem = items.get(getAdapterPosition());
            Intent start;
            if (ShopUtils.isListViewEnabled(context)) {
                start = new Intent(context, Products.class);
            } else {
                start = new Intent(context, ShopsPage.class);
            }
            // catId, chooseId, shopId and fromShops match the argument keys that
            // ShopCategoriesFragment reads.
            start.putExtra("catId", currentItem.getCatId());
            start.putExtra("chooseId", currentItem.getCatId());
            start.putExtra("onvan", currentItem.getTitle());
            start.putExtra("shopId", currentItem.getId());
            start.putExtra("zaman", currentItem.getDeliverTime());
            start.putExtra("img", currentItem.getImage());
            start.putExtra("getIsOpen", String.valueOf(currentItem.getOpenStatus()));
            start.putExtra("fromShops", "true");
            start.putExtra("tozih", currentItem.getNotes());
            context.startActivity(start);

        }

    }

    @Override
    public int getItemCount() {
        // Null items, as after a null context, count as zero rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Rebinds every row so each one checks its title against the new filter; the item count stays
     * the same.
     */
    public void setFilter(String filter){
        this.filter = filter;
        notifyDataSetChanged();
    }

}
