/*
 * Builds the "specialRows" sections of a screen from a JSON string and adds them to a container in
 * the activity. The constructor parses straight away. For each row, addSpecialRow inflates a row
 * view, adds its banners and colours its background. It then fills a reversed horizontal product
 * list whose first entry is a header made from the row's img and onvan. Each product adapter is
 * kept so that stopAdapters can stop them later.
 */
package app.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import app.shop.ShopUtils;
import telbevik.net.app.Products;
import telbevik.net.app.ProductsAdapter;
import telbevik.net.app.R;

public class SpecialRowsBuilder {
    private Activity activity;
    private LinearLayout container;
    /**
     * Stays null unless the content has a specialRows array; stopAdapters allows for that.
     */
    private ArrayList<ProductsAdapter> adapters;

    public SpecialRowsBuilder(Activity activity, String content) {
        this.activity = activity;
        parseSpecialRows(content);
    }

    private void parseSpecialRows(String content) {
        try {
            JSONObject contentData = new JSONObject(content);
            JSONArray specialRows = contentData.optJSONArray("specialRows");
            // Content without a "specialRows" array adds nothing, and malformed JSON is only
            // logged.
            if (specialRows != null) {
                adapters = new ArrayList<>();
                container = activity.findViewById(R.id.ln_dynamic_specialrows);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < specialRows.length(); i++) {
                    JSONObject row = specialRows.optJSONObject(i);
                    // A row without "banners" is built without them.
                    JSONArray banners = row.optJSONArray("banners");
                    addSpecialRow(row, banners);
                }

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void addSpecialRow(JSONObject item, JSONArray banners) {
        String img = item.optString("img");
        String title = item.optString("onvan");
        String products = item.optString("products");
        String bgColor = item.optString("color");
        String id = item.optString("id");
        // A six-character colour such as "FF8800" becomes "#FF8800"; other lengths go to
        // parseColor unchanged.
        if (bgColor.length() == 6) {
            bgColor = "#" + bgColor;
        }
        // The row is inflated without a parent, so its params are set by hand: full width, wrapped
        // height and a 30 px bottom margin between rows.
        View parentRow = activity.getLayoutInflater().inflate(R.layout.special_row, null);
        LinearLayout.LayoutParams rowparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowparams.setMargins(0, 0, 0, 30);
        parentRow.setLayoutParams(rowparams);
        addBanners(parentRow, banners);


        LinearLayout ln = parentRow.findViewById(R.id.ln_special_row);
        // Any colour that parseColor rejects, including an empty one, falls back to colorPrimary.
        try {
            ln.setBackgroundColor(Color.parseColor(bgColor));
        } catch (Exception ex) {
            ln.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        // A row whose products do not parse to a list gets no product list and no show-all card,
        // but is still added.
        final List<BannerItem> items = ShopUtils.parseDefaultProducts(products);
        if (items != null) {
            BannerItem headerItem = new BannerItem();
            // The header entry gets the id "-255" and the row's onvan and img, and goes in at
            // index 0, ahead of the products.
            headerItem.setId("-255");
            headerItem.setTitle(title);
            headerItem.setImage(img);
            items.add(0, headerItem);
            // Counting the header, more than nine entries means at least nine products. Only then
            // does a show-all card appear; it opens Products with "for" set to, for example,
            // "specialRows&id=12".
            if (items.size() > 9) {
                CardView cv_showall = parentRow.findViewById(R.id.cv_showall_specialrows);
                cv_showall.setVisibility(View.VISIBLE);
                cv_showall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, Products.class);
                        i.putExtra("for", "specialRows&id=" + id);
                        i.putExtra("title", title);
                        activity.startActivity(i);
                    }
                });
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // With reverse layout, index 0 (the header) starts at the far end of the row.
            layoutManager.setReverseLayout(true);
            RecyclerView specialrow_rc = parentRow.findViewById(R.id.rc_specialrow);
            specialrow_rc.setLayoutManager(layoutManager);
            ProductsAdapter adapter = new ProductsAdapter(activity, items);
            adapter.specialLayout = true;
            // This cast throws unless the activity implements CategoryListener.
            adapter.setListener((CategoryListener) activity);
            adapters.add(adapter);

            // The RecyclerView gets the scale-in wrapper, while the plain adapter is the one kept
            // for stopping.
            AnimationAdapter adapterWrapper = new ScaleInAnimationAdapter(adapter);
            adapterWrapper.setDuration(300);
            specialrow_rc.setAdapter(adapterWrapper);

        }
        container.addView(parentRow);

    }

    private void addBanners(View parentRow, JSONArray banners) {
        LinearLayout lnDynamic = parentRow.findViewById(R.id.ln_dynamic_rows);

        // A null banners array adds no images.
        for (int jr = 0; banners != null && jr < banners.length(); jr++) {
            JSONObject banner = banners.optJSONObject(jr);
            String bimg = banner.optString("img");
            ImageView img = createBannerImage(bimg, banner.optString("link_type"), banner.optString("link"));
            // Banners load from the base URL resource followed by "Opitures/" and the img value.
            Glide.with(activity).load(activity.getString(R.string.url) + "Opitures/" + bimg).into(img);
            lnDynamic.addView(img);

        }
    }

    private ImageView createBannerImage(final String img, final String link_type, final String link) {
        ImageView bannerImage = new ImageView(activity);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Banners stack with a 5 px gap and keep their aspect ratio through adjustViewBounds.
        param.setMargins(0, 0, 0, 5);
        bannerImage.setLayoutParams(param);
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click passes the banner's link_type and link to ShopUtils.
                ShopUtils.handleAction(activity, link_type, link);
            }
        });
        return bannerImage;
    }

    public void stopAdapters() {
        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                if (adapters.get(i) != null) {
                    adapters.get(i).stop();
                }
            }
        }
    }
}
