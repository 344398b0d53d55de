package telbevik.net.app;

import android.os.Bundle;
import android.view.View;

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
    Bundle b;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ShopCategoriesFragment fragmentA;
    private String shopId;

    private void initViews() {
        b = getIntent().getExtras();
        shopId = b.getString("shopId");
        viewPager = findViewById(R.id.act_shoppage_vp);
        tabLayout = findViewById(R.id.tab_shopspage);
        tabLayout.setupWithViewPager(viewPager);
        // The pager is set up from the posted runnable, after onCreate returns. setupWithViewPager
        // was already called, so the tabs are filled once the adapter is set.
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
        long numer = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // "errordade" is treated as a failed request, and the gallery then stays hidden.
                if (!result.equals("errordade")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.optJSONArray("images");
                        if (jsonArray != null) {
                            String[] images = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                images[i] = jsonObject1.optString("img");
                            }
                            // The slideshow frame is shown only when at least one image came back.
                            // An empty or missing "images" array leaves the layout as it is.
                            if(images.length>0)
                            {
                                findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                                // SlideshowDialog finds its pager in, and shows, the dialog it is given.
                                android.app.Dialog dialog = new android.app.Dialog(ShopsPage.this, R.style.DialogStyler);
                                dialog.setContentView(R.layout.dialog_slideshow);
                                new SlideshowDialog(ShopsPage.this, images, dialog);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false, this, "");
        task.execute(new String[]{(getString(R.string.url) + ("/getShopGallery.php?id=" + shopId + "&n="+numer))});
    }
    private void setupPager(ViewPager viewPager1) {
        // Both fragments get this same Bundle, copied key by key from the intent extras. Absent
        // extras are stored as null.
        Bundle args = new Bundle();
        args.putString("catId", b.getString("catId"));
        args.putString("chooseId", b.getString("chooseId"));
        args.putString("onvan", b.getString("onvan"));
        args.putString("shopId", b.getString("shopId"));
        args.putString("zaman", b.getString("zaman"));
        args.putString("img", b.getString("img"));
        args.putString("getIsOpen", b.getString("getIsOpen"));
        args.putString("fromShops", b.getString("fromShops"));
        args.putString("tozih", b.getString("tozih"));
        args.putString("notFromHome", b.getString("notFromHome"));
        fragmentA = new ShopCategoriesFragment();
        fragmentA.setArguments(args);
        Fragment fragmentB = new ShopInfoFragment();
        fragmentB.setArguments(args);
        ShopsPage.TabPagerAdapter adapter = new ShopsPage.TabPagerAdapter(getSupportFragmentManager());
        // Categories is the first tab and uses "onvan" as its title. Info is the second tab.
        adapter.addFragment(fragmentA, b.getString("onvan"));
        adapter.addFragment(fragmentB, getString(R.string.store_info));
        viewPager1.setAdapter(adapter);
    }

    @Override
    public void onCartChanged() {
        ShopUtils.updateCartBadge(this);
        // fragmentA stays null until the posted setupPager has run. onStart can call onCartChanged
        // before that, so the null check is needed.
        if (this.fragmentA != null) {
            this.fragmentA.refreshProducts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopspage);
        initViews();
        initPlaceholder();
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
     * fragments and titles are parallel lists indexed by page position. addFragment appends to
     * both so they always stay the same length.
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
