/*
 * Shows a paged product list for one category, list or search, with sorting, filters, category
 * rows, live search and three layouts. onCreate runs initViews, then setupToolbar, then builds the
 * base url from the intent extras and calls loadProducts. loadProducts posts the filter query to
 * the url plus the page number. showProducts builds a new adapter when productAdapter is null, or
 * appends the page to the current one. The active layout's scroll listener raises page and calls
 * loadProducts again; the shared loading and hasMore flags stop it from asking twice or past the
 * end. Sort and filter changes reset page and productAdapter so the next reply starts a fresh
 * list. Search swaps a separate adapter into the same RecyclerView.
 */
package telbevik.net.app;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import app.shop.ShopUtils;
import app.shop.ProductHelper;

import telbevik.net.app.Util.FilterDialog;
import telbevik.net.app.Util.RtlGridLayoutManager;

import app.cart.BannerItem;
import app.cart.FilterListener;
import app.cart.HttpPostTask;
import app.cart.SpacingDecoration;
import app.cart.LoadingHelper;
import app.cart.CategoryListener;
import app.cart.SettingsStore;
import app.cart.ToastHelper;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;
import app.cart.SortDialog;
import app.cart.SortListener;
import app.cart.ShopCache;

public class Products extends AppCompatActivity implements CategoryListener{

    Toolbar toolbar;
    ProductsAdapter productAdapter, searchAdapter;
    CategoryAdapter categoryAdapter;
    RecyclerView productsList,categoriesList;
    private String userId;
    ImageView viewTypeIcon;
    ProgressBar progressBar;
    private TextView noItemsText;
    TextView catsTitleText;
    SharedPreferences prefs;
    private int viewType;
    LoadingHelper loadingHelper;
    private SortDialog sortDialog;
    TextView sortLabel;
    Typeface typeface, titleTypeface;
    Bundle extras;
    /**
     * Set only when showProducts builds a new adapter: false when that first page has fewer than
     * 20 items or does not parse. Both scroll listeners ask for more pages only while it is true.
     */
    Boolean hasMore = TRUE;
    String url;
    /**
     * page is the zero-based page number appended to the url on each request. It is stepped back
     * when a later page fails or cannot be fetched offline, so the next scroll asks for the same
     * page again.
     */
    int page = 0,visibleCount, totalCount,firstPosition;
    /**
     * Boxed, and null-checked by the scroll listeners. It is TRUE while a request is in flight,
     * and showProducts or the error branch clears it.
     */
    Boolean loading;
    RtlGridLayoutManager gridManager;
    LinearLayoutManager listManager;
    private int maxPosition = 0;
    int firstVisiblePosition;
    /**
     * The list layout asks for the next page once the last visible row is within this many rows of
     * the end.
     */
    private int prefetchThreshold= 5;
    private FilterDialog filterDialog;
    /**
     * True while the search field holds two or more characters; a search reply that arrives after
     * it turns false is not shown.
     */
    private boolean searching = false;
    private String searchText = "";
    /**
     * Kept so that a new keystroke can cancel the search still in flight.
     */
    AsyncTask<String, Void, String> searchTask;
    ProductHelper helper;
    ShopCache allProductsHelper;




    /**
     * Runs from onCreate, onStart and onCartChanged, so the header and the click listeners are set
     * up again each time. It reads extras, so initViews must already have run. The title comes
     * from the "title" extra, or from "onvan" when that is absent.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        ShopUtils shopUtils = new ShopUtils(this);
        if(extras.getString("title") != null) {
            shopUtils.setupHeader(extras.getString("title"));
        }else {
            shopUtils.setupHeader(extras.getString("onvan"));
        }
        RelativeLayout appBarActions = findViewById(R.id.ln_appbaract_main);
        LinearLayout searchBar = findViewById(R.id.ln_search);
        setupSearchField();

        findViewById(R.id.imgsearch).setOnClickListener(view -> {
            appBarActions.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
        });
        // Closing the search bar restores productAdapter itself, not the scale-in wrapper that
        // showProducts installs, and drops any search results.
        findViewById(R.id.img_back).setOnClickListener(view -> {
            appBarActions.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            searching = false;
            productsList.setAdapter(productAdapter);

        });

    }

    /**
     * Shows the "tozih" extra in a dialog only when it is longer than three characters; action 1
     * closes the dialog.
     */
    private void showDescription() {
        if(extras.getString("tozih") != null){
            String text = extras.getString("tozih");
            if (text.length() > 3) {
            MessageDialog messageDialog = new MessageDialog(this, "", text);
            messageDialog.setStyle(MessageDialog.COLOR_ERROR);
            messageDialog.setListener(new ActionListener() {
                @Override
                public void onAction(int which) {
                    if (which == 1) {
                        messageDialog.dismiss();
                    }
                }
            });
            messageDialog.show();
            }
        }
    }

    private void initViews() {
        // The same "settings" preferences hold the chosen layout under "viewType".
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        ImageView filterTick=findViewById(R.id.img_filter_tick);
        userId = ShopUtils.getUserId(this);
        filterDialog=new FilterDialog(this);
        // Both callbacks drop the adapter and go back to page 0, so showProducts builds a new list
        // with the new filter values. The tick then shows whether filters are active.
        filterDialog.setCallback(new FilterListener() {
            @Override
            public void onFiltersCleared() {
                page=0;
                productAdapter=null;
                productsList.setAdapter(null);
                loadProducts();
                 setFilterTickVisible(filterTick,FALSE);
            }
            @Override
            public void onFiltersApplied() {
                page=0;
                productAdapter=null;
                productsList.setAdapter(null);
                loadProducts();
                setFilterTickVisible(filterTick,TRUE);
            }
        });
        sortDialog = new SortDialog(this);
        // The chosen value becomes the request url itself, so this page and every later page are
        // fetched from it. Page 0 is loaded again into a fresh adapter.
        sortDialog.setListener(new SortListener() {
            @Override
            public void onSortSelected(String text, String value) {
                url = value;
                sortLabel.setText(text);
                productAdapter=null;
                productsList.setAdapter(null);
                page = 0;
                loadProducts();
            }
        });
        // Stays TRUE until the first reply arrives, so no scroll can ask for page 1 first.
        loading=TRUE;
        // setupToolbar and onCreate both read extras without a null check, so this must come
        // before either of them.
        extras = getIntent().getExtras();
        loadingHelper = new LoadingHelper(this);
        loadingHelper.show("");
        progressBar = findViewById(R.id.pg);
        typeface = ShopUtils.getTypefaceForContext(this);
        titleTypeface=ShopUtils.getAppTypeface(this);
        catsTitleText=findViewById(R.id.tvcats);
        catsTitleText.setTypeface(titleTypeface);
        sortLabel = findViewById(R.id.tvsort);
        sortLabel.setTypeface(typeface);
        sortLabel.setOnClickListener(view -> openSortDialog());
        findViewById(R.id.ln_sort).setOnClickListener(view -> openSortDialog());
        findViewById(R.id.ln_filter).setOnClickListener(view -> filterDialog.show());

        // 0 is the grid, 1 the list and 2 the full-width list. A click on the icon moves 0 to 1, 1
        // to 2 and 2 to 0, and the icon shows the layout a click will switch to.
        viewType = prefs.getInt("viewType", 0);

        viewTypeIcon = findViewById(R.id.view_type);
        if (viewType == 0) {
            viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_vertical));
        } else if (viewType == 1) {
            viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_view));
        } else {
            viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_grid));
        }
        viewTypeIcon.setOnClickListener(view -> {
            if (viewType == 0) {
                setListView(FALSE);
            } else if (viewType == 1) {
                setListView(TRUE);
            } else {
                setGridView();
            }


        });
        categoriesList = findViewById(R.id.recycleCats);
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
        // showCategories replaces this reversed manager with a plain LinearLayoutManager whenever
        // it shows categories.
        linearLayoutManager.setReverseLayout(true);
        categoriesList.setLayoutManager(linearLayoutManager);
        categoriesList.setNestedScrollingEnabled(false);
        productsList = findViewById(R.id.RecyclerView);
        productsList.addItemDecoration(new SpacingDecoration(5));
        productsList.setNestedScrollingEnabled(false);
        noItemsText = findViewById(R.id.tvnoitem);

    }

    // show tick if any filter is applied
    private void setFilterTickVisible(ImageView tick,Boolean visible) {
        // The ln_dynamic row is hidden while filters are active. loadProducts also toggles it,
        // depending on whether the url carries a sort.
        if(visible){
            tick.setVisibility(View.VISIBLE);
            findViewById(R.id.ln_dynamic).setVisibility(View.GONE);
        }else {
            tick.setVisibility(View.GONE);
            findViewById(R.id.ln_dynamic).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Online, it posts a request for the current page. Offline, it can only show the stored
     * first-page reply; a later page is undone so it is asked for again.
     */
    private void loadProducts() {
        if (ShopUtils.isNetworkAvailable(getApplicationContext())) {

            if (page > 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            if(url.contains("sort")){
                findViewById(R.id.ln_dynamic).setVisibility(View.GONE);
            }else {
                findViewById(R.id.ln_dynamic).setVisibility(View.VISIBLE);

            }

            loading = TRUE;
            // "0" is sent unless the "s" extra is present. Then the first of the "search",
            // "search_brand" and "search_cat" extras that is present is used, in that order.
            String search="0";
            if(extras != null && extras.getString("s") != null){
                if(extras.getString("search") != null){
                    search=extras.getString("search");
                }else if(extras.getString("search_brand") != null){
                    search=extras.getString("search_brand");
                }else if(extras.getString("search_cat") != null){
                    search=extras.getString("search_cat");

                }
        }
            // The filter values, the user id and the search term travel as the form-encoded POST
            // body. The page only goes on the url.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("filter_priceFrom",filterDialog.getPriceFrom())
                    .appendQueryParameter("filter_priceTo",filterDialog.getPriceTo())
                    .appendQueryParameter("filters",filterDialog.getFilters())
                    .appendQueryParameter("filters_mojud",filterDialog.getStockFilter())
                    .appendQueryParameter("uid", userId)
                    .appendQueryParameter("search", search);

            String query = builder.build().getEncodedQuery();

            // The page number is appended to the url text as is. For example, page 2 after a url
            // ending in "&page=0" requests "&page=02".
            new HttpPostTask(new StringCallback() {
                @Override
                public void onResult(String result) {
                    // The first page's response is stored under the url and read back by the
                    // offline branch below; the error marker is not stored.
                    if (page == 0 && !result.equals("errordade"))
                        ShopUtils.saveOfflineValue(getApplicationContext(), result, url, 0);
                    // This exact string marks a server-side failure. It shows a toast and leaves
                    // the list untouched, and the page is asked for again on the next scroll. The
                    // progress bar is hidden on both branches.
                    if (result.equals("errordade")) {
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                        // The check keeps page from going below 0 when the first page fails.
                        if (page > 0)
                            page--;
                        // Clearing loading lets the next scroll retry the failed page.
                        loading = FALSE;
                        loadingHelper.hide("");
                    }else {
                        showProducts(result);
                        // Each page's reply is handed to the filter dialog, not just the first.
                        filterDialog.setResults(result);
                        // The all-products cache is built only once, from the first page.
                        // onCartChanged clears it but keeps the instance, so it is not rebuilt.
                        if (page == 0 && allProductsHelper == null) {
                            allProductsHelper = new ShopCache(Products.this);
                            allProductsHelper.load(result);
                            if (allProductsHelper.getCount() > 0) {
                                TextView allProductsText = findViewById(R.id.tv_prodcuts_allprods);
                                allProductsText.setTypeface(titleTypeface);
                                allProductsText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs on both branches, so the bar never stays on after a reply.
                    progressBar.setVisibility(View.GONE);
                }
            }, FALSE, this,"", query).execute(url + page);
        } else if (page == 0) {
            // Passes whatever was stored for this url; an empty string skips the list work in
            // showProducts.
            showProducts(ShopUtils.getOfflineValue(getApplicationContext(), url, 0));
        } else {
            // Only the first page is stored: a later one is asked for again once online.
            page--;
        }


    }

    /**
     * Posts the typed text and the catId extra to a fixed endpoint, independent of url, page and
     * filters. The page argument is not read.
     */
    private void searchProducts(int page) {
        // Only the latest keystroke's request may deliver results; the previous one is cancelled
        // first.
        if (searchTask != null) {
            searchTask.cancel(true);

        }

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("search",searchText)
                .appendQueryParameter("catId",extras.getString("catId"));
        String query = builder.build().getEncodedQuery();
        searchTask=new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // A failed search shows the no-internet message and leaves the list as it is.
                if(result.equals("errordade")){
                    ToastHelper.showToast(Products.this,getString(R.string.nointernet));
                }else {
                    List<BannerItem> bannerItemList= ShopUtils.parseProductsByKey(result);
                    // The reply is dropped if the user left search while it was loading. Otherwise
                    // it replaces the list.
                    if (searching) {
                        searchAdapter = new ProductsAdapter(Products.this, bannerItemList);
                        AnimationAdapter adapterWrapper = new ScaleInAnimationAdapter(searchAdapter);
                        adapterWrapper.setDuration(300);
                        productsList.setAdapter(adapterWrapper);
                        searchAdapter.setFullWidthCards(true);
                    }
                }
            }
        }, FALSE, this,"",query).execute(getString(R.string.url) + "/getProductsTezol.php");

    }

    /**
     * INVISIBLE, not GONE, so the sort and filter row keeps its place in the layout.
     */
    private void hideSortAndFilter() {
        findViewById(R.id.ln_sort).setVisibility(View.INVISIBLE);
        findViewById(R.id.ln_filter).setVisibility(View.INVISIBLE);
        findViewById(R.id.ln_divider).setVisibility(View.INVISIBLE);
    }


    private void setupSearchField() {


        EditText searchEditText = findViewById(R.id.search_et2);
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                searchText =  searchEditText.getText().toString();
                // For example, "ab" starts a search and hides the category card, while "a" or an
                // empty field restores productAdapter and the card. Each edit at two or more
                // characters sends a new request.
                if (searchText.length() >= 2) {
                    searching = true;
                    productsList.setAdapter(null);
                    productsList.setVisibility(View.VISIBLE);
                    findViewById(R.id.cv_cats).setVisibility(View.GONE);
                    searchProducts(0);
                } else {
                    searching = false;
                    productsList.setAdapter(productAdapter);
                    findViewById(R.id.cv_cats).setVisibility(View.VISIBLE);

                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }

    /**
     * Clears loading first, so a scroll can ask for the next page once this one is handled.
     */
    private void showProducts(String result) {
        loading = FALSE;

        // The first page's reply also carries the categories.
        if(page < 1){
            showCategories(result);
        }

        // An empty reply, such as an offline page 0 with nothing stored, skips the list but still
        // hides the loading dialog.
        if(result.length() > 0) {
            // A null adapter means a first page or a reset after sort or filter changes. Later
            // pages are appended instead.
            if (productAdapter == null) {
                List<BannerItem> bannerItemList= ShopUtils.parseProductsByKey(result);
                productAdapter =  new ProductsAdapter(Products.this, bannerItemList);
                productAdapter.setFullWidthCards(true);
                // The server's page size is taken as 20. For example, a first page of 12 items
                // sets hasMore to FALSE, while 20 items leave it TRUE.
                if (bannerItemList != null && bannerItemList.size() < 20) {
                    hasMore = FALSE;
                } else if (bannerItemList == null) {
                    hasMore = FALSE;
                } else {
                    hasMore = TRUE;
                }
                AnimationAdapter adapterWrapper = new ScaleInAnimationAdapter(productAdapter);
                adapterWrapper.setDuration(300);
                productsList.setAdapter(adapterWrapper);
                if (bannerItemList == null || bannerItemList.size() == 0) {
                    // showCategories tags this view when it shows categories, so the no-items text
                    // stays hidden when the category list fills the page.
                    if (noItemsText.getTag() == null) {
                        noItemsText.setTypeface(typeface);
                        noItemsText.setVisibility(View.VISIBLE);
                    }
                } else {
                    noItemsText.setVisibility(View.GONE);
                }
                // Applies the saved layout. This also attaches the scroll listener that pages
                // through the new layout manager.
                if (viewType == 0) {
                    setGridView();
                } else if (viewType == 1) {
                    setListView(FALSE);
                } else {
                    setListView(TRUE);
                }

            } else {
                List<BannerItem> bannerItemList= ShopUtils.parseProductsByKey(result);
                // A later page that does not parse is ignored, and the list keeps what it has.
                if(bannerItemList != null)
                productAdapter.appendProducts(bannerItemList);
            }
                try{
                    JSONObject jsonObject=new JSONObject(result);
                    int restaurant=jsonObject.getInt("restuan");
                    // Only the first page sets the layout, so an appended page keeps the scroll.
                    if(restaurant==1 && page == 0){
                        productsList.setLayoutManager(new LinearLayoutManager(this));
                        productAdapter.restaurantLayout=TRUE;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }


        }
        // Runs whether or not the reply had content, so the loading dialog opened in initViews
        // always closes.
        loadingHelper.hide("");


    }

    private void openSortDialog() {
        // The sort dialog receives the current url, and its onSortSelected value replaces it.
        sortDialog.currentQuery=url;
        sortDialog.show();
    }

    /**
     * Columns come from the screen width in dp divided by prod_grid_width. For example, 1080 px at
     * density 3 is 360 dp; with a width of 180 that rounds to 2 columns.
     */
    private void setGridView() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));
        gridManager = new RtlGridLayoutManager(this, columns);
        productsList.setLayoutManager(gridManager);
        if (productAdapter != null)
            productAdapter.setDefaultViewType(0);
        // commit writes synchronously, so the choice is saved before the next line changes
        // viewType.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("viewType", 0);
        editor.commit();
        viewType = 0;
        viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_vertical));

        // The listener of the layout this one replaces would count a detached layout manager.
        productsList.clearOnScrollListeners();
        productsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = gridManager.getChildCount();
                totalCount = gridManager.getItemCount();
                firstPosition = gridManager.findFirstVisibleItemPosition();

                // The grid loads only when the last item is on screen. For example, 4 visible from
                // position 16 of 20 gives 20 >= 20, so the next page is requested.
                if ((visibleCount + firstPosition) >= totalCount) {
                    if (loading != null && !loading && hasMore) {
                        page++;
                        loadProducts();
                    }

                }

            }
        });


    }

    /**
     * fullWidth FALSE gives viewType 1 and TRUE gives viewType 2. The layout manager is replaced
     * in both cases.
     */
    private void setListView(Boolean fullWidth) {
        listManager = new LinearLayoutManager(this);
        productsList.setLayoutManager(listManager);
        SharedPreferences.Editor editor = prefs.edit();
        // Without an adapter the layout manager still changes, but viewType, the icon and the
        // stored value do not.
        if (productAdapter != null) {
            if (!fullWidth) {
                viewType = 1;
                editor.putInt("viewType", 1);
                productAdapter.setDefaultViewType(1);
                viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_view));
            } else {
                viewType = 2;
                editor.putInt("viewType", 2);
                productAdapter.setDefaultViewType(2);
                viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_grid));
            }


        }
        editor.commit();

        productsList.clearOnScrollListeners();
        productsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = productsList.getChildCount();
                totalCount = listManager.getItemCount();
                firstVisiblePosition = listManager.findFirstVisibleItemPosition();

                if (hasMore) {
                    if (totalCount > maxPosition) {
                        maxPosition = totalCount;

                    }
                }


                // Prefetches before the end. For example, 20 items with 4 visible from position 11
                // gives 16 <= 16, so the next page is loaded.
                if((totalCount - visibleCount) <= (firstVisiblePosition + prefetchThreshold)){
                    if (loading != null && !loading && hasMore) {
                        page++;
                        loadProducts();
                    }

                }


            }
        });


    }

    private void showCategories(String result){
            // Categories appear only when the show_category_in_product_activity resource is true.
            if(getResources().getBoolean(R.bool.show_category_in_product_activity)){

            List<CategoryAdapter.CategoryItem> cats = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.optJSONArray("cats");
                // A reply without "cats" lists none.
                for (int i=0; jsonArray != null && i<jsonArray.length(); i++) {
                    JSONObject categoryItem = jsonArray.optJSONObject(i);
                    // A main category gets the three-argument item, with "0" in place of a parent.
                    // Other categories carry their image and their "parrent" id.
                    if (categoryItem.optString("mainCat").equals("1")) {
                        cats.add(new CategoryAdapter.CategoryItem(categoryItem.optString("name"), categoryItem.optString("id"), "0"));
                    } else {
                        cats.add(new CategoryAdapter.CategoryItem(categoryItem.optString("name"), categoryItem.optString("img"), categoryItem.optString("id"), categoryItem.optString("parrent")));
                    }
                }
                // An empty category array leaves the card, the title and the no-items tag
                // untouched.
                if (cats.size() > 0) {
                    categoryAdapter = new CategoryAdapter(this, cats);
                    categoryAdapter.setStyle(1);
                    categoriesList.setLayoutManager(new LinearLayoutManager(this));
                    categoriesList.setAdapter(categoryAdapter);
                    findViewById(R.id.cv_cats).setVisibility(View.VISIBLE);
                    catsTitleText.setVisibility(View.VISIBLE);
                    noItemsText.setTag(0);
                }

            }catch (JSONException e){
                e.getMessage();
                e.printStackTrace();
            }
    }}



    @Override
    public void onCartChanged() {
        setupToolbar();
        if(helper != null)
        helper.refresh();
        if(allProductsHelper != null)
            allProductsHelper.clear();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide animation as the screen closes.
        overridePendingTransition(R.anim.act_r_l_start, R.anim.act_r_l_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours the status bar before super.onCreate runs.
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_products);
        // initViews sets extras, so it has to run before setupToolbar and the url building below.
        initViews();
        setupToolbar();
        // The user id, and with chand_shahre the city id, are part of the url. They also key the
        // stored offline page.
        String uid="&uid=" + ShopUtils.getUserId(this);
        if(getResources().getBoolean(R.bool.chand_shahre))
            uid+="&cityId="+new SettingsStore(this).cityId;
        // The first extra present decides the url. A "for" list hides sort and filter unless it is
        // "jadidtarinha".
        if(extras.getString("for") != null){
            hideSortAndFilter();
            if(extras.getString("for").equals("jadidtarinha")){
                findViewById(R.id.ln_sort).setVisibility(View.VISIBLE);
                findViewById(R.id.ln_filter).setVisibility(View.VISIBLE);
            }
            url = getString(R.string.url) + "/getProdcuts.php?for=" + extras.getString("for") + uid + "&page=0";
        }else if(extras.getString("sort") != null){
            url = getString(R.string.url) + "/getProdcuts.php?sort=" + extras.getString("sort") + uid + "&page=0";
        }else if(extras.getString("search") != null){
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search" + uid + "&page=0";
        }else if(extras.getString("search_brand") != null){
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search_brand" + uid + "&page=0";
        }else if(extras.getString("search_cat") != null){
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search_cat" + uid + "&page=0";
        }else if(extras.getString("fav") != null){
            url = getString(R.string.url) + "/getProdcuts.php?for=like" + uid + "&page=0";
        }else{
            url = getString(R.string.url) + "/getProdcuts.php?id=" + extras.getString("catId") + uid + "&page=0";
        }


        // With no network and no stored first page, only the snackbar shows. Offline with a stored
        // page, that page is shown and the snackbar appears too.
        if (!ShopUtils.isNetworkAvailable(getApplicationContext()) && !ShopUtils.hasOfflineValue(getApplicationContext(), url, 0)) {
            ShopUtils.showNoInternetSnackbar(this);
        } else {
            loadProducts();
            if (!ShopUtils.isNetworkAvailable(this)) {
                ShopUtils.showNoInternetSnackbar(this);
            }
        }
        showDescription();
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper = new ProductHelper(this);
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        setupToolbar();
    }
}
