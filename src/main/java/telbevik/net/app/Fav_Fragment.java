/*
 * Shows the signed-in user's liked products in a grid, plus a horizontal favourite-shops row in
 * multiseller builds. onCreateView inflates rootView. onActivityCreated then stores the activity,
 * calls initViews, starts the requests and sets up the toolbar; that order matters because
 * initViews needs rootView and activity, and loadFavorites needs productsList. loadFavorites POSTs
 * to getProdcuts.php, caches the raw response offline and passes it to showFavorites, which wraps
 * a ProductsAdapter in a scale-in animation. loadFavoriteShops fetches shops through GET and fills
 * shopsList with a ShopAdapter that shows likes.
 */
package telbevik.net.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import app.lists.ShopAdapter;
import app.shop.ShopUtils;

import telbevik.net.app.Util.RtlGridLayoutManager;

import app.cart.AppConfig;
import app.cart.BannerItem;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;

/**
 * Shows the user's favourite products. The shops row appears only in multiseller builds, and the
 * favourites and last-visit sections are hidden when AppConfig.userId is "0".
 */
public class Fav_Fragment extends Fragment {
    /**
     * Null until the first non-empty response arrives; loadFavorites clears it so the next
     * response builds a new adapter.
     */
    ProductsAdapter productsAdapter;
    private View rootView;
    private Activity activity;
    private RecyclerView shopsList;
    private RecyclerView productsList;
    private RecyclerView lastVisitList;
    private TextView loadingView;

    private void setupToolbar() {
        ShopUtils.setupToolbar(rootView, R.string.fav, activity);
    }

    private void initViews() {

        loadingView = rootView.findViewById(R.id.loading);

        productsList = rootView.findViewById(R.id.rc_fav_prods);

        // Works out the column count from the screen width in dp. For example, 1080 px at density
        // 3 is 360 dp; with a grid width of 160 dp, 360 / 160 = 2.25, which rounds to 2 columns.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthPixels = metrics.widthPixels;

        float scaleFactor = getResources().getDisplayMetrics().density;

        float widthDp = widthPixels / scaleFactor;

        int spanCount = Math.round(widthDp / getResources().getInteger(R.integer.prod_grid_width));


        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(activity, spanCount);

        productsList.setLayoutManager(layoutManager);


        lastVisitList = rootView.findViewById(R.id.rc_fav_lastvisit);

        LinearLayoutManager lastVisitLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout places items from the end of the row instead of the start; the shops row
        // below uses the same setting.
        lastVisitLayoutManager.setReverseLayout(true);

        lastVisitList.setLayoutManager(lastVisitLayoutManager);


        shopsList = rootView.findViewById(R.id.rc_fav_shops);
        // Without the multiseller flag, both the shops list and its container are hidden, and
        // onActivityCreated skips loadFavoriteShops.
        if (!getResources().getBoolean(R.bool.multiseller)) {
            shopsList.setVisibility(View.GONE);
            rootView.findViewById(R.id.ln_fav_shops).setVisibility(View.GONE);
        } else {
            LinearLayoutManager shopsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            shopsLayoutManager.setReverseLayout(true);
            shopsList.setLayoutManager(shopsLayoutManager);
        }


        // A userId of "0" hides the favourites block and the last-visit list.
        if (AppConfig.userId.equals("0")) {
            rootView.findViewById(R.id.ln_fav).setVisibility(View.GONE);
            rootView.findViewById(R.id.rc_fav_lastvisit).setVisibility(View.GONE);
        }


    }

    /**
     * An empty response is ignored, and a response is used only while no adapter exists, so only
     * one response counts after each loadFavorites call.
     */
    private void showFavorites(String result) {
        if (result.length() > 0) {
            if (productsAdapter == null) {
                List<BannerItem> prods = ShopUtils.parseProductsByKey(result);

                productsAdapter = new ProductsAdapter(activity, prods);
                productsAdapter.setFullWidthCards(true);

                // The product adapter is wrapped in a 300 ms scale-in animation, and the wrapper
                // is what the RecyclerView holds.
                AnimationAdapter animatedAdapterWrapper = new ScaleInAnimationAdapter(productsAdapter);
                animatedAdapterWrapper.setDuration(300);

                productsList.setAdapter(animatedAdapterWrapper);

            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Captured before initViews, which needs it for the window metrics and the layout
        // managers.
        activity = getActivity();

        initViews();

        loadFavorites();
        if (getResources().getBoolean(R.bool.multiseller)) {
            loadFavoriteShops();
        }

        setupToolbar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_fav, container, false);
        return rootView;
    }


    /**
     * The user's favourite shops, hearts shown (sellers/getShops.php with fav=true).
     */
    private void loadFavoriteShops() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // On the "errordade" result the shops row keeps whatever adapter it had, and no
                // message is shown.
                if (!result.equals("errordade")) {
                    ShopAdapter adapter = new ShopAdapter(activity, ShopUtils.parseShopList(result));
                    adapter.showLikes = true;
                    shopsList.setAdapter(adapter);
                }
            }
        }, false, activity, "").execute(getString(R.string.url) + "/sellers/getShops.php?fav=true&uid=" + ShopUtils.getUserId(activity));
    }

    /**
     * Clears the current adapter and list first, so calling it again reloads the grid from
     * scratch.
     */
    public void loadFavorites() {
        productsAdapter = null;
        productsList.setAdapter(null);
        String whatArg = "?for=like";
        String uidArg = "&uid=" + ShopUtils.getUserId(activity);
        final int page = 0;
        // With page 0 this gives the base plus "getProdcuts.php?for=like&uid=<id>&page=0".
        final String url = getString(R.string.url) + "getProdcuts.php" + whatArg + uidArg + "&page=" + page;

        // The uid is also sent in the POST body as an encoded "uid=..." query, taken from
        // AppConfig.userId rather than ShopUtils.getUserId.
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("uid", AppConfig.userId);
        String query = builder.build().getEncodedQuery();

        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String result) {

                // The raw response is stored under this URL and page before the error check runs.
                ShopUtils.saveOfflineValue(activity, result, url, page);

                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, getString(R.string.error_dade));
                } else {
                    showFavorites(result);
                    // The loading view is hidden only on success; after an error it stays visible
                    // next to the toast.
                    loadingView.setVisibility(View.GONE);
                }
            }
        };

        new HttpPostTask(callback, false, activity, "", query).execute(url);


    }


}
