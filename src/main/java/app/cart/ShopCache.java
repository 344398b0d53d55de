package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.shop.ShopUtils;

/**
 * The current shop's last reply: its products in memory, the raw reply in the "settings" prefs
 * under "shopCache_<shopId>".
 */
public class ShopCache {
    private final SharedPreferences prefs;
    private final String key;
    private List<BannerItem> items = new ArrayList<>();

    public ShopCache(Activity activity) {
        prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        key = "shopCache_" + ShopUtils.getShopId(activity);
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
        prefs.edit().remove(key).apply();
    }

    public void saveResponse(String response) {
        prefs.edit().putString(key, response).apply();
        load(response);
    }
}
