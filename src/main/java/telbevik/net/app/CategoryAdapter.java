package telbevik.net.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import adapters.BaseListAdapter;
import app.cart.ProfileData;
import app.cart.RefreshListener;

/**
 * Category list. Mode 1 draws full-width rows (product screen), mode 0 chips (shop category bar).
 * Without a listener a tap opens the category's products; with one, the tapped row becomes the
 * selected one and its id goes to listener.selectCategory.
 */
public class CategoryAdapter extends BaseListAdapter<CategoryAdapter.CategoryItem> {

    public static class CategoryItem {
        final String name, img, id, parent;

        public CategoryItem(String name, String id, String parent) {
            this(name, "", id, parent);
        }

        public CategoryItem(String name, String img, String id, String parent) {
            this.name = name;
            this.img = img;
            this.id = id;
            this.parent = parent;
        }
    }

    private final Context context;
    private RefreshListener listener;
    private String selectedId = "";

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        super(items);
        this.context = context;
    }

    /**
     * ProfileData as the shop page reads it: getName() id, getAddress() title, getPhone() image,
     * getEmail() parent. The row of selectedCatId, else of catId, else the first starts selected.
     */
    public CategoryAdapter(Activity activity, List<ProfileData> categories, RefreshListener listener, String catId, String selectedCatId) {
        this(activity, new ArrayList<CategoryItem>());
        this.listener = listener;
        selectedId = catId;
        for (ProfileData category : categories) {
            items.add(new CategoryItem(category.getAddress(), category.getPhone(), category.getName(), category.getEmail()));
            if (category.getName().equals(selectedCatId)) {
                selectedId = selectedCatId;
            }
        }
        if (selectedId.equals("0") && items.size() > 0) {
            selectedId = items.get(0).id;
        }
    }

    public void setStyle(int style) {
        setMode(style);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.category_row : R.layout.category_chip, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder row = (CategoryViewHolder) holder;
        CategoryItem item = items.get(position);
        row.name.setText(item.name);
        if (item.img != null && item.img.length() > 3) {
            row.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + item.img).into(row.image);
        } else {
            row.image.setVisibility(View.GONE);
        }
        boolean selected = listener != null && item.id.equals(selectedId);
        row.itemView.setBackgroundColor(selected ? Color.parseColor("#1565C0") : Color.TRANSPARENT);
        row.name.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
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
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CategoryItem item = items.get(position);
            if (listener != null) {
                selectedId = item.id;
                notifyDataSetChanged();
                listener.selectCategory(item.id);
            } else {
                Intent intent = new Intent(context, Products.class);
                intent.putExtra("catId", item.id);
                intent.putExtra("onvan", item.name);
                context.startActivity(intent);
            }
        }
    }
}
