/*
 * Shows one product, identified by the "productid" extra, and lets the user add it to the local
 * cart, change its quantity per chosen option, and like it. onCreate opens the CartDatabase and
 * wires the links, then loadProduct fetches getProductDetails.php. The first parsed item becomes
 * the product field, which showProduct and the cart methods read, so they are reached only after a
 * successful load. showCartControls rebuilds the cart area whenever the option or the cart
 * changes, and onCartChanged is the refresh point after adds and quantity changes.
 */
package telbevik.net.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.AppConfig;
import app.cart.BannerItem;
import app.cart.CartDatabase;
import app.cart.CategoryListener;
import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.ColorSpinnerAdapter;
import app.shop.ShopUtils;

/**
 * The product page (extras productid, name): images, price, stock, description, options, the cart
 * controls and like of a card, and links to its specifications, questions and similar products.
 */
public class Detailss extends AppCompatActivity implements CategoryListener {
    /**
     * The id as passed in. It is sent as text to the server and to the question screen, and parsed
     * to int for the specifications screen, likes and cart writes.
     */
    private String productId;
    /**
     * Null until the load succeeds. onCartChanged and like test for null because either can run
     * before then.
     */
    private BannerItem product;
    private CartDatabase cart;
    /**
     * Its visibility decides whether property() returns the selected option or "0".
     */
    private Spinner props;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details);
        productId = getIntent().getStringExtra("productid");
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("name"));
        cart = new CartDatabase(this);
        // Opened here, before any listener can fire, because every cart and like method reads it.
        cart.open();
        props = findViewById(R.id.sp_props);
        findViewById(R.id.tv_details_vijegi).setOnClickListener(view -> {
            Intent i = new Intent(this, Vijegi.class);
            i.putExtra("id", Integer.parseInt(productId));
            startActivity(i);
        });
        findViewById(R.id.tv_details_qa).setOnClickListener(view -> {
            Intent i = new Intent(this, Act_QuestionAnswer.class);
            i.putExtra("pid", productId);
            startActivity(i);
        });
        findViewById(R.id.img_details).setOnClickListener(view -> {
            Dialog dialog = new Dialog(this, R.style.DialogStyler);
            dialog.setContentView(R.layout.dialog_details_images);
            dialog.show();
            ShopUtils.loadProductImages(this, dialog, productId);
        });
        findViewById(R.id.fav).setOnClickListener(view -> like());
        // In exhibition mode the whole cart area is hidden, so the product can be viewed but not
        // added.
        if (ShopUtils.isExhibitionMode(this)) {
            findViewById(R.id.ln_details_sabad).setVisibility(View.GONE);
        }
        loadProduct();
    }

    private void loadProduct() {
        // A random ten-digit number, from 1000000000 to 9999999999, so that repeated loads use
        // differing URLs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                List<BannerItem> items = ShopUtils.parseProductsByKey(result);
                // The response is parsed before the error check, so parseProductsByKey also
                // receives the error string. An error, a null list or an empty list each show the
                // error toast and leave product null.
                if (result.equals("errordade") || items == null || items.isEmpty()) {
                    ToastHelper.showToast(Detailss.this, getString(R.string.error_dade));
                } else {
                    product = items.get(0);
                    // The raw response is passed on because the options and the similar products
                    // are read from it separately.
                    showProduct(result);
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getProductDetails.php?id=" + productId + "&uid=" + ShopUtils.getUserId(this) + "&n=" + n);
    }

    private void showProduct(String result) {
        ((TextView) findViewById(R.id.tvname)).setText(product.getName());
        ((TextView) findViewById(R.id.title_toolbar)).setText(product.getName());
        // The price shows only when longer than one character. The old price is struck through
        // with a bitwise OR, so the view's existing paint flags are kept.
        if (product.getPrice().length() > 1) {
            ((TextView) findViewById(R.id.tvprice)).setText(ShopUtils.formatThousands(product.getPrice()) + " " + getString(R.string.toman));
        }
        TextView oldPrice = findViewById(R.id.tvprice2);
        if (product.getOldPrice().length() > 1) {
            oldPrice.setText(ShopUtils.formatThousands(product.getOldPrice()));
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        ((TextView) findViewById(R.id.tv_details_stock)).setText(getString(R.string.stock) + product.getStock());
        ((TextView) findViewById(R.id.tozih)).setText(Html.fromHtml(product.getDescription()));
        if (product.getImage().length() > 5) {
            Glide.with(this).load(getString(R.string.url) + "Opitures/" + product.getImage()).into((ImageView) findViewById(R.id.img_details));
        }
        try {
            // Options come from contacts[0].props as comma-separated text; "red,blue" gives two
            // spinner entries. They are shown only when hasOptions is 1. If the JSON lacks that
            // path, the exception is logged, the spinner stays hidden and the product is handled
            // as having no options.
            String options = new JSONObject(result).getJSONArray("contacts").getJSONObject(0).optString("props");
            if (product.getHasOptions() == 1 && options.length() > 0) {
                props.setAdapter(new ColorSpinnerAdapter(this, Arrays.asList(options.split(","))));
                props.setVisibility(View.VISIBLE);
                props.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Cart rows are keyed by product and option, so each new selection redraws
                        // the controls with that option's quantity.
                        showCartControls();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<BannerItem> similar = ShopUtils.parseSimilarProducts(result);
        if (similar != null && similar.size() > 0) {
            findViewById(R.id.tv_details_similar).setVisibility(View.VISIBLE);
            RecyclerView list = findViewById(R.id.rc_similar);
            // reverseLayout true lays the similar products out from the end of the row.
            list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
            list.setAdapter(new ProductsAdapter(this, similar));
        }
        // Drawn last, once product is set, since both read it.
        showLike();
        showCartControls();
    }

    /** The chosen option, "0" for a product without options. */
    private String property() {
        return props.getVisibility() == View.VISIBLE ? props.getSelectedItem().toString() : "0";
    }

    private void showCartControls() {
        TextView add = findViewById(R.id.addsabad);
        View controls = findViewById(R.id.added_ln);
        // This runs repeatedly, so the listener and visibilities are reset first; otherwise a
        // click action from an earlier state could stay on the button. The cases are tested in
        // order: sales off shows the sale message; empty stock, stock "0" or a price of two
        // characters or fewer (such as "50") shows not available; a row in the cart shows the
        // counter; otherwise the add button shows. The first two cases leave the button without a
        // listener.
        add.setOnClickListener(null);
        controls.setVisibility(View.GONE);
        add.setVisibility(View.VISIBLE);
        if (product.getOnlineSale() == 0) {
            add.setText(product.getSaleMessage());
        } else if (product.getStock().length() == 0 || product.getStock().equals("0") || product.getPrice().length() <= 2) {
            add.setText(getString(R.string.not_available));
        } else if (cart.isInCartWithProperty(productId, property())) {
            add.setVisibility(View.GONE);
            controls.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.numitems)).setText((int) cart.getQuantityWithProperty(productId, property()) + "");
            findViewById(R.id.plus).setOnClickListener(view -> changeQuantity(true));
            findViewById(R.id.mines).setOnClickListener(view -> changeQuantity(false));
        } else {
            add.setText(getString(R.string.add_to_cart));
            // Only this branch wires addToCart, so by then the stock is non-empty and not "0" when
            // it is parsed.
            add.setOnClickListener(view -> addToCart());
        }
    }

    /** As a card adds: closed stores refuse, the cart may warn of another shop's items. */
    private void addToCart() {
        // The closed-store refusal applies only in multi-seller builds.
        if (!product.isStoreOpen() && ShopUtils.isMultiSeller(this)) {
            ToastHelper.showToast(this, getString(R.string.store_is_close));
            return;
        }
        String limit = product.getStock();
        // The stock is capped by the per-order maximum: stock "20" with a maximum of 5 gives the
        // limit "5". A maximum of 0 leaves the stock as the limit.
        if (product.getMaxPerOrder() > 0 && Integer.parseInt(limit) > product.getMaxPerOrder()) {
            limit = "" + product.getMaxPerOrder();
        }
        boolean added = cart.addProduct(product.getName(), product.getImage(), Integer.parseInt(productId), product.getPrice(), limit, "1", product.getOldPrice(), property(), product.getCategoryId(), product.getBulkMinCount(), product.getBulkPrice(), product.getAdminId(), product.getReqPic(), product.getQuantityType(), product.getMinOrder(), product.getStep(), 0);
        // A failed add shows the multiple-shops dialog only in multi-seller builds. The sound and
        // the refresh happen in either case.
        if (ShopUtils.isMultiSeller(this) && !added) {
            ShopUtils.showMultipleDialog(this);
        }
        ShopUtils.playBuySound(this);
        onCartChanged();
    }

    /** The card's rules: the per-order maximum, the stock, the minimum order and the step. */
    private void changeQuantity(boolean plus) {
        // The quantity is a float from the cart. The step is the carton step when isCartoni
        // returns 1, else the ordinary step.
        float count = cart.getQuantityWithProperty(productId, property());
        int stock = Integer.parseInt(product.getStock());
        int step = cart.isCartoni(productId) == 1 ? product.getCartonStep() : product.getStep();
        if (plus) {
            int max = product.getMaxPerOrder();
            // The maximum is checked only when the stock exceeds it; otherwise the stock check
            // governs. For a count of 4, a step of 1, a maximum of 5 and stock of 20, the next tap
            // gives 5, and the one after shows the maximum toast.
            if (max > 0 && stock > max && count + step > max) {
                ToastHelper.showToast(this, getString(R.string.max_order_of_prod) + max + getString(R.string.is_count));
            } else if (count + step > stock) {
                ToastHelper.showToast(this, getString(R.string.notmojud));
            } else {
                cart.setQuantityWithProperty(Integer.parseInt(productId), count + step, property());
            }
        } else if (count - step < 1 || product.getMinOrder() > 1 && count - step < product.getMinOrder()) {
            cart.removeFromCartDefaultProperty(productId, property());
        } else {
            cart.setQuantityWithProperty(Integer.parseInt(productId), count - step, property());
        }
        onCartChanged();
    }

    private void like() {
        // A user id of "0" gets the login prompt, and nothing is changed.
        if (AppConfig.userId.equals("0")) {
            ShopUtils.showLoginRequired(this);
            return;
        }
        // Flips the stored state, saves it locally, sends it to the server, then redraws the icon.
        // The image is empty when the product has not loaded yet.
        boolean liked = !cart.isLiked(Integer.parseInt(productId));
        cart.setLike(liked, productId, "", "", product == null ? "" : product.getImage());
        ShopUtils.sendFavorite(liked, Integer.parseInt(productId), AppConfig.userId, this);
        showLike();
    }

    private void showLike() {
        ((ImageView) findViewById(R.id.fav)).setImageResource(cart.isLiked(Integer.parseInt(productId)) ? R.drawable.fav_on : R.drawable.fav_off);
    }

    @Override
    public void onCartChanged() {
        // The badge always updates; the controls redraw only once the product has loaded.
        ShopUtils.updateCartBadge(this);
        if (product != null) {
            showCartControls();
        }
    }
}
