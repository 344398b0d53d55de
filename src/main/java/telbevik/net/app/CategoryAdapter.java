/*
 * Binds a list of CategoryItem entries to category rows or chips, each with an optional picture
 * from the Opitures folder. A tap opens a Products screen for that item's id and name. The holder
 * reads its item from the inherited items list at tap time, so binding and clicks share that one
 * list.
 */
package telbevik.net.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import adapters.BaseListAdapter;

/**
 * Category list of a product screen: mode 1 draws full-width rows, mode 0 chips. A tap opens the
 * category's products.
 */
public class CategoryAdapter extends BaseListAdapter<CategoryAdapter.CategoryItem> {

    /**
     * An immutable entry. The four-argument constructor stores the name, image and id. The
     * three-argument one passes an empty image, which the binder then hides.
     */
    public static class CategoryItem {
        final String name, img, id;

        public CategoryItem(String name, String id, String parent) {
            this(name, "", id, parent);
        }

        public CategoryItem(String name, String img, String id, String parent) {
            this.name = name;
            this.img = img;
            this.id = id;
        }
    }

    private final Context context;

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        super(items);
        this.context = context;
    }

    public void setStyle(int style) {
        setMode(style);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates the full-width row; any other value inflates the chip layout.
        View view = LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.category_row : R.layout.category_chip, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder row = (CategoryViewHolder) holder;
        CategoryItem item = items.get(position);
        row.name.setText(item.name);
        // Both branches set the visibility because holders are recycled; without the GONE branch,
        // a row with no picture would keep the one shown for an earlier item. A null name, or one
        // of three characters or fewer, counts as no picture.
        if (item.img != null && item.img.length() > 3) {
            row.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + item.img).into(row.image);
        } else {
            row.image.setVisibility(View.GONE);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView image;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_category);
            image = itemView.findViewById(R.id.img_category);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CategoryItem item = items.get(getAdapterPosition());
            Intent intent = new Intent(context, Products.class);
            intent.putExtra("catId", item.id);
            intent.putExtra("onvan", item.name);
            context.startActivity(intent);
        }
    }
}
