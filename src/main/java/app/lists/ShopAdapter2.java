/*
 * Shows a list of ShopItem entries, each with its name in the app typeface and an image. Tapping a
 * row stores that shop's id, name and category id through SettingsStore.saveForushah. It then
 * starts Home with the extra 'for' set to 'cityForushgah'. The constructor sets the context,
 * inflater, list and typeface that the inner view holders read later.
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

import java.util.List;

import app.cart.SettingsStore;
import app.shop.ShopUtils;
import telbevik.net.app.Home;
import telbevik.net.app.R;

public class ShopAdapter2 extends RecyclerView.Adapter<ShopAdapter2.ShopViewHolder> {

    private List<ShopItem> shops;
    private LayoutInflater inflater;
    private Context context;
    private   Typeface font;

    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView imageView;

        public ShopViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.tv_forushgah);
            // font is set in the constructor before any holder exists; with a null context it
            // stays null.
            nameView.setTypeface(font);
            imageView = view.findViewById(R.id.img_forushgah);
        }

        @Override
        public void onClick(View view) {
            ShopItem shop= shops.get(getAdapterPosition());
            SettingsStore settingsStore = new SettingsStore(context);
            settingsStore.saveForushah(shop.getId(), shop.getName(), shop.getCatId());
            Intent intent = new Intent(context, Home.class   );
            intent.putExtra("for", "cityForushgah" );
            context.startActivity(intent);

        }

    }

    /**
     * A null context leaves every field null, so getItemCount gives 0. The cast to Activity throws
     * ClassCastException for any other Context.
     */
    public ShopAdapter2(Context context, List<ShopItem> shops) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.shops = shops;
            this.context = context;
            font = ShopUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder,
                                 final int position) {
        final ShopItem shop = shops.get(position);
        holder.nameView.setText( shop.getName() );
        String imgUrl = shop.getImageUrl();
        // imageUrl must be non-null. Five characters or fewer shows the launcher icon, and longer
        // values load from the url string resource + 'Opitures/' through Glide.
        if (imgUrl.length() > 5)
            Glide.with(context)
                    .load(context.getString(R.string.url) + "Opitures/" + imgUrl)
                    .into(holder.imageView);
        else
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = inflater.inflate(R.layout.forushgahha_items, parent, false);
        return new ShopViewHolder(view);
    }


    @Override
    public int getItemCount() {
        if (shops == null)
            return 0;
        return shops.size();
    }

}
