/*
 * Shows a product list in a RecyclerView, with an optional category header row, price and discount
 * labels, and per-row cart controls backed by a CartDatabase. Binding reads each BannerItem and
 * the cart to decide whether a row shows its add section, its quantity controls or its unavailable
 * label. Taps on plus, minus and add buttons update the cart through changeQuantity or addToCart,
 * refresh the affected row, and notify both the hosting context and the optional listener. Tapping
 * a row opens either a detail activity or an in-place product dialog whose quantity controls
 * follow the same stock, step and order-limit rules. The hosting context must be an Activity that
 * implements CategoryListener, because the code casts it to both. When hasHeader is set, adapter
 * position 0 is the header and each product index is one less than its adapter position.
 */
package telbevik.net.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.transition.TransitionManager;

import app.shop.ShopUtils;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import app.cart.BannerItem;
import app.cart.HttpGetTask;
import app.cart.AppConfig;
import app.cart.CategoryListener;
import app.cart.CartDatabase;
import app.cart.ToastHelper;
import app.cart.StringCallback;
import app.cart.SlideshowDialog;

public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for ordinary rows. onCreateViewHolder maps 1 and 2 to their own layouts
     * and any other value to the normal horizontal row. Setting it through setDefaultViewType
     * redraws every row.
     */
    private int defaultViewType;
    private LayoutInflater inflater;
    private Context context;
    /**
     * App typeface from ShopUtils, applied to row names, labels and the text in both dialogs.
     */
    Typeface typeface;

    /**
     * Cart shared by binding, addToCart and changeQuantity. It is created and opened by initCart,
     * and binding recreates it if it is null.
     */
    CartDatabase cart;
    private List<BannerItem> products;
    /**
     * Read only when a ProductViewHolder is built, so setFullWidthCards affects rows created after
     * the call; existing holders keep their layout params until they are recreated.
     */
    Boolean fullWidthCards = false;
    /**
     * True when details open in an activity instead of a dialog. Bound rows then make their inner
     * tap area unclickable, and the holder's own click always opens the detail activity.
     */
    Boolean viewOnly;
    private RequestOptions imageOptions;
    /**
     * Exhibition mode: each row hides its selling layout when created, and the product dialog
     * hides its cart section.
     */
    Boolean hidePurchase;
    /**
     * Makes position 0 return view type 255 and every other position 333. It is checked before the
     * header, so it takes priority over view type 222.
     */
    public boolean specialLayout = false;
    /**
     * When true, position 0 is the categories header, getItemCount adds one, and product indices
     * are one less than adapter positions.
     */
    Boolean hasHeader = false;
    /**
     * Overrides the layout of every non-header view type with the restaurant row, shows the
     * description, and keeps the quantity section visible for products that are in stock.
     */
    public Boolean restaurantLayout = false;
    /**
     * Loaded from a boolean resource. When true, add taps on a product from a closed store only
     * show a toast.
     */
    Boolean multiSeller = false;
    /**
     * JSON text whose "cats" array fills the header's category list. The header binding does
     * nothing while this is null.
     */
    String categoriesJson;
    /**
     * Notified after each cart change, in addition to the hosting context.
     */
    public CategoryListener listener;

    /**
     * With a null context nothing is initialised, so inflater, cart, products and the flags all
     * stay null; a non-null context is a precondition for using the adapter.
     */
    public ProductsAdapter(Context context, List<BannerItem> data) {
        if (null != context) {
            inflater = LayoutInflater.from(context);
            products = data;
            typeface = ShopUtils.getTypefaceForContext(context);
            this.context = context;
            // The cart is opened here so the first bind can query it.
            initCart();
            viewOnly = ShopUtils.isDetailsInsteadOfDialog(context);
            hidePurchase = ShopUtils.isExhibitionMode(context);
            multiSeller = this.context.getResources().getBoolean(R.bool.multiseller);
            imageOptions = new RequestOptions();
            // Images are centre-cropped and given 15-pixel rounded corners on all four sides. Only
            // the regular product branch applies these options.
            imageOptions.centerCrop().transform(new CenterCrop(), new GranularRoundedCorners(15, 15, 15, 15));
        }
    }

    /**
     * Adds the given products to the end of the list, or adopts the given list itself when none
     * was set; a null argument does nothing. The list is kept by reference, so appends go into
     * whatever list the caller passed in.
     */
    public void appendProducts(List<BannerItem> newProducts) {
        if (newProducts != null) {
            if (products == null) {
                products = newProducts; // Initialize if null
            } else {
                products.addAll(newProducts); // Add new products to the existing list
            }
            // The start index is the adapter position of the first new row. For example, with a
            // header, 10 existing products and 5 new ones, getItemCount is 16 and the inserted
            // range covers positions 11 to 15.
            notifyItemRangeInserted(getItemCount() - newProducts.size(), newProducts.size()); // Notify the adapter about the new items
        }
    }

    public void setFullWidthCards(boolean fullWidth) {
        fullWidthCards = fullWidth;
    }

    public void setDefaultViewType(int viewType) {
        defaultViewType = viewType; // Set the default view type
        notifyDataSetChanged(); // Notify the adapter to refresh views
    }

    @Override
    public int getItemCount() {
        if (products == null) {
            return 0; // If products are null, return 0 items
        }

        // If hasHeader is true, return products.size() + 1, otherwise just products.size()
        return hasHeader ? products.size() + 1 : products.size();
    }

    /**
     * The checks run in order. With specialLayout, position 0 is 255 and every other position is
     * 333, so type 222 can appear only when specialLayout is false. Otherwise position 0 with a
     * header is 222 and every other position takes defaultViewType.
     */
    @Override
    public int getItemViewType(int position) {
        // Check if it's the first position
        if (isFirstPosition(position)) {
            if (specialLayout) {
                return 255; // Return a constant for the special layout
            }
        }

        // If specialLayout is true, return a specific view type
        if (specialLayout) {
            return 333;
        }

        // If the position is 0 and hasHeader is true, return the header view type
        if (position == 0 && hasHeader) {
            return 222; // View type for categories layout
        }

        return defaultViewType;
    }

    /**
     * Dispatches on the holder class, not on the view type. The header holder builds its category
     * list. Product holders fill text, price, discount, cart controls and image from the product
     * at the header-shifted index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Check if it's the categories view type
        if (holder instanceof CategoriesViewHolder) {
            if (categoriesJson != null) {
                CategoriesViewHolder categoriesHolder = (CategoriesViewHolder) holder;
                // Proceed only if categories are supposed to be shown
                if (context.getResources().getBoolean(R.bool.show_category_in_product_activity)) {
                    List<CategoryAdapter.CategoryItem> categories = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(categoriesJson);
                        JSONArray categoriesArray = jsonObject.optJSONArray("cats");

                        for (int i = 0; i < categoriesArray.length(); i++) {
                            JSONObject categoryItem = categoriesArray.optJSONObject(i);

                            // Check if the category is a main category
                            if (categoryItem.optString("mainCat").equals("1")) {
                                categories.add(new CategoryAdapter.CategoryItem(categoryItem.optString("name"), categoryItem.optString("id"), "0"));
                            } else {
                                categories.add(new CategoryAdapter.CategoryItem(categoryItem.optString("name"), categoryItem.optString("img"), categoryItem.optString("id"), categoryItem.optString("parrent")));
                            }
                        }

                        // If we have any categories, display them
                        if (categories.size() > 0) {
                            // Create the adapter for categories
                            adapters.BaseListAdapter<CategoryAdapter.CategoryItem> categoryAdapter = new CategoryAdapter(context, categories);
                            categoryAdapter.setMode(1);

                            // Set the layout manager and adapter
                            categoriesHolder.categoriesList.setLayoutManager(new LinearLayoutManager(context));
                            categoriesHolder.categoriesList.setAdapter(categoryAdapter);

                            // Show additional layout elements
                            categoriesHolder.categoriesCard.setVisibility(View.VISIBLE);
                            categoriesHolder.categoriesTitle.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        e.printStackTrace();
                    }
                }
            }
        }
        // Check if it's a product view type
        else if (holder instanceof ProductViewHolder) {
            ProductViewHolder productHolder = (ProductViewHolder) holder;

            if (hasHeader) {
                position -= 1; // Adjust position if header exists
            }

            // products.get takes a product index, so position must already exclude the header row
            // at this point.
            final BannerItem product = products.get(position);
            // Items with id -255 show only a name and an optional image without rounded corners.
            // They get no price, cart or click handling, and an image name of five characters or
            // fewer hides the image view instead of showing a placeholder.
            if (product.getId().equals("-255")) {
                // Set product name
                productHolder.nameView.setText(product.getName());

                // Handle product image
                String productImageUrl = product.getImage();
                if (productImageUrl.length() > 5) {
                    Glide.with(context)
                            .load(context.getString(R.string.url) + "Opitures/" + productImageUrl)
                            .into(productHolder.productImage);
                } else {
                    productHolder.productImage.setVisibility(View.GONE);
                }
            } else {
                // Set product name for default case
                productHolder.nameView.setText(product.getName());

                // Set product description if in restaurant layout
                if (restaurantLayout) {
                    // Literal backslash-n pairs in the description are turned into real line
                    // breaks.
                    productHolder.descriptionView.setText(product.getDescription().replace("\\n", "\n"));
                }

                // Handle product pricing
                String price = product.getPrice(); // Assume price is a string
                // The bulk price replaces the normal one only when the product is in the cart and
                // has a non-zero bulk minimum. For example, with a minimum of 6, a cart quantity
                // of 6 shows the bulk price and a quantity of 5 keeps the normal price.
                if (cart.isInCart(product.getId()) && product.getBulkMinCount() != 0) {
                    if (cart.getQuantity(product.getId()) >= product.getBulkMinCount()) {
                        price = "" + product.getBulkPrice();
                    } else {
                        price = product.getPrice();
                    }
                }

                // Set price
                if (product.getPrice().length() > 1) {
                    productHolder.priceView.setText(ShopUtils.formatThousands(price) + " تومان");
                } else {
                    productHolder.priceView.setText("");
                }

                // The old price is cleared first so a recycled row does not keep the previous
                // product's value.
                productHolder.oldPriceView.setText("");

                // Set old price and discount if applicable
                if (!(product.getOldPrice().equals("0") || product.getOldPrice().length() <= 0)) {
                    try {
                        if (product.getOldPrice().length() > 1) {
                            productHolder.oldPriceView.setText(ShopUtils.formatThousands(product.getOldPrice()));
                        }
                        productHolder.oldPriceView.setVisibility(View.VISIBLE);

                        // Calculate discount
                        double priceValue = Double.parseDouble(price);
                        double oldPriceValue = 0;
                        try {
                            oldPriceValue = Double.parseDouble(product.getOldPrice());
                        } catch (NumberFormatException ignored) {
                        }

                        // Example: a price of 80000 against an old price of 100000 gives 80 - 100
                        // = -20, whose absolute value "20.0" is trimmed to "20" below. The price
                        // used is the one chosen above, so a bulk price changes the percentage.
                        String darsad = String.valueOf(Math.abs(priceValue / oldPriceValue * 100 - 100));

                        // Remove fractional part
                        if (darsad.contains(".")) {
                            darsad = darsad.substring(0, darsad.indexOf("."));
                        }

                        productHolder.offView.setText(darsad + "%");
                        productHolder.offView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // If the current price fails to parse, the error is only printed and the
                        // percent label keeps its previous state.
                        e.printStackTrace();
                    }
                } else {
                    // Hide discount and old price
                    productHolder.offView.setVisibility(View.GONE);
                    productHolder.oldPriceView.setVisibility(View.INVISIBLE);
                }

                // Tag plus and minus buttons with the product id
                productHolder.plusButton.setTag(product.getId());
                productHolder.minusButton.setTag(product.getId());

                // Display more info or product details
                if (!viewOnly) {
                    productHolder.goInLayout.setTag(product.getId());
                    productHolder.goInLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String productId = productHolder.goInLayout.getTag().toString();
                            // The product is looked up by the tag's id and the first match wins.
                            // Its list index is passed to the dialog as the position to refresh.
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).getId().equals(productId)) {
                                    BannerItem product = products.get(i);

                                    if (!product.getId().equals("-255")) {
                                        // Show detail or open new activity based on viewOnly mode
                                        if (viewOnly || product.getHasOptions() == 1) {
                                            openProductDetail(product);
                                        } else {
                                            showProductDialog(product, i);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // In detail mode the inner area stops taking clicks and focus, so it does not
                    // consume taps.
                    productHolder.goInLayout.setClickable(false);
                    productHolder.goInLayout.setFocusable(false);
                }

                // Set tag for quantity view
                productHolder.quantityView.setTag(product.getId());

                // productIndex is the product index after the header shift, captured for the click
                // handlers. changeQuantity and addToCart add one back when they refresh the row.
                int productIndex = position;
                productHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuantity(productHolder.plusButton.getTag().toString(), "plus", productIndex);
                    }
                });

                productHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeQuantity(productHolder.minusButton.getTag().toString(), "minus", productIndex);
                    }
                });

                // The cart may have been closed by stop(), so binding reopens it before the
                // handlers and the quantity checks below use it.
                if (!cart.isOpen()) {
                    cart.open();
                }

                // Set tag for the add-to-cart button
                productHolder.addToCartButton.setTag(product.getId());
                productHolder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Animates the swap from the add section to the quantity controls inside
                        // the card.
                        TransitionManager.beginDelayedTransition(productHolder.cardContainer);

                        if (!product.getId().equals("-255")) {
                            // Handle case when multi-seller is closed
                            if (!product.isStoreOpen() && multiSeller) {
                                ToastHelper.showToast(context, context.getString(R.string.store_is_close));
                            } else if (product.getHasOptions() == 1) {
                                openProductDetail(product);
                            } else {
                                // Mode 0 adds with the normal step. addToCart returns true on
                                // every path, so the row switches to the quantity controls each
                                // time this branch runs.
                                Boolean added = addToCart(v.getTag().toString(), productIndex, 0);

                                if (added) {
                                    v.setVisibility(View.GONE);
                                    productHolder.addCartLayout.setVisibility(View.GONE);
                                    productHolder.quantityLayout.setVisibility(View.VISIBLE);
                                    productHolder.quantityView.setText("1");
                                }
                            }
                        }
                    }
                });

                // Set tag for the add-to-cart button for cartoni
                productHolder.addToCartCartoniButton.setTag(product.getId());
                productHolder.addToCartCartoniButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransitionManager.beginDelayedTransition(productHolder.cardContainer);

                        if (!product.getId().equals("-255")) {
                            // Handle case when multi-seller is closed
                            if (!product.isStoreOpen() && multiSeller) {
                                ToastHelper.showToast(context, context.getString(R.string.store_is_close));
                            } else if (product.getHasOptions() == 1) {
                                openProductDetail(product);
                            } else {
                                Boolean added = addToCart(v.getTag().toString(), productIndex, 1);

                                if (added) {
                                    v.setVisibility(View.GONE);
                                    productHolder.addCartLayout.setVisibility(View.GONE);
                                    productHolder.quantityLayout.setVisibility(View.VISIBLE);
                                    productHolder.quantityView.setText("1");
                                }
                            }
                        }
                    }
                });

                // Manage visibility of add-to-cart buttons
                productHolder.addToCartButton.setVisibility(View.VISIBLE);
                // A step of zero hides the plain add button and a carton step of zero hides the
                // carton button, so a row can show either button, both or neither.
                if (product.getStep() == 0) {
                    productHolder.addToCartButton.setVisibility(View.GONE);
                }

                productHolder.addToCartCartoniButton.setVisibility(View.VISIBLE);
                if (product.getCartonStep() == 0) {
                    productHolder.addToCartCartoniButton.setVisibility(View.GONE);
                }

                if (cart == null) {
                    initCart();
                }
                if (!cart.isOpen()) {
                    cart.open();
                }

                // Hide unavailable text initially
                productHolder.unavailableView.setVisibility(View.GONE);

                // Check if the product is in the cart
                if (cart.isInCart(product.getId()) && product.getHasOptions() == 0) {
                    productHolder.quantityLayout.setVisibility(View.VISIBLE);
                    productHolder.addCartLayout.setVisibility(View.GONE);

                    // Display the quantity of the product in the cart
                    if (product.getQuantityType() == 1) {
                        productHolder.quantityView.setText(cart.getQuantity(product.getId()) + "");
                    } else {
                        productHolder.quantityView.setText(((int) cart.getQuantity(product.getId())) + "");
                    }
                } else {
                    // If the product is not in the cart, show the "Add to Cart" button
                    productHolder.quantityLayout.setVisibility(View.GONE);
                    productHolder.addCartLayout.setVisibility(View.VISIBLE);
                    productHolder.quantityView.setText("0");
                }

                // Handle cases where the product is not available
                if (product.getStock().length() == 0 || product.getStock().equals("0")
                        || product.getPrice().length() == 0) {

                    productHolder.addCartLayout.setVisibility(View.GONE);
                    productHolder.unavailableView.setVisibility(View.VISIBLE);
                    productHolder.quantityLayout.setVisibility(View.GONE);
                    productHolder.unavailableView.setText(context.getString(R.string.not_available));
                }

                // Java binds && before ||, so this reads: stock empty, or stock "0", or (price
                // empty and restaurant layout). Only in those cases is the product removed from
                // the cart. An empty price in the normal layout hides the cart sections above but
                // leaves any cart entry in place.
                if (!(product.getStock().length() == 0 || product.getStock().equals("0") || product.getPrice().length() == 0
                        && restaurantLayout)) {
                    if (restaurantLayout) {
                        productHolder.quantityLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    cart.removeFromCart(product.getId());
                    productHolder.quantityLayout.setVisibility(View.GONE);
                    productHolder.addCartLayout.setVisibility(View.GONE);
                }

                // Handle the case where unavailable product has custom message
                if (product.getOnlineSale() == 0) {
                    productHolder.addCartLayout.setVisibility(View.GONE);
                    productHolder.unavailableView.setVisibility(View.VISIBLE);
                    productHolder.quantityLayout.setVisibility(View.GONE);
                    productHolder.unavailableView.setText(product.getSaleMessage());
                    productHolder.unavailableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAdminContact(product.getAdminId()); // Show admin contact information
                        }
                    });
                }

                // Hide the "More" view
                productHolder.moreView.setVisibility(View.GONE);

                // Additional logic for restaurant layout
                if (restaurantLayout) {
                    productHolder.unavailableView.setVisibility(View.GONE);
                }

                // Load product image
                String pic = product.getImage();
                // Image names of five characters or fewer fall back to the launcher icon. Longer
                // names load from the configured base URL plus the image folder, with the
                // rounded-corner options.
                if (pic.length() > 5) {
                    Glide.with(context)
                            .load(context.getString(R.string.url) + "Opitures/" + pic)
                            .apply(imageOptions)
                            .into(productHolder.productImage);
                } else {
                    productHolder.productImage.setImageDrawable(context.getResources()
                            .getDrawable(R.mipmap.ic_launcher));
                }

                // Handle extra information for the product
                if (product.getGift().length() > 1) {
                    productHolder.extraView.setVisibility(View.VISIBLE);
                    productHolder.extraView.setText(product.getGift());
                } else {
                    productHolder.extraView.setVisibility(View.GONE);
                }
            }
        }
    }


    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * Type 222 always yields the header holder. For every other type the restaurant layout wins;
     * otherwise 255, 1, 2 and 333 select their own layouts and any other value gets the normal
     * row. Every non-header layout is wrapped in a ProductViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 222) {
            view = inflater.inflate(R.layout.act_products_header, parent, false);
            return new CategoriesViewHolder(view);
        }

        if (restaurantLayout) {
            view = inflater.inflate(R.layout.sabadrow_resturan, parent, false);
        } else if (viewType == 255) {
            view = inflater.inflate(R.layout.special_row_header, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.sabadrow_vertical, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.sabadrow_bigimg, parent, false);
        } else if (viewType == 333) {
            view = inflater.inflate(R.layout.sabadrow_hor_pishnahad_shegeft_angiz, parent, false);
        } else {
            view = inflater.inflate(R.layout.sabadrow_hor_normal, parent, false);
        }

        return new ProductViewHolder(view);
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the cart database; binding a row opens it again.
     */
    public void stop() {
        if (cart != null && cart.isOpen()) {
            cart.close();
        }
    }

    /**
     * Holds the views of one product row and handles taps on the whole row. In a layout without
     * the off label, only the image and the name are looked up and the other fields stay null, so
     * binding such a row needs the full layout.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView priceView;
        TextView oldPriceView;
        ImageView productImage;
        TextView offView;
        TextView extraView;
        LinearLayout goInLayout;
        TextView moreView;
        LinearLayout addCartLayout;
        TextView addToCartButton;
        TextView unavailableView;
        TextView plusButton;
        TextView addToCartCartoniButton;
        LinearLayout quantityLayout;
        ImageView soldOutIcon;
        ImageView rewardIcon;
        TextView quantityView;
        TextView minusButton;
        TextView descriptionView;
        CardView cardView;
        LinearLayout sellingLayout;
        ViewGroup cardContainer;

        public ProductViewHolder(View itemView) {
            super(itemView);

            // The whole row is clickable through onClick below; inner views with their own
            // listeners take their own taps first.
            itemView.setOnClickListener(this);

            productImage = itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(R.id.tvname);
            if (nameView != null) {
                nameView.setTypeface(typeface);
            }
            offView = itemView.findViewById(R.id.off);
            // The off label marks a full product layout, and all remaining lookups depend on
            // finding it.
            if (null != offView) {
                addCartLayout = itemView.findViewById(R.id.ln_addsabad);
                moreView = itemView.findViewById(R.id.tvmore);
                goInLayout = itemView.findViewById(R.id.goin);
                // In exhibition mode the selling section is hidden once, when the holder is
                // created.
                if (hidePurchase) {
                    sellingLayout = itemView.findViewById(R.id.ln_selling);
                    sellingLayout.setVisibility(View.GONE);
                }
                cardContainer = itemView.findViewById(R.id.card_view);
                priceView = itemView.findViewById(R.id.tvprice);
                extraView = itemView.findViewById(R.id.tv_eshantium);
                if (extraView != null) {
                    extraView.setTypeface(typeface);
                }
                unavailableView = itemView.findViewById(R.id.tvnot);
                unavailableView.setTypeface(typeface);
                quantityView = itemView.findViewById(R.id.tedad);
                rewardIcon = itemView.findViewById(R.id.vije);
                rewardIcon.bringToFront();
                soldOutIcon = itemView.findViewById(R.id.barchasb);
                soldOutIcon.bringToFront();
                soldOutIcon.setVisibility(View.GONE);
                plusButton = itemView.findViewById(R.id.plus);
                minusButton = itemView.findViewById(R.id.min);
                // The add button is found inside the card container rather than in the whole row.
                addToCartButton = cardContainer.findViewById(R.id.tv_addsabad);
                addToCartCartoniButton = itemView.findViewById(R.id.tv_addsabad_cartoni);
                descriptionView = itemView.findViewById(R.id.tvtozih);
                // Full-width cards replace the card's layout params with match-parent width and
                // wrap-content height.
                if (fullWidthCards) {
                    cardView = itemView.findViewById(R.id.card_view);
                    cardView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                }
                quantityLayout = itemView.findViewById(R.id.tedad_ln);
                oldPriceView = itemView.findViewById(R.id.tvprice2);
                // The strike-through flag is added to the existing paint flags, so the other flags
                // are kept.
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                nameView.setTextColor(Color.parseColor("#808080"));
            }
        }

        @Override
        public void onClick(View v) {
            // The adapter position becomes a product index once the header row is removed. The
            // same rules as the inner tap area then decide: id -255 does nothing, and detail mode
            // or options choose the activity over the dialog.
            int pos = getAdapterPosition();
            if (hasHeader) {
                pos--;
            }
            final BannerItem product = products.get(pos);
            if (!product.getId().equals("-255")) {
                if (viewOnly || product.getHasOptions() == 1) {
                    openProductDetail(product);
                } else {
                    showProductDialog(product, pos);
                }
            }
        }
    }

    /**
     * Holds the header card, its title and its nested category list. Binding fills them and
     * reveals them only when categories exist.
     */
    private class CategoriesViewHolder extends RecyclerView.ViewHolder {
        RecyclerView categoriesList;
        TextView categoriesTitle;
        CardView categoriesCard;

        public CategoriesViewHolder(View headerView) {
            super(headerView);
            // Initialize categories section
            categoriesCard = headerView.findViewById(R.id.cv_cats);
            categoriesList = headerView.findViewById(R.id.recycleCats);
            categoriesList.setLayoutManager(new LinearLayoutManager(context));

            LinearLayout linearLayout = headerView.findViewById(R.id.ln_dynamic);
            categoriesTitle = headerView.findViewById(R.id.tvcats);
            TextView categoriesSummary = headerView.findViewById(R.id.tv_prodcuts_allprods);
        }
    }

    /**
     * Builds and shows a full-width product dialog. The title and price appear at once, the
     * description and images come from a network request, and the cart and favourite controls are
     * wired up. The position is the product index that cart changes in the dialog refresh.
     */
    private void showProductDialog(BannerItem product, final int position) {
        final String id = product.getId();
        // A separate CartDatabase is opened for this dialog, so its quantity, like and price reads
        // do not depend on the adapter's cart being open.
        final CartDatabase cart = new CartDatabase(context);
        cart.open();
        final Dialog dialog = new Dialog(context, R.style.DialogStyler);
        dialog.setContentView(R.layout.big_product);
        if (hidePurchase) {
            dialog.findViewById(R.id.ln_big_products_sabad).setVisibility(View.GONE);
        }
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(typeface);
        final TextView tozih = dialog.findViewById(R.id.tozih);
        tozih.setTypeface(typeface);
        title.setText(product.getName());

        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        double quantity = cart.getQuantity(product.getId());
        // The bulk price is shown once the cart quantity reaches a bulk minimum above 0;
        // otherwise the normal price, when it is longer than one character.
        if (quantity >= product.getBulkMinCount() && product.getBulkMinCount() > 0) {
            price.setText(ShopUtils.formatThousands(product.getBulkPrice() + "") + context.getString(R.string.toman) + " ");

        } else {
            if (product.getPrice().length() > 1) {
                price.setText(ShopUtils.formatThousands(product.getPrice()) + context.getString(R.string.toman) + " ");
            }
        }

        final String pic = product.getImage();
        // n is a random ten-digit number from 1,000,000,000 to 9,999,999,999, added to the query
        // so repeated requests for the same product use different URLs.
        long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        HttpGetTask g = new HttpGetTask(new StringCallback() {

            @Override
            public void onResult(String result) {
                // Any response other than the one literal string checked here is parsed as JSON.
                // The description is rendered from HTML, and each image entry's "img" value goes
                // to the slideshow. The loading view is hidden and the slideshow frame shown even
                // if parsing fails, but not for that literal string.
                if (!result.equals("errordade")) {

                    try {
                        JSONObject oj = new JSONObject(result);
                        tozih.setText(Html.fromHtml(oj.optString("tozih")));
                        JSONArray items = oj.optJSONArray("images");
                        if (items != null) {
                            String images[] = new String[items.length()];
                            for (int p = 0; p < items.length(); p++) {
                                JSONObject item = items.optJSONObject(p);
                                images[p] = item.optString("img");
                            }

                            new SlideshowDialog(context, images, dialog);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialog.findViewById(R.id.pg_loading).setVisibility(View.GONE);
                    dialog.findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);

                }
            }
        }, false, (Activity) context, "");
        // The query carries the product id, the random number and the current user id. The
        // callback setup above requires context to be an Activity.
        g.execute(context.getString(R.string.url) + "/getProdImages.php?id=" + id + "&n=" + n + "&uid=" + AppConfig.userId);

        // The cart controls are bound right away and do not wait for the network result.
        bindDialogCartControls(product, dialog, position);

        final ImageView favBtn = dialog.findViewById(R.id.fav);

        // The heart icon reflects the locally stored liked state, and the id must parse as an
        // integer.
        if (cart.isLiked(Integer.parseInt(id))) {
            favBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_on));
        } else {
            favBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_off));
        }
        favBtn.bringToFront();
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if user not logged in
                if (AppConfig.userId.equals("0")) {
                    ShopUtils.showLoginRequired(context);
                } else {//user logged in
                    try {
                        // Each tap flips the local liked state, stores the image name with the
                        // like, and sends the new state to the server under the same id.
                        if (cart.isLiked(Integer.parseInt(id))) {
                            favBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_off));
                            cart.setLike(false, id, "", "", pic);
                            ShopUtils.sendFavorite(false, Integer.parseInt(id), AppConfig.userId, context);
                        } else {
                            favBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_on));
                            cart.setLike(true, id, "", "", pic);
                            ShopUtils.sendFavorite(true, Integer.parseInt(id), AppConfig.userId, context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Only width and height change; the rest is copied from the window's current attributes.
        // They are applied after show(), so the dialog spans the screen width and wraps its
        // content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Puts the dialog's cart area into one of three states: a sale-message button, a not-available
     * button, or quantity controls for a product already in the cart. A product that can be sold
     * but is not in the cart leaves both views hidden. The method is called again when the
     * quantity drops to zero.
     */
    private void bindDialogCartControls(final BannerItem product, final Dialog dialog, final int position) {
        final String productId = product.getId();
        // Each call, including each rebind after removal, opens another CartDatabase.
        final CartDatabase cart = new CartDatabase(context);
        cart.open();
        LinearLayout quantityLayout = dialog.findViewById(R.id.added_ln);
        quantityLayout.setVisibility(View.GONE);
        TextView addToCart = dialog.findViewById(R.id.addsabad);
        addToCart.setVisibility(View.GONE);
        // Online sale 0 takes precedence over stock. The button then shows the sale message and
        // opens the admin contact on tap.
        if (product.getOnlineSale() == 0) {
            quantityLayout.setVisibility(View.GONE);
            addToCart.setVisibility(View.VISIBLE);
            addToCart.setText(product.getSaleMessage());
            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAdminContact(product.getAdminId());
                }
            });
        } else if (product.getStock().length() == 0 || product.getStock().equals("0") || product.getPrice().length() <= 2) {
            addToCart.setVisibility(View.VISIBLE);
            addToCart.setText(context.getString(R.string.not_available));
        } else {

            if (cart.isInCart(productId)) {
                quantityLayout.setVisibility(View.VISIBLE);
                final TextView numItems = dialog.findViewById(R.id.numitems);
                numItems.setTypeface(typeface);
                if (product.getQuantityType() == 1) {
                    numItems.setText(cart.getQuantity(productId) + "");
                } else {
                    numItems.setText(((int) this.cart.getQuantity(productId)) + "");
                }
                ImageView plusButton = dialog.findViewById(R.id.plus);
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The per-order cap applies only when it is positive and below stock.
                        // Example: stock 50, cap 10, quantity 9 and step 2 give 11, which exceeds
                        // 10, so only a toast shows. With stock 8 and no cap, quantity 7 and step
                        // 2 give 9, which exceeds stock and shows the out-of-stock toast.
                        float quantity = cart.getQuantity(productId);
                        int stock = Integer.parseInt(product.getStock());
                        int maxPerOrder = product.getMaxPerOrder();
                        int step = product.getStep();
                        // Products the cart marks as carton purchases step by the carton size
                        // instead of the normal step.
                        if (cart.isCartoni(productId) == 1) {
                            step = product.getCartonStep();
                        }
                        float newCount = quantity + step;
                        if (maxPerOrder > 0 && stock > maxPerOrder && newCount > maxPerOrder) {
                            ToastHelper.showToast(context, context.getString(R.string.max_order_of_prod) + maxPerOrder + context.getString(R.string.is_count));
                        } else {
                            if (newCount <= stock) {
                                // On success the list entry's cart count, the list row and the
                                // cart are all updated, then both the hosting context and the
                                // listener are told.
                                products.get(position).setCartCount(newCount + "");
                                notifyItemChanged(position);
                                cart.setQuantity(Integer.parseInt(productId), newCount);
                                if (product.getQuantityType() == 1) {
                                    numItems.setText(newCount + "");
                                } else {
                                    numItems.setText(((int) newCount) + "");
                                }
                                ((CategoryListener) context).onCartChanged();
                                if (listener != null) {
                                    listener.onCartChanged();
                                }
                            } else {
                                ToastHelper.showToast(context, context.getString(R.string.notmojud));
                            }
                        }
                        // The dialog price is recomputed after every tap, so crossing the bulk
                        // minimum switches between the normal and the bulk price.
                        updatePrice(dialog, cart, product);

                    }
                });
                ImageView minusButton = dialog.findViewById(R.id.mines);
                minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        float quantity = cart.getQuantity(productId);
                        int step = product.getStep();
                        if (cart.isCartoni(productId) == 1) {
                            step = product.getCartonStep();
                        }
                        float newCount;
                        // Example: with a minimum order of 3, a quantity of 3 and a step of 1, 3 -
                        // 1 = 2 is below the minimum, so the count becomes 0 and the product
                        // leaves the cart. A minimum of 1 or less never forces zero.
                        if (product.getMinOrder() > 1 && quantity - step < product.getMinOrder()) {
                            newCount = 0;
                        } else {
                            newCount = quantity - step;
                        }

                        if (newCount > 0) {
                            products.get(position).setCartCount(newCount + "");
                            notifyItemChanged(position);
                            // Quantity writes and removal go through the adapter's cart, while the
                            // reads above use this method's local cart.
                            ProductsAdapter.this.cart.setQuantity(Integer.parseInt(productId), newCount);
                        } else {
                            if (newCount < 1) {

                                // After removal the controls are rebound; since the product is no
                                // longer in the cart, the quantity section stays hidden.
                                ProductsAdapter.this.cart.removeFromCart(productId);
                                notifyItemChanged(position);
                                bindDialogCartControls(product, dialog, position);
                            }
                        }

                        if (product.getQuantityType() == 1) {
                            numItems.setText(newCount + "");
                        } else {
                            numItems.setText(((int) newCount) + "");
                        }
                        ((CategoryListener) context).onCartChanged();
                        if (listener != null) {
                            listener.onCartChanged();
                        }
                        updatePrice(dialog, cart, product);
                    }
                });

            }
        }
    }

    /**
     * Finds the product by id and adds it only when getCount for that id with "0" is zero or less;
     * mode 1 uses the carton step. The stored maximum is the stock, lowered to the per-order cap
     * when the cap is positive and below stock, so stock 40 with a cap of 12 stores "12". The
     * method returns true on every path, including when nothing is added.
     */
    private Boolean addToCart(final String productId, final int productIndex, final int mode) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId().equals(productId)) {
                final BannerItem product = products.get(i);
                int productID = Integer.parseInt(product.getId());
                int maxPerOrder = product.getMaxPerOrder();
                int stock = Integer.parseInt(product.getStock());
                String maxCount = product.getStock();
                if (maxPerOrder > 0 && stock > maxPerOrder) {
                    maxCount = "" + maxPerOrder;
                }

                if (cart.getCount(productID, "0") <= 0) {
                    int step = product.getStep();
                    if (mode == 1) {
                        step = product.getCartonStep();
                    }
                    Boolean added = cart.addProduct(product.getName(), product.getImage(), Integer.parseInt(product.getId()), product.getPrice(), maxCount, "1", product.getOldPrice(), "0", product.getCategoryId(), product.getBulkMinCount(), product.getBulkPrice(), product.getAdminId(), product.getReqPic(), product.getQuantityType(), product.getMinOrder(), step, mode);

                    // In multi-seller mode a refused add opens the multiple-sellers dialog.
                    if (ShopUtils.isMultiSeller(context) && !added) {
                        ShopUtils.showMultipleDialog(context);
                    }
                    if (productIndex != 0) {
                        // The header row comes before productIndex.
                        notifyItemChanged(hasHeader ? productIndex + 1 : productIndex);
                    } else {
                        // Product index 0 refreshes every row rather than only the first.
                        notifyDataSetChanged();
                    }
                    ((CategoryListener) context).onCartChanged();
                    if (listener != null) {
                        listener.onCartChanged();
                    }
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Fetches contact info for the given admin and shows it in a dialog. The accept button closes
     * the dialog, and the call button opens the dialer with the returned phone number. The same
     * random number n is added to the query, and context must be an Activity.
     */
    private void showAdminContact(String adminId) {
        long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        HttpGetTask g = new HttpGetTask(new StringCallback() {

            @Override
            public void onResult(String result) {
                try {
                    final JSONObject oj = new JSONObject(result);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setMessage(oj.optString("info"));
                    builder.setPositiveButton(context.getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(context.getString(R.string.call),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", oj.optString("tel"), null)));
                                    } catch (Exception e) {
                                        // If no activity can handle the dial intent, a toast says
                                        // that no phone number is defined.
                                        ToastHelper.showToast(context, context.getString(R.string.no_phone_number_defined));
                                    }
                                }
                            });

                    androidx.appcompat.app.AlertDialog alertDialog = builder.show();
                    // An AlertDialog creates its message and button views only when shown, so they
                    // are looked up after show(). The message is right-aligned, and all three
                    // views get the app typeface.
                    TextView messageView = alertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(Gravity.RIGHT);
                    messageView.setTypeface(typeface);
                    Button positiveButton = alertDialog.findViewById(android.R.id.button1);
                    positiveButton.setTypeface(typeface);
                    Button negativeButton = alertDialog.findViewById(android.R.id.button2);
                    negativeButton.setTypeface(typeface);
                } catch (JSONException e) {
                    // A response that is not JSON shows no dialog; the error is only printed.
                    e.printStackTrace();
                }
            }
        }, true, (Activity) context, "");
        g.execute(context.getString(R.string.url) + "/getAdminContactInfo.php?n=" + n + "&adminId=" + adminId);
    }

    /**
     * Starts the detail activity with the product id and name as extras. Callers use it for
     * products with options and in detail mode.
     */
    private void openProductDetail(BannerItem product) {
        Intent intent = new Intent(context, Detailss.class);
        intent.putExtra("productid", product.getId());
        intent.putExtra("name", product.getName());
        context.startActivity(intent);
    }

    /**
     * Replaces the adapter's cart with a new CartDatabase and opens it. It is called from the
     * constructor and from a bind that finds the cart null.
     */
    private void initCart() {
        cart = new CartDatabase(context);
        if (!cart.isOpen()) {
            cart.open();
        }
    }

    /**
     * Applies the same bulk rule as the dialog's first display. When neither the bulk price
     * applies nor the normal price is longer than one character, the label keeps its current text.
     */
    private void updatePrice(Dialog dialog, CartDatabase cart, BannerItem product) {
        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        double quantity = cart.getQuantity(product.getId());
        if (quantity >= product.getBulkMinCount() && product.getBulkMinCount() > 0) {
            price.setText(ShopUtils.formatThousands(product.getBulkPrice() + "") + context.getString(R.string.toman) + " ");
        } else {
            if (product.getPrice().length() > 1) {
                price.setText(ShopUtils.formatThousands(product.getPrice()) + context.getString(R.string.toman) + " ");
            }
        }
    }

    /**
     * Applies one plus or minus step to the product with the given id, using the same stock, cap
     * and minimum-order rules as the dialog, then plays a sound and refreshes the row. Products
     * with options go to the detail activity instead, and nothing else happens for them. pos is
     * the product index captured at bind time.
     */
    private void changeQuantity(String productId, String type, int pos) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getId().equals(productId)) {
                if (products.get(i).getHasOptions() == 1) {
                    openProductDetail(products.get(i));
                } else {
                    float quantity = cart.getQuantity(productId);
                    int maxPerOrder = products.get(i).getMaxPerOrder();
                    int stock = Integer.parseInt(products.get(i).getStock());
                    if (type.equals("plus")) {
                        int step = products.get(i).getStep();
                        if (cart.isCartoni(productId) == 1) {
                            step = products.get(i).getCartonStep();
                        }
                        float newCount = quantity + step;
                        if (maxPerOrder > 0 && stock > maxPerOrder && newCount > maxPerOrder) {
                            ToastHelper.showToast(context, context.getString(R.string.max_order_of_prod) + maxPerOrder + context.getString(R.string.is_count));
                        } else {
                            // A step that would exceed stock shows the out-of-stock toast and
                            // leaves the cart unchanged, but the sound and the refresh below still
                            // run.
                            if (newCount <= stock) {
                                products.get(i).setCartCount(newCount + "");
                                cart.setQuantity(Integer.parseInt(productId), newCount);
                                ((CategoryListener) context).onCartChanged();
                                if (listener != null) {
                                    listener.onCartChanged();
                                }
                            } else {
                                ToastHelper.showToast(context, context.getString(R.string.notmojud));
                            }
                        }

                    } else {
                        int step = products.get(i).getStep();
                        if (cart.isCartoni(productId) == 1) {
                            step = products.get(i).getCartonStep();
                        }
                        float newCount;
                        if (products.get(i).getMinOrder() > 1 && quantity - step < products.get(i).getMinOrder()) {
                            newCount = 0;
                        } else {
                            newCount = quantity - step;
                        }
                        // A count of zero or less removes the product, and the rebind below then
                        // shows the add section again.
                        if (newCount > 0) {
                            products.get(i).setCartCount(newCount + "");
                            cart.setQuantity(Integer.parseInt(productId), newCount);
                        } else {
                            if (newCount < 1) {
                                cart.removeFromCart(productId);
                            }
                        }

                    }

                    // The sound plays after every plus or minus tap, including taps refused with a
                    // toast.
                    ShopUtils.playBuySound(context);
                    if (pos != 0) {
                        // pos is a product index; the header row comes before it.
                        notifyItemChanged(hasHeader ? pos + 1 : pos);
                    } else {
                        notifyDataSetChanged();
                    }
                    ((CategoryListener) context).onCartChanged();
                    if (listener != null) {
                        listener.onCartChanged();
                    }
                }
                break;
            }
        }
    }
}
