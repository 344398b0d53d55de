/*
 * Shows a list of ProfileData items as category cards in a RecyclerView and opens a screen when
 * one is tapped. Each row shows the item's address as its title and an image that Glide loads from
 * the url string resource plus "Opitures/" plus the item's phone value. The public twoColumn and
 * newStyle flags pick the row layout when holders are created, so they must be set before the list
 * first lays out. The constructor used sets isSecondary, which picks both the corner rounding and
 * the click routing. Clicks choose an activity from the website and city values, ShopUtils
 * settings and the snapCategory resource.
 */
package app.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telbevik.net.app.Cats;
import telbevik.net.app.CatsProds;
import telbevik.net.app.Cats_digi;
import telbevik.net.app.PeykReq;
import telbevik.net.app.ShopsPage;
import telbevik.net.app.Products;
import telbevik.net.app.R;
import telbevik.net.app.Shops;
import telbevik.net.app.Subcats;

import app.cart.RefreshListener;
import app.cart.ProfileData;

public class CatsAdapter extends RecyclerView.Adapter<CatsAdapter.CatViewHolder> {

    private LayoutInflater inflater;
    private List<ProfileData> items;
    private Context context;
    private Typeface typeface;
    private com.bumptech.glide.request.RequestOptions topRoundOptions;
    private com.bumptech.glide.request.RequestOptions sideRoundOptions;
    /**
     * Set only by the two-argument constructor; it is never reset afterwards.
     */
    Boolean isSecondary= false;
    /**
     * Read both when inflating rows and when routing clicks, so changing it after holders exist
     * leaves old rows in the old layout but sends their clicks down the new route.
     */
    public Boolean twoColumn= false;
    public boolean newStyle=false;

    /**
     * Builds only sideRoundOptions, with corner values radius, 0, radius, 0. topRoundOptions stays
     * null, which binding never reads because isSecondary stays false.
     */
    public CatsAdapter( Context context , List<ProfileData> items,RefreshListener listener) {
        // With a null context every field stays unset, items included, so getItemCount returns 0
        // and no row is ever created or bound.
        if (context != null) {

            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            this.typeface = ShopUtils.getDefaultTypeface(context);
            // getDimension returns pixels. GranularRoundedCorners takes top-left, top-right,
            // bottom-right, bottom-left, so radius, 0, radius, 0 rounds the top-left and
            // bottom-right corners.
            float radius=this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
            sideRoundOptions = new com.bumptech.glide.request.RequestOptions();
            // The crop runs first so the corners are cut from the already cropped bitmap.
            sideRoundOptions.centerCrop().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners(radius, 0,radius, 0));
        }
    }

    /**
     * Marks the adapter secondary and builds only topRoundOptions, with corner values radius,
     * radius, 0, 0. Binding then never reads sideRoundOptions.
     */
    public CatsAdapter( Context context , List<ProfileData> items) {
        if (context != null) {
            isSecondary=true;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            this.typeface = ShopUtils.getDefaultTypeface(context);
            float radius=this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
            topRoundOptions = new com.bumptech.glide.request.RequestOptions();
            // Corner values radius, radius, 0, 0 round only the two top corners.
            topRoundOptions.centerCrop().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners(radius, radius, 0, 0));
        }
    }

    @Override public CatViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view;
        // twoColumn wins over newStyle, which matters only for single-column lists.
        if(twoColumn) {
            view = inflater.inflate(R.layout.cat_row_2col, parent, false);
        }
        else {
            if(newStyle){
                view = inflater.inflate(R.layout.item_cat_newstyle, parent, false);
            }else{
                view = inflater.inflate(R.layout.cat_row2, parent, false);
            }
        }
        return new CatViewHolder(view);
    }

    @Override public void onBindViewHolder( CatViewHolder holder, int position) {
        ProfileData item = items.get(position);
        holder.titleView.setText(item.getAddress());
        // A phone value shorter than 3 characters, such as "" or "ab", shows the bundled logo with
        // no network request.
        if(item.getPhone().length()<3){
            holder.imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.logo));
        }else
        if(item.getPhone().contains("gif")) {
            com.bumptech.glide.Glide.with(context).asGif().load(context.getString(R.string.url)+"Opitures/"+item.getPhone()).into(holder.imageView);
        }else
        if(isSecondary){
            com.bumptech.glide.Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+item.getPhone()).apply(topRoundOptions).into(holder.imageView);
        }else {
            com.bumptech.glide.Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+item.getPhone()).apply(sideRoundOptions).into(holder.imageView);
        }
    }

    @Override public int getItemCount() {
        // A null list counts as empty.
        return ( items == null ) ? 0 : items.size();
    }

    class CatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView imageView;
        public CatViewHolder(View itemView) {
            super(itemView);
            // register for clicks
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.onvan);
            // The typeface is shared by the whole adapter, so it is set once per holder here
            // rather than on each bind.
            titleView.setTypeface(typeface);
            imageView = itemView.findViewById(R.id.image);

        }

        @Override public void onClick(View v) {
            Intent intent;
            // The position is read at click time, so the item matches the current list even after
            // rows have moved.
            ProfileData item = items.get(getAdapterPosition());
            // A website of "0" skips every other rule and opens PeykReq with no extras.
            if(item.getWebsite().equals("0")){
                context.startActivity(new Intent(context, PeykReq.class));
            }
            else {
                if (twoColumn) {
                    // The multi-seller check comes before the city test. For example, a city of
                    // "0" with multi-seller off opens Products, but with both ShopUtils checks
                    // true it opens Shops.
                    if(ShopUtils.isMultiSeller(context) && ShopUtils.isMultiSellerDisSellers(context)){
                        intent =new Intent(context, Shops.class);
                    }else if(item.getCity().equals("0")){
                        intent =new Intent(context, Products.class);
                    }else{
                        if(context.getResources().getBoolean(R.bool.snapCategory)){
                            intent =new Intent(context, CatsProds.class);
                        }else{
                            if(ShopUtils.isListViewEnabled(context)) {
                                intent=new Intent(context, Products.class);
                            }else{
                                intent=new Intent(context, Cats.class);
                            }
                        }
                    }
                    // In the two-column route the website value is passed as catId.
                    intent.putExtra("catId", item.getWebsite() );
                    intent.putExtra("onvan", item.getAddress() );
                    context.startActivity(intent);
                }else{
                    // Secondary order differs: the list-view setting is checked before
                    // snapCategory, and city "0" leads to ShopsPage instead of Products.
                    if (isSecondary) {
                        if(ShopUtils.isMultiSeller(context) && ShopUtils.isMultiSellerDisSellers(context)){
                            intent =new Intent(context, Shops.class);
                        }else if(item.getCity().equals("0")){
                            intent =new Intent(context, ShopsPage.class);
                        }else {

                            // Here the list-view setting comes before snapCategory. With list view
                            // off and snapCategory false, the click opens Subcats.
                            if(ShopUtils.isListViewEnabled(context)) {
                                intent=new Intent(context, Cats_digi.class);
                            }else{
                                if(context.getResources().getBoolean(R.bool.snapCategory)) {
                                    intent =new Intent(context, CatsProds.class);
                                }else {
                                    intent=new Intent(context, Subcats.class);
                                }

                            }
                        }
                        intent.putExtra("catId", item.getWebsite() );
                        intent.putExtra("onvan", item.getAddress() );
                        context.startActivity(intent);
                    } else {
                        // Single-column primary rows pass the email value as catId and put the
                        // website value in chooseId. No multi-seller or city check applies on this
                        // route.
                        if(ShopUtils.isListViewEnabled(context)) {
                            intent = new Intent(context, Cats_digi.class);
                            intent.putExtra("catId", item.getEmail() );
                        }else{
                            if(context.getResources().getBoolean(R.bool.snapCategory)) {
                                intent = new Intent(context, CatsProds.class);
                                intent.putExtra("catId", item.getEmail() );
                            }else{
                                intent = new Intent(context, ShopsPage.class);
                                intent.putExtra("catId", item.getEmail() );
                            }

                        }
                        intent.putExtra("chooseId", item.getWebsite() );
                        intent.putExtra("onvan", item.getAddress() );
                        context.startActivity(intent);
                    }

                }
            }

        }
    }

}
