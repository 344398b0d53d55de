package app.cart;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.shop.ShopUtils;

/**
 * The products of the current list's last reply, held in memory.
 */
public class ShopCache {
    private List<BannerItem> items = new ArrayList<>();

    public ShopCache(Activity activity) {
    }

    /**
     * Takes the products ("contacts") of a list reply; anything else leaves the cache empty.
     */
    public void load(String response) {
        List<BannerItem> parsed = ShopUtils.parseProductsByKey(response);
        items = parsed != null ? parsed : new ArrayList<BannerItem>();
    }

    public int getCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public void saveResponse(String response) {
        load(response);
    }
}
