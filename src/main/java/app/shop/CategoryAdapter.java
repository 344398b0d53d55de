package app.shop;

import android.app.Activity;

import java.util.List;

import app.cart.ProfileData;
import app.cart.RefreshListener;

/**
 * The shop page's category bar: SubCatsAdapter's chips with catId's row selected at the start
 * (the first row when catId is "0"), as ShopCategoriesFragment then shows it.
 */
public class CategoryAdapter extends SubCatsAdapter {

    public CategoryAdapter(Activity activity, List<ProfileData> categories, RefreshListener listener, String catId, String selectedCatId) {
        super(activity, categories, listener);
        selectedPosition = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getName().equals(catId)) {
                selectedPosition = i;
            }
        }
    }
}
