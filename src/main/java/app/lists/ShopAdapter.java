/*
 * Shows shops in a RecyclerView with a name, a rounded logo and, when showLikes is true, a heart
 * icon that toggles the shop as a favorite. The constructor prepares the inflater, the typeface
 * and a shared Glide RequestOptions used by every bind. A tap on a row opens ShopsPage with the
 * shop's details as extras. Toggling a like updates the icon and sends the change through
 * ShopUtils.sendShopFavorite. It also writes the new state back onto the ShopItem2, so later binds
 * and clicks of that row read the updated value.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import telbevik.net.app.ShopsPage;
import telbevik.net.app.R;

import app.cart.AppConfig;
import app.cart.ShopItem2;
import app.shop.ShopUtils;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {
    private LayoutInflater inflater;
    private List<ShopItem2> shops;
    private Context context;
    private Typeface typeface;
    private com.bumptech.glide.request.RequestOptions imageOptions;
    /**
     * Public switch read during each bind; set it before the list is bound so the like icon is
     * shown and wired.
     */
    public boolean showLikes = false;

    public ShopAdapter(Context context, List<ShopItem2> shops) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.shops = shops;
            this.context = context;
            typeface = ShopUtils.getAppTypeface((Activity) context);
            imageOptions = new com.bumptech.glide.request.RequestOptions();
            // Built once and reused for every image: each is center-cropped and then given rounded
            // corners of 26 pixels at all four corners.
            imageOptions.centerCrop().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners(26f, 26f, 26f, 26f));
        }
    }


    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        final ShopItem2 current = shops.get(position);
        holder.nameText.setText(current.getTitle());
        String imgText = current.getImage();
        // Names of five characters or fewer get the launcher icon. Longer names load from the url
        // string resource plus "Opitures/" and the name.
        if (imgText.length() > 5) {
            Glide.with(context)
                    .load(context.getString(R.string.url) +
                            "Opitures/" + imgText)
                    .apply(imageOptions)
                    .into(holder.logoImage);
        } else {
            holder.logoImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }

        if (showLikes) {
            // A getLiked value of 0 means not liked and shows gray; any other value shows red.
            if (current.getLiked() == 0) {
                holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
            } else {
                holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
            }

            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A userId of "0" means no signed-in user, so nothing is sent and the login
                    // prompt appears.
                    if (AppConfig.userId.equals("0")){
                        ShopUtils.showLoginRequired(context);
                    }else{
                        // The state is read from the item at click time, not at bind time, so
                        // repeated taps alternate. From 0, a tap turns the icon red, sends true
                        // and stores 1; the next tap turns it gray, sends false and stores 0.
                        if (current.getLiked() == 0) {
                            holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
                            ShopUtils.sendShopFavorite(true,current.getShopId(),AppConfig.userId,context);
                            current.setLiked(1);
                        } else {
                            holder.likeIcon.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
                            ShopUtils.sendShopFavorite(false,current.getShopId(),AppConfig.userId,context);
                            current.setLiked(0);
                        }
                    }
                }
            });
        }

    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.shops_items_small, parent, false);
        return new ShopViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (shops == null) {
            return 0;
        }
        return shops.size();
    }


    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        CircleImageView logoImage;
        ImageView likeIcon;

        public ShopViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.tv_shopsellers_logo);
            nameText.setTypeface(typeface);
            logoImage = itemView.findViewById(R.id.img_shopsellers_logo);
            likeIcon = itemView.findViewById(R.id.imglike);
        }

        @Override
        public void onClick(View view) {
            // The shop is looked up by the current adapter position, so the opened page matches
            // the row now shown.
            ShopItem2 currentShop = shops.get(getAdapterPosition());

            Intent intent = new Intent(context, ShopsPage.class);
            // getCatId is sent under both "catId" and "chooseId", and the open flag travels as the
            // string String.valueOf produces.
            intent.putExtra("catId", currentShop.getCatId());
            intent.putExtra("chooseId", currentShop.getCatId());
            intent.putExtra("onvan", currentShop.getTitle());
            intent.putExtra("shopId",currentShop.getShopId());
            intent.putExtra("zaman",currentShop.getTime());
            intent.putExtra("img",currentShop.getImage());
            intent.putExtra("getIsOpen",String.valueOf(currentShop.getIsOpen()));
            intent.putExtra("fromShops","true");
            intent.putExtra("tozih",currentShop.getDescription());
            context.startActivity(intent);

        }
    }
}
