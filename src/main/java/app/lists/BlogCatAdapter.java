/*
 * Shows blog categories in a RecyclerView, one row per CategoryItem with a title and a picture,
 * and opens the Blog screen for the tapped category. The constructor stores the inflater, list,
 * context and app typeface, which the later create, bind and click steps all read. With a null
 * context nothing is stored and the list reports zero rows. addItems appends more categories to
 * the same list. The view holder looks up the row's item again at click time through its adapter
 * position.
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

import telbevik.net.app.Blog;
import telbevik.net.app.R;

import app.shop.ShopUtils;

public class BlogCatAdapter extends RecyclerView.Adapter<BlogCatAdapter.BlogCatViewHolder> {
    private LayoutInflater inflater;
    private List<CategoryItem> items;
    private Context context;
    private Typeface typeface;


    /**
     * The context is cast to Activity to load the typeface, so it must be an Activity; the given
     * list is kept by reference, not copied.
     */
    public BlogCatAdapter(Context context, List<CategoryItem> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            typeface = ShopUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * Null input is ignored. When no list exists yet, the caller's list is adopted as is;
     * otherwise its items are appended, so later changes the caller makes to an adopted list show
     * up here.
     */
    public void addItems(List<CategoryItem> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
            notifyItemInserted(this.items.size());
        }
    }

    @Override
    public void onBindViewHolder(BlogCatViewHolder holder, int position) {
        final CategoryItem currentItem = items.get(position);
        holder.titleText.setText(currentItem.getTitle());
        String file = currentItem.getImage();
        // Names of five characters or fewer, including the empty string, fall back to the launcher
        // icon. For example, "a.jpg" shows the icon, while "ab.jpg" loads from the url string
        // resource plus "NewsPictures/ab.jpg".
        if (file.length() > 5) {
            // Glide shows a thumbnail at 30% size first, crops the image to fill the view and
            // skips the fade-in animation.
            Glide.with(context)
                    .load(context.getString(R.string.url) +
                            "NewsPictures/" + file)

                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.3f)
                    .into(holder.imageView);

        } else {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }
    }

    @Override
    public BlogCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_blogcats, parent, false);
        return new BlogCatViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    class BlogCatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageView imageView;

        public BlogCatViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = itemView.findViewById(R.id.tv_itemblog_onvan);
            // The typeface is applied once per holder, not per bind, because the holder's TextView
            // is reused for every row it shows.
            titleText.setTypeface(typeface);
            imageView = itemView.findViewById(R.id.img_itemblog_cat);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index, so the click opens the category
            // now shown there. The Blog activity receives its id under "id" and its title under
            // "onvan".
            CategoryItem currentCat = items.get(getAdapterPosition());
            Intent intent = new Intent(context, Blog.class);
            intent.putExtra("id", currentCat.getId());
            intent.putExtra("onvan", currentCat.getTitle());
            context.startActivity(intent);
        }
    }
}
