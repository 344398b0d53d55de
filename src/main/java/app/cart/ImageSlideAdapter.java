/*
 * Feeds a ViewPager one zoomable image page per entry in urls. Each image loads through Glide from
 * the base URL string resource followed by that entry. instantiateItem inflates a page, adds it to
 * the container and returns the page view as its own key. destroyItem removes that same view
 * again.
 */
package app.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ortiz.touchview.TouchImageView;

import com.bumptech.glide.Glide;
import telbevik.net.app.R;

public class ImageSlideAdapter extends PagerAdapter {
    private Context context;
    private TouchImageView imageView;
    private String[] urls;

    public ImageSlideAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The key is the inflated page root, so this cast needs the page layout's root to be a
        // LinearLayout.
        viewGroup.removeView((LinearLayout) obj);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.slide_show_navid_items, viewGroup, false);
        imageView = inflate.findViewById(R.id.img);
        // The image view field is overwritten by each new page, so it only ever refers to the most
        // recently created one.
        Glide.with(context).load(context.getString(R.string.url) + urls[i]).into(imageView);
        viewGroup.addView(inflate);
        return inflate;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
