/*
 * Loads a shop's category tree from the server or from the offline store and shows the chosen
 * categories in a horizontal strip. The children of the selected category go in a two-column grid,
 * and that grid gives way to a product search while the search box holds two or more characters.
 * onActivityCreated must run after onCreateView has set rootView: it calls initViews and
 * setupSearch, reads catId, chooseId and shopId from the arguments, builds the categories URL and
 * hands the response to showCategories. showCategories filters the tree and calls selectCategory,
 * which fills the grid or opens the Products activity for a leaf. The fields categories, catId,
 * selectedCatId, initialLoad, firstLoad and firstSelection are shared by these steps and decide
 * which branch each takes.
 */
package app.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import app.cart.BannerItem;
import app.cart.CategoryListener;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.LoadingListener;
import app.cart.ProfileData;
import app.cart.RefreshListener;
import app.cart.ShopCache;
import app.cart.StringCallback;
import app.cart.ToastHelper;

import telbevik.net.app.Products;
import telbevik.net.app.ProductsAdapter;
import telbevik.net.app.R;
import telbevik.net.app.ShopsPage;
import telbevik.net.app.Util.RtlGridLayoutManager;

/**
 * Implements the loading, refresh and category callbacks so the CategoryAdapter and CatsAdapter
 * built here can take this fragment as their listener; selectCategory is what they call back with
 * a category id.
 */
public class ShopCategoriesFragment extends Fragment implements LoadingListener, RefreshListener, CategoryListener {

    private View rootView;
    private Activity activity;
    RecyclerView subCategoriesView;
    RecyclerView productsView;
    Bundle arguments;
    RecyclerView categoriesView;
    ProgressBar progressBar;
    TextView loadingText;
    Typeface typeface;
    CatsAdapter subCategoriesAdapter;
    /**
     * Clamped in selectCategory so it stays below the size of the current child list.
     */
    int selectedPosition = 0;
    /**
     * Category whose children fill the strip once initialLoad is false; "0" means none was given,
     * so showCategories selects the first strip entry instead.
     */
    String catId = "0";
    /**
     * Cleared by the first showCategories call that finds a non-empty strip.
     */
    Boolean firstLoad = true;
    /**
     * Id last passed to selectCategory; it is also sent as the catId filter of each product
     * search.
     */
    String selectedCatId = "0";
    ProductsAdapter productAdapter;
    AutoCompleteTextView searchInput;
    List<BannerItem> searchResults;
    AsyncTask<String, Void, String> searchTask;
    /**
     * Checked in the search callback, so results that arrive after the box drops below two
     * characters are parsed but not shown.
     */
    private boolean isSearching = false;
    private String searchQuery = "";
    List<ProfileData> categories;
    List<ProfileData> subCategories;
    List<ProfileData> selectedSubCategories;
    /**
     * True until the first selectCategory call; during that call the chooseId argument, not the
     * passed id, picks the children.
     */
    boolean firstSelection = true;
    private String shopId = "";
    private ShopCache shopCache;

    /**
     * Set true in initViews. While it is true, the first fetch asks for catId=0 and showCategories
     * lists the entries whose getEmail() is "0". The notFromHome argument clears it before the
     * fetch.
     */
    Boolean initialLoad;

    /**
     * Needs rootView from onCreateView and activity from onActivityCreated, because every lookup,
     * layout manager and the typeface use them. The strip uses a reversed horizontal layout and
     * the child grid has two columns.
     */
    private void initViews() {
        initialLoad = true;
        arguments = getArguments();
        firstLoad = true;
        progressBar = rootView.findViewById(R.id.progressBar);
        categoriesView = rootView.findViewById(R.id.cats);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setReverseLayout(true);
        categoriesView.setLayoutManager(linearLayoutManager);
        subCategoriesView = rootView.findViewById(R.id.subcats);
        subCategoriesView.setLayoutManager(new RtlGridLayoutManager(activity, 2));
        setupProductsGrid();

        typeface = ShopUtils.getAppTypeface(activity);
        loadingText = rootView.findViewById(R.id.loading);
        loadingText.setTypeface(typeface);

        // In multi-seller mode the strip is hidden unless the notFromHome argument is present.
        if(ShopUtils.isMultiSeller(activity)){

            if(arguments != null && arguments.getString("notFromHome") != null){
            } else {
                categoriesView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Posts searchQuery and selectedCatId. A result that comes back while still searching goes
     * into productsView as full-width cards behind a 300 ms scale-in animation. Any running
     * request is cancelled first, so of several fast keystrokes only the newest request stays in
     * flight.
     */
    private void searchProducts(int latestLoadedPage) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // Uri.Builder encodes both values into a form body, e.g. a query of tea in category 5
        // gives search=tea&catId=5.
        final String postData = new Uri.Builder()
                .appendQueryParameter("search", searchQuery)
                .appendQueryParameter("catId", selectedCatId)
                .build().getEncodedQuery();


        searchTask = new HttpPostTask(
                new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // On the error marker only a toast appears, and the progress bar is left
                        // as it was.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(activity, activity.getString(R.string.nointernet));
                        } else {
                            searchResults = ShopUtils.parseProductsByKey(result);
                            if (isSearching) {
                                productAdapter = new ProductsAdapter(activity, searchResults);
                                AnimationAdapter adapterWrapper = new ScaleInAnimationAdapter(productAdapter);
                                adapterWrapper.setDuration(300);
                                productsView.setAdapter(adapterWrapper);
                                productAdapter.setFullWidthCards(true);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                Boolean.FALSE,
                activity,
                "",
                postData
        ).execute(getString(R.string.url) + "/getProductsTezol.php");
    }

    /**
     * Column count is the screen width in dp divided by the prod_grid_width integer resource,
     * rounded. For example, a 1080 px wide screen at density 3 is 360 dp, and with a resource
     * value of 160 that gives round(2.25) = 2 columns.
     */
    private void setupProductsGrid() {
        productsView = rootView.findViewById(R.id.rc_subcat_prods);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));
        productsView.setLayoutManager(new RtlGridLayoutManager(activity, columns));
    }

    private void setupSearch() {
        searchInput = rootView.findViewById(R.id.et_searchprod);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two or more characters hide the child grid, drop the old product adapter and
                // start a search; fewer restore the grid. Since selectCategory sets the text to
                // "", every category change ends up in the else branch and leaves search mode.
                searchQuery = searchInput.getText().toString();
                if (searchQuery.length() >= 2) {
                    isSearching = true;
                    productsView.setAdapter(null);
                    productsView.setVisibility(View.VISIBLE);
                    subCategoriesView.setVisibility(View.GONE);
                    searchProducts(0);
                } else {
                    isSearching = false;
                    productsView.setVisibility(View.GONE);
                    subCategoriesView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows an optional header image, then keeps from the parsed tree only the entries for the
     * strip. After the first load with a catId argument those are the entries whose getEmail()
     * equals catId; otherwise they are the ones whose getEmail() is "0". It then scrolls to catId,
     * selects a category and hides the progress bar.
     */
    private void showCategories(String response) {
        try {
            String headerImage = new JSONObject(response).optString("header_image");
            // Names of three characters or fewer, including the empty default from optString,
            // leave the header hidden.
            if (headerImage.length() > 3) {
                ImageView header = rootView.findViewById(R.id.img_subcats_header);
                header.setVisibility(View.VISIBLE);
                Glide.with(activity).load(getString(R.string.url) + "Opitures/" + headerImage)
                        .into(header);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        categories = ShopUtils.parseCategoryTree(response);
        subCategories = new ArrayList<>();


        // A null tree skips the strip and the grid, but the progress bar is still hidden below.
        if (categories != null) {
            for (int n = 0; n < categories.size(); n++) {

                if(arguments != null && arguments.getString("catId") !=null && !initialLoad){

                    if (categories.get(n).getEmail().equals(catId)) {
                        subCategories.add(categories.get(n));
                    }
                } else {
                    if (categories.get(n).getEmail().equals("0")) {
                        subCategories.add(categories.get(n));
                    }                }
            }

            CategoryAdapter categoriesAdapter = new CategoryAdapter(activity, subCategories, this, catId, selectedCatId);
            categoriesView.setAdapter(categoriesAdapter);

            // Matches getName() against catId, so with duplicate names the last match decides the
            // scroll position.
            for (int i = 0; i < subCategories.size(); i++) {
                if (subCategories.get(i).getName().equals(catId)) {
                    categoriesView.scrollToPosition(i);
                }
            }

            // On either path catId is selected when it is not "0", else the first strip entry; an
            // empty strip selects nothing.
            if (categories.size() > 0 && subCategories.size() > 0) {
                if (firstLoad) {
                    firstLoad = false;
                    if (!catId.equals("0")) {
                        selectCategory(catId);
                    } else {

                        selectCategory(subCategories.get(0).getName());
                    }
                } else {
                    if (!catId.equals("0")) {
                        selectCategory(catId);

                    } else {
                        selectCategory(subCategories.get(0).getName());
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Redraws the current product list in place; it does nothing until a search result has created
     * an adapter.
     */
    public void refreshProducts() {
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAction(String subCat, String chooseId) {

    }

    @Override
    public void onLoadStart(String catId) {
        progressBar.setVisibility(View.VISIBLE);
        productAdapter = null;
    }

    @Override
    public void onCartChanged() {
        ((ShopsPage) getActivity()).onCartChanged();
    }

    /**
     * Shows the children of catId in the grid. A leaf category whose getCity() is "0" opens
     * its products instead.
     */
    @Override
    public void selectCategory(String catId) {

        // Stored before the search box is cleared, so the next search filters on this category.
        selectedCatId = catId;
        // To disable search on category changes.
        searchInput.setText("");
        // Children are the entries whose getEmail() equals the id: on the first call with a
        // chooseId argument, that argument's value; otherwise the passed catId. Both else branches
        // add the same entries.
        selectedSubCategories = new ArrayList<>();
        for (int n = 0; n < categories.size(); n++) {

            if(arguments != null && arguments.getString("chooseId") !=null && firstSelection){

                if (categories.get(n).getEmail().equals(arguments.getString("chooseId"))) {
                    selectedSubCategories.add(categories.get(n));
                }
            } else {
                if (categories.get(n).getEmail().equals(catId) && !firstSelection) {
                    selectedSubCategories.add(categories.get(n));
                }else if ( categories.get(n).getEmail().equals(catId)) {
                    selectedSubCategories.add(categories.get(n));
                }            }
        }


        // On the first selection chooseId is also the category whose products a leaf opens.
        if (arguments != null && arguments.getString("chooseId") != null && firstSelection) {
            catId = arguments.getString("chooseId");
        }
        // Cleared here so only the very first call, even when it comes from showCategories, uses
        // chooseId.
        firstSelection = false;


        // No children: the first category named catId decides. Only getCity() "0" opens its
        // products, and break stops at that first match either way.
        if (selectedSubCategories.size() == 0) {
            for (int n = 0; n < categories.size(); n++) {
                if (categories.get(n).getName().equals(catId)) {
                    if (categories.get(n).getCity().equals("0")) {
                        Intent activityIntent;
                        activityIntent = new Intent(activity, Products.class);

                        // The leaf's getName() goes in as both catId and chooseId, with
                        // getAddress() as onvan and notFromHome set.
                        activityIntent.putExtra("catId", categories.get(n).getName());
                        activityIntent.putExtra("chooseId", categories.get(n).getName());
                        activityIntent.putExtra("notFromHome", "true");
                        activityIntent.putExtra("onvan", categories.get(n).getAddress());
                        startActivity(activityIntent);
                    }
                    break;
                }
            }
            // A leaf, or an id with no entry at all, leaves the grid empty.
            subCategoriesView.setAdapter(null);
        } else {
            subCategoriesAdapter = new CatsAdapter(activity, selectedSubCategories, this);
            subCategoriesView.setAdapter(subCategoriesAdapter);
            if (selectedSubCategories != null && selectedSubCategories.size() > 0) {
                // Lowers selectedPosition until it indexes inside the new child list, e.g. 5 with
                // three children becomes 2.
                while (selectedPosition >= selectedSubCategories.size() && selectedPosition >= 0) {
                    selectedPosition = selectedPosition - 1;
                }

            }
            onSubCategorySelected(catId);
            // onLoadStart shows the progress bar and the next line hides it again, so the lasting
            // effect is that productAdapter becomes null.
            onLoadStart(catId);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void onSubCategorySelected(String catId) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView exists. initViews and setupSearch are called before
        // the arguments are read into catId, selectedCatId and shopId.
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        initViews();

        setupSearch();
        if (arguments != null && arguments.getString("catId") != null)
            catId = arguments.getString("catId");

        if (arguments != null && arguments.getString("chooseId") != null)
            selectedCatId = arguments.getString("chooseId");

        // shopId is taken only when fromShops is present; otherwise it stays "" and the URL ends
        // in shopId= with no value.
        if (arguments != null && arguments.getString("fromShops") != null)
            shopId = arguments.getString("shopId");

        // E.g. catId 7 and shopId 3 give the base url followed by
        // /getCatsTezol.php?catId=7&shopId=3. During an initial load, catId=0 replaces it unless
        // notFromHome is present.
        String url = getString(R.string.url) + "/getCatsTezol.php?catId=" + catId + "&shopId=" + shopId;


        if (initialLoad) {
            url = getString(R.string.url) + "/getCatsTezol.php?catId=0&shopId=" + shopId;
            if(arguments != null && arguments.getString("notFromHome") != null){
                initialLoad = false;
                url = getString(R.string.url) + "/getCatsTezol.php?catId=" + catId + "&shopId=" + shopId;
            }

        }
        // The page loads if the network is up or a stored value exists for that URL. Otherwise
        // only a snackbar is shown.
        if (ShopUtils.isNetworkAvailable(activity) || ShopUtils.hasOfflineValue(activity.getApplicationContext(), url, 0)) {
            // Checked again to choose between a live fetch and the stored copy.
            if (ShopUtils.isNetworkAvailable(activity)) {
                final String urlFinal = url;
                new HttpGetTask(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(activity.getApplicationContext(), activity.getString(R.string.nointernet));
                        } else {
                            loadingText.setVisibility(View.GONE);
                            showCategories(result);
                            // Only shop-specific responses also go to ShopCache. Every successful
                            // response is stored under this exact URL, so the offline branch can
                            // show it later.
                            if (!shopId.equals("")) {
                                shopCache = new ShopCache(activity);
                                shopCache.saveResponse(result);
                            }
                            ShopUtils.saveOfflineValue(activity.getApplicationContext(), result, urlFinal, 0);
                        }
                    }
                }, Boolean.FALSE, activity, "").execute(url);
            } else {
                loadingText.setVisibility(View.GONE);
                // Offline, the stored response for that URL is shown instead.
                String value = ShopUtils.getOfflineValue(activity.getApplicationContext(), url, 0);
                showCategories(value);

            }
        } else {
            // With neither network nor a stored value, loadingText is hidden and no categories
            // appear.
            ShopUtils.showNoInternetSnackbar(activity);
            loadingText.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and keeps it; all wiring waits for onActivityCreated, which
        // needs getActivity().
        rootView = inflater.inflate(R.layout.frag_shops, container, false);
        return rootView;
    }

}
