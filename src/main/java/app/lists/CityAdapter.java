/*
 * Shows a list of BrandItem entries, each as a name in the app typeface with an image. Tapping a
 * row stores that entry's id and name through SettingsStore.saveCity and then starts Home. The
 * constructor sets the context, inflater, list and typeface that every later callback reads. The
 * view holders are inner classes, so they read font, cities and context straight from the adapter.
 * addCities grows the same list and refreshes the whole view.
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

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private   Typeface font;
    private List<BrandItem> cities;
    private LayoutInflater inflater;
    private Context context;

    class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cityView;
        ImageView imageView;

        public CityViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            cityView = view.findViewById(R.id.tv_city);
            // font was set in the constructor, which runs before any holder is created, so every
            // row gets the typeface; with a null context it stays null.
            cityView.setTypeface(font);
            imageView = view.findViewById(R.id.img_city);
        }

        @Override
        public void onClick(View view) {
            BrandItem city = cities.get(getAdapterPosition());
            SettingsStore settingsStore = new SettingsStore(context);
            settingsStore.saveCity(city.getId(), city.getName());

            Intent intent = new Intent(context, Home.class   );
            context.startActivity(intent);

        }

    }

    /**
     * With a null context nothing is set, so the list stays null and getItemCount reports 0. The
     * context is cast to Activity, so any other Context throws ClassCastException.
     */
    public CityAdapter(Context context, List<BrandItem> cities) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.cities = cities;
            this.context = context;
            font = ShopUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * A null argument is ignored. The first batch becomes the list itself, and later batches are
     * appended to it. Because the list is held by reference, this also changes the caller's list
     * object.
     */
    public void addCities(List<BrandItem> cities) {
        if (cities != null) {
            if (this.cities == null) {
                this.cities = cities;
            } else {
                this.cities.addAll(cities);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.cities.size());
        }
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder,
                                 final int position) {
        final BrandItem city = cities.get(position);
        holder.cityView.setText(city.getName());
        String imgUrl = city.getImageUrl();
        // imageUrl must be non-null. A name of five characters or fewer gets the launcher icon:
        // 'a.jpg' (5) shows the icon, while 'ab.jpg' (6) loads the url string resource +
        // 'Opitures/ab.jpg' through Glide.
        if (imgUrl.length() > 5)
            Glide.with(context)
                    .load(context.getString(R.string.url) + "Opitures/" + imgUrl)
                    .into(holder.imageView);
        else
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View view = inflater.inflate(R.layout.cities_items, parent, false);
        return new CityViewHolder(view);
    }


    @Override
    public int getItemCount() {
        if (cities == null)
            return 0;
        return cities.size();
    }

}
