/*
 * Shows one shop's cart as a list built from CartDatabase rows, lets the user change quantities,
 * delete rows or empty the cart, and sends checkout on to the next screen after server checks.
 * onCreateView only inflates the layout. onActivityCreated sets activity, runs initViews to bind
 * views, read shopId and open cartDb, loads the rows and wires the submit button, then posts to
 * getIsShopClose.php to show a shop message and overwrite stored prices before reloading. Row
 * controls in CartRowAdapter write to cartDb, then call refresh and updateTotals so the list and
 * summary match the database. showLoading and showContent swap the submit button with a loading
 * layout around each request, and PanelToggleListener animates the price-details panel between two
 * heights.
 */
package app.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telbevik.net.app.Detailss;
import telbevik.net.app.Home;
import telbevik.net.app.Login;
import telbevik.net.app.R;
import telbevik.net.app.Register;
import telbevik.net.app.SabadAddress;
import telbevik.net.app.SabadKharid_s1;
import telbevik.net.app.Sabad_Takmil;
import telbevik.net.app.Util.ReqPic;

import app.cart.AppConfig;
import app.cart.CartDatabase;
import app.cart.DescriptionDialog;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.ReplaceDialog;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Most fields stay null until onActivityCreated has run initViews, so any method that touches
 * views or cartDb assumes that setup has already happened.
 */
public class CartFragment extends Fragment {
    /**
     * Stays "0" until initViews reads it from ShopUtils.getShopId. The cart queries, counts,
     * totals and the minimum-order request use it to pick this shop's rows.
     */
    public String shopId = "0";
    /**
     * Set from getActivity at the start of onActivityCreated, before initViews. The adapter,
     * dialogs, intents and preference writes all use it as their context.
     */
    Activity activity;
    /**
     * Created and opened in initViews. onStart uses its null check to tell whether that setup has
     * run yet.
     */
    CartDatabase cartDb;
    Button descriptionButton;
    private FrameLayout loadingLayout;
    ListView listView;
    /**
     * loadRows replaces this with a new instance. Row click handlers call refresh through this
     * outer field at click time, so they act on whichever adapter the list currently holds.
     */
    CartRowAdapter adapter;
    String baseUrl;
    TextView sumView;
    TextView totalView;
    TextView subtotalView;
    TextView extraView;
    TextView discountView;
    TextView submitView;
    Typeface typeface;
    /**
     * Built on the first tap and kept after that. Its result listener is set again on every tap.
     */
    private DescriptionDialog descriptionDialog;
    private ReplaceDialog replacementDialog;
    private View rootView;
    /**
     * True means the details panel is at its starting height. PanelToggleListener flips it on each
     * tap and picks the animation from it. Because the field is boxed, it must never be set to
     * null.
     */
    Boolean panelOpen = true;

    /**
     * Needs rootView and activity, so it runs only at the end of onActivityCreated.
     */
    private void setTitle() {
        ShopUtils.setupToolbar(rootView, R.string.sabadkhrid, activity);
    }

    /**
     * Binds rows from getCartByShop to sabad_row views. Columns are read by name and by position:
     * 0 id, 1 title, 2 image path, 3 unit price, 4 quantity, 5 the limit that plus checks, 6 last
     * price, 7 property, 9 discount threshold, 10 discounted price.
     */
    public class CartRowAdapter extends CursorAdapter {
        public CartRowAdapter(Context c, Cursor cursor) {
            super(c, cursor);
        }

        /**
         * Re-queries this shop's rows and passes the new cursor to changeCursor, keeping the same adapter
         * instance.
         */
        final void refresh() {
            changeCursor(cartDb.getCartByShop(shopId));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates one row and stores a ViewHolder in its tag. bindView runs each time a
            // recycled view gets a new row, and it reuses the cached child views instead of
            // calling findViewById again.
            LayoutInflater li =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.sabad_row, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Views are recycled, so each bind resets both the shown state and the click
            // listeners. The listeners read the id and property from tags at click time, because
            // the cursor has moved to other rows by then.
            ViewHolder holder = (ViewHolder) view.getTag();
            // A req_pic value other than "0" is treated as base64 image data. The picture section
            // is shown, and its button opens ReqPic for this row's id and finishes the host
            // activity.
            if (!cursor.getString(cursor.getColumnIndex("req_pic")).equals("0")) {
                holder.picButton.setTypeface(typeface);
                holder.picButton.setTag(cursor.getInt(0));
                holder.picButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ReqPic.class);
                        intent.putExtra("id", holder.picButton.getTag().toString());
                        startActivity(intent);
                        activity.finish();
                    }
                });
                holder.picLayout.setVisibility(View.VISIBLE);
                Bitmap bitmap = ShopUtils.decodeBase64Bitmap(cursor.getString(cursor.getColumnIndex("req_pic")));
                if (bitmap != null) {
                    holder.picView.setImageBitmap(bitmap);
                }
            } else {
                holder.picLayout.setVisibility(View.GONE);
            }
            // With vazni equal to 1 the float quantity is shown unchanged, for example 1.5. Any
            // other value sends it through formatFloatWhole.
            if (cursor.getInt(cursor.getColumnIndex("vazni")) == 1) {
                holder.qtyView.setText("" + cursor.getFloat(4));
            } else {
                holder.qtyView.setText("" + ShopUtils.formatFloatWhole(cursor.getFloat(4)));
            }
            holder.qtyView.setTag("" + cursor.getInt(0));
            holder.qtyView.setTag(-1, cursor.getInt(5));
            holder.qtyView.setTag(-2, cursor.getString(cursor.getColumnIndex("property")));
            // Keyed tags carry what the plus, minus and delete handlers read on click: the row id,
            // the column 5 limit, the property string, the sabad_zarib step and min_order.
            holder.plusView.setTag(cursor.getInt(0));
            holder.plusView.setTag(-1, cursor.getInt(5));
            holder.plusView.setTag(-2, cursor.getString(7));
            holder.plusView.setTag(-3, cursor.getInt(cursor.getColumnIndex("sabad_zarib")));
            holder.minusView.setTag(cursor.getInt(0));
            holder.minusView.setTag(-2, cursor.getString(7));
            holder.minusView.setTag(-3, cursor.getInt(cursor.getColumnIndex("sabad_zarib")));
            holder.minusView.setTag(-4, cursor.getInt(cursor.getColumnIndex("min_order")));
            holder.plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds one sabad_zarib step to the stored quantity and writes it only if the
                    // result stays within the column 5 limit. Example: stored 2, step 3 and limit
                    // 4 give 5, which is over the limit, so only the no_more_available toast
                    // shows.
                    String id = holder.plusView.getTag().toString();
                    int maxQty = Integer.parseInt(holder.plusView.getTag(-1).toString());
                    String property = holder.plusView.getTag(-2).toString();
                    float current = cartDb.getQuantityWithProperty(id, property);
                    current += Integer.parseInt(holder.plusView.getTag(-3).toString());
                    if (current <= maxQty) {
                        cartDb.setQuantityByIdWithProperty(current, id, property);
                        // After a write, the rows are queried again and the totals recomputed so
                        // both match the database.
                        adapter.refresh();
                        updateTotals();
                    } else {
                        ToastHelper.showToast(activity, getString(R.string.no_more_available));
                    }
                }
            });
            holder.minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts one step. When min_order is above 1, a result under it becomes 0.
                    // Example: stored 5, step 2 and min_order 4 give 3, which becomes 0. A result
                    // of 0 or less is never written, so this button leaves the row in place and
                    // only the delete control removes it.
                    String id = holder.minusView.getTag().toString();
                    String property = holder.plusView.getTag(-2).toString();
                    int zarib = Integer.parseInt(holder.minusView.getTag(-3).toString());
                    int minOrd = Integer.parseInt(holder.minusView.getTag(-4).toString());
                    float current = cartDb.getQuantityWithProperty(id, property);
                    float newVal;
                    if (minOrd > 1 && current - zarib < minOrd) {
                        newVal = 0;
                    } else {
                        newVal = current - zarib;
                    }
                    if (newVal > 0) {
                        cartDb.setQuantityByIdWithProperty(newVal, id, property);
                        adapter.refresh();
                        updateTotals();
                    }
                }
            });
            holder.titleView.setText(cursor.getString(1));
            holder.deleteView.setTag(cursor.getInt(0));
            holder.deleteView.setTag(-2, cursor.getString(7));
            // The listener gets this adapter and the holder, and reads the id and property from
            // deleteView's tags when tapped.
            holder.deleteView.setOnClickListener(new DeleteClickListener(this, holder));
            // When the column 9 threshold is positive and the quantity reaches it, the unit price
            // switches to column 10. Example: threshold 10, quantity 12 and prices 5000 and 4500
            // select 4500.
            float qty = cursor.getFloat(4);
            int discountMin = cursor.getInt(9);
            String unitPrice = cursor.getString(3);
            if (discountMin > 0 && qty >= discountMin) {
                unitPrice = cursor.getString(10);
            }
            // The line total is the float quantity times the integer unit price, so 12 times 4500
            // becomes the string "54000.0" before formatNumberString. unitPrice must parse as an
            // int or parseInt throws.
            String totalPrice = ShopUtils.formatNumberString(
                    String.valueOf(cursor.getFloat(4) * Integer.parseInt(unitPrice))
            );
            holder.priceView.setText(ShopUtils.formatThousands(unitPrice) + " " + getString(R.string.toman));
            holder.totalPriceView.setText(ShopUtils.formatThousands(totalPrice) + " " + getString(R.string.toman));
            // A positive column 6 value is shown in lastPriceView, which ViewHolder set up with
            // strike-through. Otherwise the text is cleared so a recycled row shows none.
            int lastPrice = cursor.getInt(6);
            if (lastPrice > 0) {
                holder.lastPriceView.setText(ShopUtils.formatThousands("" + lastPrice) + " " + getString(R.string.toman));
            } else {
                holder.lastPriceView.setText("");
            }
            holder.productImage.setTag(-1, String.valueOf(cursor.getInt(0)));
            // Tapping the image opens Detailss with this row's id and an empty name. Unlike the
            // picture button, this leaves the host activity running.
            holder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, Detailss.class);
                    intent.putExtra("productid", holder.productImage.getTag(-1).toString());
                    intent.putExtra("name", "");
                    startActivity(intent);
                }
            });
            // A path without "Opitures" gets baseUrl plus "Opitures/" in front, so "a.jpg" loads
            // baseUrl + "Opitures/a.jpg". A path that contains it is appended to baseUrl
            // unchanged.
            if (!cursor.getString(2).contains("Opitures")) {
                com.bumptech.glide.Glide.with(activity).load(baseUrl + "Opitures/" + cursor.getString(2)).into(holder.productImage);
            } else {
                com.bumptech.glide.Glide.with(activity).load(baseUrl + cursor.getString(2)).into(holder.productImage);
            }
        }

        /**
         * Looks up a row's child views once and applies the fragment typeface. initViews sets
         * typeface before loadRows builds the first rows, so it is available here.
         */
        public class ViewHolder {
            ImageView picView;
            LinearLayout picLayout;
            Button picButton;
            TextView titleView;
            TextView qtyView;
            TextView deleteView;
            TextView priceView;
            TextView totalPriceView;
            TextView lastPriceView;
            ImageView productImage;
            ImageView plusView;
            ImageView minusView;

            public ViewHolder(View view) {
                picView = view.findViewById(R.id.img_picreq);
                picLayout = view.findViewById(R.id.ln_picreq);
                picButton = view.findViewById(R.id.img_pic);
                picButton.setTypeface(typeface);
                titleView = view.findViewById(R.id.title);
                titleView.setTypeface(typeface);
                qtyView = view.findViewById(R.id.tvtedad);
                deleteView = view.findViewById(R.id.del);
                deleteView.setTypeface(typeface);
                priceView = view.findViewById(R.id.gheymat);
                totalPriceView = view.findViewById(R.id.gheymatkol);
                lastPriceView = view.findViewById(R.id.tv_sbadrow_lastprice);
                // ORs the strike-through flag into the existing paint flags so the other flags
                // stay set.
                lastPriceView.setPaintFlags(lastPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productImage = view.findViewById(R.id.img);
                plusView = view.findViewById(R.id.plus);
                minusView = view.findViewById(R.id.minus);
            }
        }

        /**
         * Shows a warning-styled confirmation dialog on tap. The removal itself happens in
         * DeleteConfirmListener.
         */
        class DeleteClickListener implements View.OnClickListener {
            final CartRowAdapter adapter;
            final ViewHolder holder;

            DeleteClickListener(CartRowAdapter adapter, ViewHolder holder) {
                this.adapter = adapter;
                this.holder = holder;
            }

            @Override
            public void onClick(final View v) {
                final MessageDialog dialog =
                        new MessageDialog(activity, "", "آیا از حذف این محصول مطمئن هستید؟");
                dialog.setStyle(MessageDialog.COLOR_WARNING);
                dialog.setCancelText(getString(R.string.kheyr));
                dialog.setOkText(getString(R.string.yes));
                dialog.setListener(new DeleteConfirmListener(this, dialog));
                dialog.show();
            }

            class DeleteConfirmListener implements ActionListener {
                final DeleteClickListener clickListener;
                final MessageDialog dialog;

                DeleteConfirmListener(DeleteClickListener clickListener, MessageDialog dialog) {
                    this.clickListener = clickListener;
                    this.dialog = dialog;
                }

                @Override
                public void onAction(int type) {
                    // Type 1 removes the row that matches the id and property tags. If the shop
                    // then has no rows, it opens Home and finishes the activity; otherwise it
                    // refreshes the outer adapter and the totals. Type 2 only dismisses the
                    // dialog.
                    if (type == 1) {
                        dialog.show();
                        cartDb.removeFromCartDefaultProperty(clickListener.holder.deleteView.getTag().toString(), clickListener.holder.deleteView.getTag(-2).toString());

                        if (cartDb.countByShop(shopId) == 0) {
                            startActivity(new Intent(activity, Home.class));
                            activity.finish();
                        } else {
                            CartFragment.this.adapter.refresh();
                            updateTotals();
                        }

                        dialog.dismiss();
                    } else if (type == 2) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Reads the shop's sums from cartDb into the summary views. totalView, sumView and extraView
     * all show getTotalPayable. It needs the views found in initViews and an open cartDb, and it
     * runs after each change to quantities, rows or prices.
     */
    final void updateTotals() {
        totalView.setText(ShopUtils.formatThousands(cartDb.getTotalPayable(shopId)) + " " + getString(R.string.toman));
        subtotalView.setText(ShopUtils.formatThousands(cartDb.getTotalPriceFormatted(shopId)) + activity.getString(R.string.toman) + " ");
        discountView.setText(ShopUtils.formatThousands("" + cartDb.getTotalDiscount(shopId)) + activity.getString(R.string.toman) + " ");
        sumView.setText(ShopUtils.formatThousands(cartDb.getTotalPayable(shopId)) + activity.getString(R.string.toman) + " ");
        extraView.setText(ShopUtils.formatThousands(cartDb.getTotalPayable(shopId)) + activity.getString(R.string.toman) + " ");
    }

    /**
     * The order of steps matters to later ones: baseUrl and shopId come first for the queries,
     * typeface is set before any row is built, and every summary view is found before updateTotals
     * runs.
     */
    private void initViews() {
        baseUrl = getString(R.string.url);
        shopId = ShopUtils.getShopId(activity);
        descriptionButton = rootView.findViewById(R.id.fab_tozihat);
        descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept for reuse. Each tap sets a new listener that stores the
                // returned text under sabad_tozihat in the "settings" preferences, and commit
                // writes it synchronously.
                if (descriptionDialog == null) {
                    descriptionDialog = new DescriptionDialog(activity);
                } else {
                    descriptionDialog.show();
                }
                descriptionDialog.setListener(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        editor.putString("sabad_tozihat", result);
                        editor.commit();
                    }
                });
            }
        });

        typeface = ShopUtils.getTypefaceForContext(activity);
        listView = rootView.findViewById(R.id.list);
        loadingLayout = rootView.findViewById(R.id.ln_pg);
        subtotalView = rootView.findViewById(R.id.tv_lsabad_jamkol);
        discountView = rootView.findViewById(R.id.tv_lsabad_takhfif);
        sumView = rootView.findViewById(R.id.tv_lsabad_jam);
        extraView = rootView.findViewById(R.id.tv_lsabad_baghalak);
        TextView extraLabelView = rootView.findViewById(R.id.tv_lsabad_baghalak_tv);
        extraLabelView.setText("جمع قیمت " + getString(R.string.app_name));
        TextView subtotalLabelView = rootView.findViewById(R.id.tv_lsabad_jamkol_tv);
        TextView discountLabelView = rootView.findViewById(R.id.tv_lsabad_takhfif_tv);
        TextView sumLabelView = rootView.findViewById(R.id.tv_lsabad_jam_tv);
        totalView = rootView.findViewById(R.id.jamkharid);
        totalView.setTypeface(typeface);
        submitView = rootView.findViewById(R.id.takmil);
        submitView.setTypeface(typeface);
        TextView totalLabelView = rootView.findViewById(R.id.tvjamkharid);
        totalLabelView.setTypeface(typeface);
        // Opens the database only if it is not already open. fixZeroQuantities runs before every
        // other query in this method.
        cartDb = new CartDatabase(activity);
        if (!cartDb.isOpen()) {
            cartDb.open();
        }
        cartDb.fixZeroQuantities();
        // With no rows for this shop, the no-item layout shows and the replacement option is
        // hidden. onStart later toggles only the no-item layout.
        if (cartDb.countByShop(shopId) == 0) {
            LinearLayout emptyLayout = rootView.findViewById(R.id.noitem);
            emptyLayout.setVisibility(View.VISIBLE);
            TextView emptyTextView = rootView.findViewById(R.id.tvnoitem);
            emptyTextView.setTypeface(typeface);
            rootView.findViewById(R.id.ln_sabad_replacement).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ln_sabad_replacement).setVisibility(View.VISIBLE);
        }
        updateTotals();
        TextView removeAllView = rootView.findViewById(R.id.removeall);
        removeAllView.setTypeface(typeface);
        // In the confirmation dialog, type 1 deletes all of this shop's rows, opens Home and
        // finishes the activity. Type 2 only dismisses the dialog.
        removeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog =
                        new MessageDialog(activity, "", getString(R.string.sure_remove_all_orders));
                dialog.setStyle(MessageDialog.COLOR_WARNING);
                dialog.setOkText(getString(R.string.yes));
                dialog.setCancelText(getString(R.string.kheyr));
                dialog.setListener(new ActionListener() {
                    @Override
                    public void onAction(int type) {
                        if (type == 1) {
                            dialog.dismiss();
                            cartDb.deleteByShop(shopId);
                            startActivity(new Intent(activity, Home.class));
                            activity.finish();
                        }
                        if (type == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        LinearLayout priceDetailsLayout = rootView.findViewById(R.id.ln_price_details);

        // The floating button is raised above overlapping views and drives PanelToggleListener,
        // which resizes priceDetailsLayout.
        FloatingActionButton swipeUpButton = rootView.findViewById(R.id.img_swipeup);
        swipeUpButton.bringToFront();
        swipeUpButton.setOnClickListener(new PanelToggleListener(this, priceDetailsLayout, swipeUpButton));
        LinearLayout replacementLayout = rootView.findViewById(R.id.ln_sabad_replacement);
        replacementLayout.bringToFront();
        replacementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the description button: one reused dialog, and its result is
                // stored under sabad_replacment in "settings".
                if (replacementDialog == null) {
                    replacementDialog = new ReplaceDialog(activity);
                } else {
                    replacementDialog.show();
                }
                replacementDialog.setListener(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                        editor.putString("sabad_replacment", result);
                        editor.commit();
                    }
                });
            }
        });
        // With hideCartPanel set, the price details, description button and panel toggle are all
        // hidden, so the panel cannot be toggled.
        if (AppConfig.hideCartPanel) {
            priceDetailsLayout.setVisibility(View.GONE);
            descriptionButton.setVisibility(View.GONE);
            swipeUpButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts each cart row's id, column 2 value and count to getCheckMojudi.php and acts on the
     * reply. The loading layout shows first; showContent runs at the end of the callback, or right
     * away for an empty cart.
     */
    private void checkout() {
        showLoading();
        // floor(random times 9e9) plus 1e9 gives a value from 1000000000 to 9999999999. It is sent
        // as n so each request URL differs.
        final long randomNumber = (long) Math.floor(Math.random() * 9e9) + 1000000000;
        Cursor c = cartDb.getRequestInfo(shopId);
        String productIds = "";
        Uri.Builder uriBuilder = new Uri.Builder();
        c.moveToFirst();
        // For row id 12 with count 3, this adds params12 with the column 2 value and
        // countProd12=3, and appends "12#" to productIds.
        while (c.isAfterLast() == false) {
            productIds += c.getInt(0) + "#";
            uriBuilder.appendQueryParameter("params" + c.getInt(0), c.getString(2));
            uriBuilder.appendQueryParameter("countProd" + c.getInt(0), c.getInt(1) + "");
            c.moveToNext();
        }
        // With rows 12 and 40 the string "12#40#" becomes "12#40". An empty cart has nothing to
        // check, and its no-item text already shows.
        if (productIds.length() == 0) {
            showContent();
            return;
        }
        productIds = productIds.substring(0, productIds.length() - 1);
        uriBuilder.appendQueryParameter("products", productIds);
        // The encoded query becomes the POST body, for example
        // params12=...&countProd12=3&products=12.
        String param = uriBuilder.build().getEncodedQuery();
        HttpPostTask httpPostTask = new HttpPostTask(
                new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The reply "ok" moves on to SabadKharid_s1 when the user id is "0", and
                        // to SabadAddress otherwise, both with the same transition.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(activity, getString(R.string.error_dade));
                        } else if (result.equals("errordade")) {
                            ToastHelper.showToast(activity, getString(R.string.problemload));
                        } else if (result.equals("ok")) {
                            if (ShopUtils.getUserId(activity).equals("0")) {
                                Intent intent = new Intent(activity, SabadKharid_s1.class);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.act_l_r_start, R.anim.act_l_r_exit);
                            } else {
                                Intent intent = new Intent(activity, SabadAddress.class);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.act_l_r_start, R.anim.act_l_r_exit);
                            }
                        } else {
                            // Any other reply is parsed as one JSON object. Its stat text is
                            // shown, and the product with that id gets num as its new quantity. It
                            // is removed when num is 0, which includes a missing num because
                            // optInt then returns 0. The list is rebuilt afterwards.
                            try {
                                JSONObject product = new JSONObject(result);
                                final MessageDialog dialog = new MessageDialog(activity, "", product.optString("stat"));
                                dialog.setStyle(MessageDialog.COLOR_WARNING);
                                dialog.setListener(new ActionListener() {
                                    @Override
                                    public void onAction(int type) {
                                        if (type == 1) {
                                            dialog.dismiss();
                                        }

                                    }
                                });
                                dialog.show();
                                int pid = product.optInt("id");
                                int count = product.optInt("num");
                                if (count == 0) {
                                    cartDb.removeFromCart(String.valueOf(pid));

                                } else {
                                    cartDb.setQuantityById(count, String.valueOf(pid));
                                }
                                loadRows();
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged. showContent below
                                // still restores the submit button.
                                e.printStackTrace();
                            }
                        }
                        showContent();
                    }

                }
                , Boolean.FALSE
                , activity
                , "", param);
        httpPostTask.execute(getString(R.string.url) + "/getCheckMojudi.php?n=" + randomNumber);


    }

    /**
     * Only inflates the layout and keeps rootView. Setup waits for onActivityCreated, where the
     * activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_sabadkharids2, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        initViews();
        loadRows();
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the user taps, so it reflects the latest quantities. getTotalPayable
                // must return an integer string.
                final int totalPrice = Integer.parseInt(cartDb.getTotalPayable(shopId));
                // When isBuyWithoutRegistration is true and the user id is "0", the order is held
                // and a dialog offers Login on type 1 or Register on type 2, each with "for" set
                // to 1.
                if (ShopUtils.isBuyWithoutRegistration(activity) && ShopUtils.getUserId(activity).equals("0")) {
                    final MessageDialog dialog =
                            new MessageDialog(activity, "", getString(R.string.login_to_submit_order));
                    dialog.setStyle(MessageDialog.COLOR_WARNING);
                    dialog.setOkText(getString(R.string.login));
                    dialog.setCancelText(getString(R.string.register));
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int type) {
                            if (type == 1) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), Login.class);
                                intent.putExtra("for", 1);
                                startActivity(intent);
                            } else if (type == 2) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), Register.class);
                                intent.putExtra("for", 1);
                                startActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // Multi-seller mode first asks the server to check the minimum order.
                    // Otherwise checkout runs its own stock check.
                    if (ShopUtils.isMultiSeller(activity)) {
                        showLoading();
                        HttpGetTask minOrder = new HttpGetTask(
                                new StringCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        // The reply "ok" picks SabadKharid_s1 with for=new when
                                        // the user id is "0", and SabadAddress with shopId and an
                                        // empty shopName otherwise. A reply containing "#err" is
                                        // shown in a dialog with the marker removed, and other
                                        // replies only restore the button.
                                        if (result.equals("errordade")) {
                                            ToastHelper.showToast(activity, getString(R.string.error_dade));
                                        } else if (result.equals("ok")) {
                                            Intent intent;
                                            if (ShopUtils.getUserId(activity).equals("0")) {
                                                intent = new Intent(activity, SabadKharid_s1.class);
                                                // With takmilEnabled, Sabad_Takmil replaces either
                                                // target, but the extras are still chosen by the
                                                // user branch.
                                                if (AppConfig.takmilEnabled) {
                                                    intent = new Intent(activity, Sabad_Takmil.class);
                                                }
                                                intent.putExtra("for", "new");
                                            } else {
                                                intent = new Intent(activity, SabadAddress.class);
                                                if (AppConfig.takmilEnabled) {
                                                    intent = new Intent(activity, Sabad_Takmil.class);
                                                }
                                                intent.putExtra("shopId", shopId);
                                                intent.putExtra("shopName", "");
                                            }
                                            startActivity(intent);
                                        } else if (result.contains("#err")) {
                                            final MessageDialog errorDialog =
                                                    new MessageDialog(activity, "", result.replace("#err", ""));
                                            errorDialog.setStyle(MessageDialog.COLOR_WARNING);
                                            errorDialog.setOkText(getString(R.string.ok));
                                            errorDialog.setListener(new ActionListener() {
                                                @Override
                                                public void onAction(int type) {
                                                    if (type == 1) {
                                                        errorDialog.dismiss();
                                                    }

                                                }
                                            });
                                            errorDialog.show();

                                        }
                                        showContent();
                                    }
                                }
                                , Boolean.FALSE
                                , activity
                                , getString(R.string.loading));
                        // A total of 54000 and shop 7 give
                        // getJobs.php?job=minOrder&jam=54000&shopId=7.
                        minOrder.execute(getString(R.string.url) +
                                "getJobs.php?job=minOrder&jam=" + totalPrice + "&shopId=" + shopId);
                    } else {
                        checkout();
                    }
                }
            }
        });
        // Sends "app=1" to getIsShopClose.php while the rows are already shown, so prices may
        // change when the reply arrives.
        final long randomNumber = (long) Math.floor(Math.random() * 9e9) + 1000000000;
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.appendQueryParameter("app", "1");
        String param = uriBuilder.build().getEncodedQuery();
        HttpPostTask httpPostTask = new HttpPostTask(
                new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // A reply containing errordade skips parsing, but the rows and totals are
                        // still reloaded below.
                        if (!result.contains("errordade")) {
                            try {
                                JSONObject response = new JSONObject(result);
                                String shopMessage = response.optString("msg");
                                // Only a msg longer than two characters is shown, so an empty
                                // value or a very short one produces no dialog.
                                if (shopMessage.length() > 2) {
                                    final MessageDialog dialog = new MessageDialog(activity, "", shopMessage);
                                    dialog.setStyle(MessageDialog.COLOR_WARNING);
                                    dialog.setOkText(getString(R.string.close));
                                    dialog.setListener(new ActionListener() {
                                        @Override
                                        public void onAction(int type) {
                                            if (type == 1) {
                                                dialog.dismiss();
                                            }

                                        }
                                    });
                                    dialog.show();
                                }
                                // Each entry of prods overwrites the stored price and price2 for
                                // its id. A separate CartDatabase instance is opened and closed
                                // for this, while cartDb stays open.
                                JSONArray array = response.optJSONArray("prods");
                                if (array != null) {
                                    CartDatabase db = new CartDatabase(activity);
                                    db.open();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject product = array.optJSONObject(i);
                                        String id = product.optString("id");
                                        String price = product.optString("price");
                                        String discPrice = product.optString("price2");
                                        db.updatePrices(id, price, discPrice);
                                    }
                                    db.close();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reloads the rows and totals even when the reply was an error or failed to parse.
                        loadRows();
                        updateTotals();
                    }

                }
                , Boolean.FALSE
                , activity
                , "", param);
        httpPostTask.execute(activity.getString(R.string.url) + "/getIsShopClose.php?n=" + randomNumber
                + "&CHECK_PRICE_IN_SABAD=0");
        setTitle();
    }

    /**
     * The counterpart of showLoading: the submit button returns and the loading layout hides.
     */
    private void showContent() {
        submitView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Creates a new adapter and cursor each time instead of refreshing the existing one, closing
     * the cursor it replaces.
     */
    private void loadRows() {
        if (adapter != null)
            adapter.getCursor().close();
        Cursor c = cartDb.getCartByShop(shopId);
        adapter = new CartRowAdapter(activity, c);
        // setAdapter makes the list rebind from the new cursor. The field now points to this
        // adapter, which the row handlers refresh.
        listView.setAdapter(adapter);

    }


    /**
     * Each tap flips panelOpen. Going from open, it hides the description button, animates the
     * panel to 135dp and turns the arrow to 180 degrees; the next tap animates to
     * sabads2_ln_hiddensize, shows the button again and turns the arrow back.
     */
    class PanelToggleListener implements View.OnClickListener {
        final CartFragment cartFragment;
        final LinearLayout panel;
        final FloatingActionButton swipeButton;

        PanelToggleListener(CartFragment cartFragment, LinearLayout panel, FloatingActionButton swipeButton) {
            this.cartFragment = cartFragment;
            this.panel = panel;
            this.swipeButton = swipeButton;
        }

        @Override
        public void onClick(View v) {
            if (cartFragment.panelOpen.booleanValue()) {
                cartFragment.descriptionButton.setVisibility(View.GONE);
                cartFragment.panelOpen = Boolean.FALSE;
                // Converts 135dp to pixels for this screen, so a density of 2.0 gives 270 px.
                int panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135.0f, cartFragment.getResources().getDisplayMetrics());
                panel.startAnimation(new PanelExpandAnimation(this, panelHeight));
                cartFragment.rotateArrow(swipeButton, Boolean.TRUE);
            } else {
                cartFragment.descriptionButton.setVisibility(View.VISIBLE);
                cartFragment.panelOpen = Boolean.TRUE;
                panel.startAnimation(new PanelCollapseAnimation(this));
                cartFragment.rotateArrow(swipeButton, Boolean.FALSE);
            }
        }

        /**
         * Animates the panel from its measured height to sabads2_ln_hiddensize over 500 ms.
         */
        class PanelCollapseAnimation extends Animation {
            final PanelToggleListener toggleListener;
            private int startHeight;
            private int targetHeight;

            PanelCollapseAnimation(PanelToggleListener toggleListener) {
                this.toggleListener = toggleListener;
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                // Both heights are read when the animation starts rather than when it is built, so
                // the current measured height is the start point.
                startHeight = toggleListener.panel.getMeasuredHeight();
                targetHeight = (int) toggleListener.cartFragment.getResources().getDimension(R.dimen.sabads2_ln_hiddensize);
                setDuration(500);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                android.view.ViewGroup.LayoutParams params = toggleListener.panel.getLayoutParams();
                // The height changes linearly with interpolatedTime: from 400 px to 270 px,
                // halfway gives 335. requestLayout makes the new height take effect on each frame.
                params.height = (int) (startHeight + interpolatedTime * (targetHeight - startHeight));
                toggleListener.panel.requestLayout();
            }

        }

        /**
         * Animates the panel from its measured height to the pixel height passed in by the
         * listener over 500 ms, with the same linear formula as the other animation.
         */
        class PanelExpandAnimation extends Animation {
            final PanelToggleListener toggleListener;
            final int panelHeight;
            private int startHeight;
            private int targetHeight;

            PanelExpandAnimation(PanelToggleListener toggleListener, int panelHeight) {
                this.toggleListener = toggleListener;
                this.panelHeight = panelHeight;
            }

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                startHeight = toggleListener.panel.getMeasuredHeight();
                targetHeight = panelHeight;
                setDuration(500);
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                android.view.ViewGroup.LayoutParams params = toggleListener.panel.getLayoutParams();
                params.height = (int) (startHeight + interpolatedTime * (targetHeight - startHeight));
                toggleListener.panel.requestLayout();
            }
        }
    }

    /**
     * Turns the arrow from 0 to 180 degrees when reverse is true, and back from 180 to 0
     * otherwise, over 500 ms. reverse is unboxed, so null throws.
     */
    final void rotateArrow(ImageView imageView, Boolean reverse) {
        Animation rotateAnimation;
        if (reverse) {
            // RELATIVE_TO_SELF with 0.5 rotates about the view's own centre.
            rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(500);
        // Fill-after keeps the final angle once the animation ends, so the arrow stays turned
        // until the next call starts from there.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Hides the submit button while a request runs, so it cannot be tapped again; showContent
     * undoes this.
     */
    private void showLoading() {
        submitView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cartDb != null) {
            loadRows();
            LinearLayout emptyLayout = rootView.findViewById(R.id.noitem);
            TextView emptyTextView = rootView.findViewById(R.id.tvnoitem);
            emptyTextView.setTypeface(typeface);
            if (cartDb.countByShop(shopId) == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            updateTotals();
        }

    }

}
