/*
 * Displays one shop: initViews reads the launching intent's extras and attaches the TabLayout to
 * the ViewPager. setupPager is then posted to run later. It builds the two tab fragments from one
 * shared argument bundle and hands them to TabPagerAdapter. loadGallery fetches the shop's image
 * list in parallel and, when it has images, reveals the slideshow frame and opens a slideshow
 * dialog. onStart calls onCartChanged on every start, so the badge and product list are refreshed
 * whenever the screen returns.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.cart.CategoryListener;
import app.cart.HttpGetTask;
import app.cart.SlideshowDialog;
import app.cart.StringCallback;

import app.shop.ShopCategoriesFragment;
import app.shop.ShopInfoFragment;
import app.shop.ShopUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one shop in two tabs, products by category and shop info. onCartChanged() from CategoryListener
 * updates the cart badge and reloads the product tab.
 */
public class ShopsPage extends AppCompatActivity implements CategoryListener {
    /**
     * Bundle of the launching intent, set in initViews and read again by setupPager, so setupPager
     * must not run before initViews.
     */
    Bundle extras;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ShopCategoriesFragment categoriesFragment;
    private String shopId;

    private void initViews() {
        extras = getIntent().getExtras();
        // The activity must be started with extras, because getExtras returns null when the intent
        // carries none.
        shopId = extras.getString("shopId");
        viewPager = findViewById(R.id.act_shoppage_vp);
        tabLayout = findViewById(R.id.tab_shopspage);
        // Linked before any adapter exists; the tabs are built from the adapter's page titles once
        // setupPager sets it.
        tabLayout.setupWithViewPager(viewPager);
        // Posting defers the pager setup until the message queue reaches it, which is why
        // categoriesFragment can still be null when onStart runs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setupPager(viewPager);
            }
        });
    }
    private void loadGallery()
    {
        // random value sent as the "n" query parameter
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // The callback treats the result "errordade" as a failed request and then leaves
                // the gallery hidden.
                if (!result.equals("errordade")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optJSONArray returns null when "images" is missing or is not an array,
                        // and in that case no slideshow is built.
                        JSONArray jsonArray = jsonObject.optJSONArray("images");
                        if (jsonArray != null) {
                            String[] images = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The "img" string of each array element is collected in server
                                // order.
                                images[i] = jsonArray.optJSONObject(i).optString("img");
                            }
                            if(images.length>0)
                            {
                                // The slideshow frame is shown only when there is at least one
                                // image, so an empty array leaves it in its layout default state.
                                findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                                // SlideshowDialog finds its pager in, and shows, the dialog it is given.
                                android.app.Dialog dialog = new android.app.Dialog(ShopsPage.this, R.style.DialogStyler);
                                dialog.setContentView(R.layout.dialog_slideshow);
                                new SlideshowDialog(ShopsPage.this, images, dialog);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the page stays usable without a
                        // gallery.
                        e.printStackTrace();
                    }
                }
            }
        }, false, this, "");
        task.execute(getString(R.string.url) + "/getShopGallery.php?id=" + shopId + "&n=" + n);
    }
    /**
     * Both fragments receive the same Bundle with ten copied extras. Insertion order fixes the tab
     * positions: 0 is products, titled by the "onvan" extra, and 1 is shop info.
     */
    private void setupPager(ViewPager pager) {
        Bundle args = new Bundle();
        args.putString("catId", extras.getString("catId"));
        args.putString("chooseId", extras.getString("chooseId"));
        args.putString("onvan", extras.getString("onvan"));
        args.putString("shopId", extras.getString("shopId"));
        args.putString("zaman", extras.getString("zaman"));
        args.putString("img", extras.getString("img"));
        args.putString("getIsOpen", extras.getString("getIsOpen"));
        args.putString("fromShops", extras.getString("fromShops"));
        args.putString("tozih", extras.getString("tozih"));
        args.putString("notFromHome", extras.getString("notFromHome"));
        // Kept in a field so that onCartChanged can ask it to reload products.
        categoriesFragment = new ShopCategoriesFragment();
        categoriesFragment.setArguments(args);
        Fragment infoFragment = new ShopInfoFragment();
        infoFragment.setArguments(args);
        ShopsPage.TabPagerAdapter adapter = new ShopsPage.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(categoriesFragment, extras.getString("onvan"));
        adapter.addFragment(infoFragment, getString(R.string.store_info));
        pager.setAdapter(adapter);
    }

    @Override
    public void onCartChanged() {
        ShopUtils.updateCartBadge(this);
        // categoriesFragment stays null until the posted setupPager has run. onStart can call
        // onCartChanged before that, so the null check is needed.
        if (this.categoriesFragment != null) {
            this.categoriesFragment.refreshProducts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopspage);
        initViews();
        initPlaceholder();
        // Runs after initViews because the gallery URL needs shopId.
        loadGallery();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCartChanged();
    }

    private void initPlaceholder() {
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * always pairs a page with its title. getItem returns the prebuilt instances instead of
     * creating new ones.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
