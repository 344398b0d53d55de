/*
 * Gathers the shop app's shared helpers: building server URLs and sending HttpGetTask/HttpPostTask
 * requests, turning server JSON into list item objects, formatting prices and digits, reading
 * feature flags from boolean resources and the "settings" preferences, and building dialogs and
 * screen headers. The static parse methods share one pattern: parse an object, read one named
 * array, map each element's keys to setters, and return null when the JSON fails to parse or, in
 * most of them, an empty list when the array is missing. The instance side needs an Activity: the
 * constructor forces an English locale and stores the context, and setupHeader then finds header
 * views into fields that the hide and show methods read later. Cart figures come from
 * CartDatabase, counted with shop id "0", and screen navigation goes through navigateTo, which
 * maps a type string to an activity or an external intent.
 */
package app.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telbevik.net.app.BlogCats;
import telbevik.net.app.Blog_Details;
import telbevik.net.app.Cats;
import telbevik.net.app.CatsProds;
import telbevik.net.app.Contactus;
import telbevik.net.app.Detailss;
import telbevik.net.app.Home;
import telbevik.net.app.Login;
import telbevik.net.app.Page;
import telbevik.net.app.ShopsPage;
import telbevik.net.app.Products;
import telbevik.net.app.R;
import telbevik.net.app.SearchAct;

import app.lists.AccountItem;
import app.lists.AddressItem;
import app.lists.BrandItem;
import app.lists.CategoryItem;
import app.lists.ChoiceItem;
import app.lists.ClubPrize;
import app.lists.InquiryAnswer;
import app.lists.OrderDetailItem;
import app.lists.OrderItem;
import app.lists.PaymentItem;
import app.lists.Question;
import app.lists.RecommenderItem;
import app.lists.RecommenderUser;
import app.lists.ShopInfo2;
import app.lists.ShopItem;
import app.lists.TicketListItem;
import app.lists.TicketMessage;

import app.cart.ActionListener;
import app.cart.AppConfig;
import app.cart.BannerItem;
import app.cart.CartDatabase;
import app.cart.CategoryNode;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.MessageItem;
import app.cart.NetworkUtils;
import app.cart.ProfileData;
import app.cart.SettingsStore;
import app.cart.ShopItem2;
import app.cart.SlideshowDialog;
import app.cart.StringCallback;
import app.cart.ToastHelper;

/**
 * Mixes static helpers, callable from any screen, with per-instance header state; an instance must
 * be built from an Activity before setupHeader, startCountdown or the hide and show methods are
 * used.
 */
public class ShopUtils {
    /**
     * Header views found by setupHeader; they stay null until it runs, and also on layouts without
     * these ids, which is why each hide or show method checks for null first.
     */
    ImageView drawerIcon;
    ImageView searchIcon;
    ImageView cartIcon;
    ImageView backIcon;
    /**
     * Target of the Countdown timer; startCountdown sets it just before the timer starts, since
     * onTick writes to it on every tick.
     */
    TextView countdownText;
    /**
     * The same object as the constructor's context, cast to Activity; a non-Activity context fails
     * with ClassCastException at construction.
     */
    Activity activity;
    /**
     * Static, so each new ShopUtils replaces it for every instance; setupHeader takes the header's
     * activity from here rather than from the instance field.
     */
    static Context appContext;
    /**
     * Count label next to the top cart icon, paired with cartIcon in hideCartViews, which acts
     * only when both were found.
     */
    TextView cartCountText;
    /**
     * Non-static inner timer, so it writes through the enclosing instance's countdownText and
     * shows the remaining time as minutes and seconds.
     */
    public class Countdown extends CountDownTimer {

        public Countdown(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // When the time runs out the label shows a plain "0" rather than "00:00".
            countdownText.setText("0");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Minutes and seconds are each taken within the larger unit: for 125000 ms, toMinutes
            // gives 2 and toHours 0, so minutes are 2; toSeconds gives 125 minus 120, so seconds
            // are 5, giving "02:05". Whole hours are dropped, so 3725000 ms also shows "02:05".
            String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            countdownText.setText(hms);
        }
    }

    /**
     * context must be an Activity; besides storing it, the constructor switches locale settings
     * for the whole process.
     */
    public ShopUtils(Context context) {
        // Stored in the static field before the cast below, so even a failed cast leaves
        // appContext replaced.
        appContext = context;
        activity = (Activity) context;
        // Sets the JVM default locale and the base context's resource locale to English, so
        // String.format and DecimalFormat calls in this class produce ASCII digits and '.'
        // decimals from then on.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config,
                activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Rounds to a whole number with "%.0f", which rounds half up: 12.5f gives "13" and 12.4f gives
     * "12". Output follows the default locale, which the constructor sets to English.
     */
    public static String formatFloat (Float f){
        return String.format("%.0f",f);
    }



    public static int getToolbarColor (Activity activity){
        return activity.getResources().getColor(R.color.colorPrimary);
    }

    /**
     * The dialog must already contain pg_loading and frm_slideshow, and context must be an
     * Activity because it is cast for HttpGetTask; the query carries the product id, a random n
     * and the user id.
     */
    public static void loadProductImages(final Context context , final Dialog dialog, String id) {
        // floor(random × 9,000,000,000) lies in 0..8,999,999,999, so adding 1,000,000,000 yields a
        // ten-digit value from 1000000000 to 9999999999; sent as n so each request URL differs.
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // "errordade" is the failure reply checked for throughout this class; on it the
                // loading view keeps showing and no slideshow is built.
                if (!result.equals("errordade")) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // A response without an "images" array builds no slideshow, yet the
                        // loading view is still swapped for the slideshow frame below.
                        JSONArray items = jObject.optJSONArray("images");
                        if (items != null) {
                            String[] imagesUrls = new String[items.length()];

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject object = items.optJSONObject(i);
                                // Each element's "img" fills the array in server order;
                                // SlideshowDialog receives the finished array together with the
                                // host dialog.
                                imagesUrls[i] = object.optString("img");
                            }

                            new SlideshowDialog(context,imagesUrls,dialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so a JSON error also hides the spinner and reveals
                    // the slideshow frame.
                    dialog.findViewById(R.id.pg_loading).setVisibility(View.GONE);
                    dialog.findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                }
            }
        },false, (Activity) context ,"");

        String url = context.getString(R.string.url) + "/getProdImages.php?id=" + id;

        url += "&n=" + (long) rand;
        // AppConfig.userId is used as it stands here, not through getUserId, so an empty id goes
        // out as an empty uid value.
        url += "&uid=" + AppConfig.userId;

        getTask.execute(url);
    }




    /**
     * MediaPlayer.create prepares the raw "buy" clip before returning; start then plays it without
     * blocking the caller.
     */
    public static void playBuySound(Context context) {
        MediaPlayer mp = MediaPlayer.create(context,R.raw.buy);
        // The player is released once the sound has played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

    }
    /**
     * Posts only submitOr=true to shoopingCart.php, with the random n in the URL; the empty
     * callback means the reply is never read.
     */
    public static void addToCart(Context context) {
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("submitOr", "true");

        String query = builder.build().getEncodedQuery();
        HttpPostTask httpTaskPost = new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {

            }
        }, false,  (Activity) context , "", query);

        String url = context.getString(R.string.url) + "/shoopingCart.php?n=";

        url += (long) rand;

        httpTaskPost.execute(url);
    }






    public static void applyToolbarColor (Activity activity) {
        int color = getToolbarColor(activity);
        // findViewById returns null when the layout has no toolbar, so the resulting
        // NullPointerException is caught and the appbar view is coloured instead; a layout lacking
        // both throws from inside the catch block.
        try {
            activity.findViewById(R.id.toolbar).setBackgroundColor(color);
        }catch (Exception e) {
            activity.findViewById(R.id.appbar).setBackgroundColor(color);

        }
    }

    /**
     * Shows the text in a warning-styled MessageDialog; action code 1 dismisses it and the
     * listener does nothing for other codes.
     */
    public static void showShareDialog(Activity activity , String text) {
        MessageDialog messageDialog = new MessageDialog(activity , "",text);
        messageDialog.setStyle(MessageDialog.COLOR_WARNING);
        messageDialog.setListener(new ActionListener() {
            @Override
            public void onAction(int which) {
                if(which == 1) {

                    messageDialog.dismiss();

                }
            }
        });
        messageDialog.show();
    }

    /**
     * Cuts the text at the first '.' when one is present and otherwise returns formatFloat's
     * result, so the output never has a fractional part: 7.6f gives "8".
     */
    public static String formatFloatWhole (Float f){
        String str = formatFloat(f);
        if (str.contains(".")) {
            try {
                str = str.substring(0,str.indexOf("."));
            }catch (Exception e) {

            }
            return str;
        }
        else{
            return ShopUtils.formatFloat(f);
        }
    }
    /**
     * With a non-empty key the JSON is an object holding the array under that key; with a null or
     * empty key the whole JSON is the array. Returns null when the keyed array is missing or the
     * JSON fails to parse, and an empty list for an empty array.
     */
    public static List<BannerItem> parseProducts(String json , String key) {
        List<BannerItem> bannerItems = null;
        JSONArray items = null;
        try {
            if (key != null && key.length() > 0) {

                JSONObject jObject = new JSONObject(json);
                items = jObject.optJSONArray(key);

            }
            else {
                items = new JSONArray(json);
            }
            if (items == null) {
                return bannerItems;
            }

            bannerItems = new ArrayList<BannerItem>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);
                BannerItem bannerItem = new BannerItem();

                // Short-value fallbacks: a "name" under two characters, including an absent one
                // that optString gives as "", switches to "title"; the same two-character test
                // below picks "price1" over "price" and "thumb" over "img".
                if( object.optString("name").length() < 2) {
                    bannerItem.setTitle(object.optString("title"));
                }
                else {
                    bannerItem.setTitle(object.optString("name"));
                }
                bannerItem.setMaxCount(object.optInt("maxCount"));
                bannerItem.setId(object.optString("id"));
                // Provisional; the optInt check further down overwrites this flag for every item.
                bannerItem.setOpen(object.optBoolean("isOpen"));

                if (object.optString("price").length() <2) {
                    bannerItem.setPrice(object.optString("price1"));

                }
                else {
                    bannerItem.setPrice(object.optString("price"));
                }
                if (object.optString("img").length() <2) {
                    bannerItem.setImage(object.optString("thumb"));

                }
                else {
                    bannerItem.setImage(object.optString("img"));
                }

                bannerItem.setReqPic(object.optInt("reqPic"));
                bannerItem.setPrice2(object.optString("price2"));
                bannerItem.setCode(object.optString("code"));
                bannerItem.setNum(object.optString("num"));
                bannerItem.setMajazi(object.optString("majazi"));

                // Every parsed product starts with unit "1", whatever the JSON holds.
                bannerItem.setUnit("1");
                bannerItem.setParams(object.optInt("params"));
                bannerItem.setVahed(object.optString("vahed"));
                bannerItem.setAdminsId(object.optString("admins_id"));
                bannerItem.setCat(object.optInt("cat"));
                bannerItem.setVazni(object.optInt("vazni"));
                bannerItem.setEshtantiyum(object.optString("eshtantiyum"));


                // Only the text "1", or the number 1 that optString renders as "1", marks the
                // item; anything else, "true" included, leaves it false.
                if (object.optString("vije").equals("1")) {
                    bannerItem.setVije(true);

                }
                else {
                    bannerItem.setVije(false);

                }

                bannerItem.setOmdePrice(object.optInt("omde_price"));
                bannerItem.setOmdeNum(object.optInt("omde_num"));
                try{
                    // Decides the final open flag: true only when "isOpen" reads as the integer 1,
                    // such as 1 or "1"; optInt gives 0 for a missing key and also for a JSON
                    // boolean.
                    if (object.optInt("isOpen") == 1) {
                        bannerItem.setOpen(true);
                    } else {
                        bannerItem.setOpen(false);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                bannerItem.setDisBuyBt(object.optInt("disBuyBt"));
                bannerItem.setBuyBtText(object.optString("buyBtTxt"));
                bannerItem.setDescription(object.optString("tozih"));
                bannerItem.setMinOrder(object.optInt("min_order"));
                bannerItem.setSabadZarib(object.optInt("sabad_zarib"));
                bannerItem.setZaribCarton(object.optInt("zarib_carton"));
                bannerItems.add(bannerItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bannerItems;
    }

    /**
     * Reads slider entries from the "contacts" array; unlike parseProducts a missing array yields
     * an empty list, while JSON that fails to parse still yields null.
     */
    public static List<ChoiceItem> parseSliders(String json) {
        List<ChoiceItem> choiceItems = null;
        JSONArray items = null;
        try {
            JSONObject jObject = new JSONObject(json);
            items = jObject.optJSONArray("contacts");

            choiceItems = new ArrayList<ChoiceItem>();
            if (items == null) {
                return choiceItems;
            }

            for (int i = 0; i < items.length(); i++) {


                JSONObject object = items.optJSONObject(i);
                ChoiceItem choiceItem = new ChoiceItem();
                // onvan becomes the label, h the value, link the link type and time the duration,
                // which reads 0 when absent.
                choiceItem.setLabel(object.optString("onvan"));
                choiceItem.setImage(object.optString("img"));
                choiceItem.setId(object.optString("id"));
                choiceItem.setValue(object.optString("h"));
                choiceItem.setLinkType(object.optString("link"));
                choiceItem.setDuration(object.optInt("time"));
                choiceItems.add(choiceItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return choiceItems;
    }




    /**
     * Base64.decode throws IllegalArgumentException on malformed input, which is caught and turned
     * into null; BitmapFactory also returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64Bitmap (String base64Str) {
        try {
            byte[] imageAsBytes = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        }
        catch(Exception e) {
            e.getMessage();
        }
        return null;
    }


    /**
     * Persian digits are mapped to ASCII first so parseFloat accepts them: "۱۲.۶" becomes "12.6",
     * and 12.6f is then rounded to "13". Non-numeric text makes parseFloat throw
     * NumberFormatException, which is not caught here.
     */
    public static String formatNumberString (String num) {
        num = toEnglishDigits(num);
        float n = Float.parseFloat(num);
        num = formatFloat(n);

        if (num.contains(".")) {
            try {
                num = num.substring(0,num.indexOf("."));
            }catch (Exception e) {

            }
        }
        return num;
    }

    /**
     * Refreshes the current screen's cart views from CartDatabase and returns, as text, the count
     * countByShop reports for shop "0". Any exception is printed and skipped, so views may be left
     * partly updated and the result is "0" when the failure came before the count was read.
     */
    public static String updateCartBadge(final Context context) {
        int cartCount = 0;
        try {

            // context must be an Activity; otherwise the cast fails, the catch runs and "0" is
            // returned.
            final Activity act = (Activity) context;
            final Typeface tf = getTypefaceForContext(context);
            final CartDatabase db = new CartDatabase(context);
            if (!db.isOpen()) {
                db.open();
            }
            TextView buy_count = act.findViewById(R.id.text_numkharid);
            final ImageView shopping_icon = act.findViewById(R.id.img_sabad);
            // Layouts without the top cart icon skip its listener and its shake; when the icon is
            // GONE the count label is hidden too.
            if (shopping_icon != null) {
                if (shopping_icon.getVisibility() == View.GONE) {
                    buy_count.setVisibility(View.GONE);

                }
                shopping_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // for=1 tells Home which section to open; the same extra is used by every
                        // cart shortcut in this class.
                        Intent i = new Intent(act, Home.class);

                        i.putExtra("for", 1);

                        act.startActivity(i);
                        act.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                });
            }
            // Two figures drive the update: the item count and the payable total, both for shop
            // "0".
            cartCount = db.countByShop("0");
            String jamTxt = db.getTotalPayable("0");
            SharedPreferences preferences = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The shake fires only when the cart has items and the total differs from the "sum"
            // saved at the last shake, so redrawing an unchanged cart does not shake again. Saving
            // jamTxt below records the new total. A layout without the icon has nothing to shake.
            if (shopping_icon != null && cartCount > 0 && !preferences.getString("sum", "0").equals(jamTxt)) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(act, R.anim.shake);
                shopping_icon.startAnimation(shakeAnimation);
                // The shake is cleared after 600 ms by a Handler on the calling thread's looper,
                // so it plays briefly and the icon then returns to rest.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shopping_icon.clearAnimation();
                    }
                }, 600);
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putString("sum", jamTxt);
                // commit writes synchronously, so the next call sees the new "sum" at once and
                // does not shake again for the same total.
                preferencesEditor.commit();
            }
            if (buy_count != null) {
                buy_count.setText("" + db.countByShop("0"));
            }
            TextView bottomCountText = act.findViewById(R.id.num_items_sabad);
            TextView tvjamsabad = act.findViewById(R.id.tvjamsabad);
            // The bottom cart block runs only on layouts containing tvjamsabad; they must also
            // contain ln_sabad_bottom, and num_items_sabad when the bottom count is enabled.
            if (tvjamsabad != null) {
                String jamtTxtSabad2 = db.getTotalPayable("0");
                // A zero total shows as a padded "  0  "; other totals get thousands separators,
                // so "1250000" shows "1,250,000".
                if (jamtTxtSabad2.trim().equals("0")) {
                    tvjamsabad.setText("  0  ");

                } else {
                    tvjamsabad.setText(ShopUtils.formatThousands(jamtTxtSabad2));

                }
                final CardView cardView = act.findViewById(R.id.ln_sabad_bottom);
                Animation bottomShakeAnimation = AnimationUtils.loadAnimation(act, R.anim.shake);
                // getCartCount, not countByShop, decides the bottom shake and the optional count
                // label.
                if (db.getCartCount() > 0) {
                    if (act.getResources().getBoolean(R.bool.display_num_on_bottom_sabad)) {
                        bottomCountText.setText("" + db.getCartCount());
                    }
                    cardView.startAnimation(bottomShakeAnimation);
                }
                // bringToFront draws the bottom cart card above its sibling views in the parent.
                cardView.bringToFront();

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(act, Home.class);

                        i.putExtra("for", 1);

                        act.startActivity(i);
                        act.overridePendingTransition(R.anim.go_up, R.anim.go_down);

                    }
                });
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardView.clearAnimation();
                    }
                }, 600);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return String.valueOf(cartCount);
    }

    /**
     * Hides the label, then shows the count only when shop "0" has items, so an empty cart leaves
     * it GONE; the database is closed afterwards with any close error ignored.
     */
    public static void showCartCount(Context context, TextView textView) {
        CartDatabase db = new CartDatabase(context);
        if (!db.isOpen()) {
            db.open();
        }
        textView.setVisibility(View.GONE);
        if (db.countByShop("0") > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Integer.toString(db.countByShop("0")));
        }
        try {
            db.close();
        } catch (Exception e) {}
    }

    /**
     * Groups an integer with commas every three digits: "1234567" becomes "1,234,567". Text that
     * Integer.parseInt rejects, such as "12.5", a blank or a value above 2147483647, comes back
     * unchanged.
     */
    public static String formatThousands (String number) {
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator(',');
            symbols.setDecimalSeparator('.');
            String pattern = "###,###,###";
            DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
            number = decimalFormat.format(Integer.parseInt(number));

        }catch (Exception e) {

        }
        return number;
    }



    /**
     * In a multi-seller build the stored "shopId" is returned, with an empty stored value mapped
     * to "0"; single-seller builds always get "0".
     */
    public static String getShopId(Context appContext){
        if (isMultiSeller(appContext)) {
            SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

            if(preferences.getString("shopId", "0").length() == 0) {
                return "0";
            }
            else {
                return preferences.getString("shopId", "0");
            }

        }
        else {
            return "0";
        }
    }

    /**
     * True only when "details_instead_dialog" is stored as the int 1; a missing key counts as 0.
     */
    public static Boolean isDetailsInsteadOfDialog(Context appContext){
        SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if ( preferences.getInt("details_instead_dialog",0) == 1) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The flag may be stored as an int or as a string: getInt throws ClassCastException for a
     * string value, and the catch then compares the string with "1".
     */
    public static boolean isExhibitionMode(Context appContext){
        SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

        try{
            if ( preferences.getInt("nemayeshgahi",0) == 1) {
                return true;
            }
            else{
                return false;
            }
        }
        catch (Exception e){
            if (preferences.getString("nemayeshgahi","0").equals("1")) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * True only for the stored int 1 under "op_kifpul"; a missing key means disabled.
     */
    public static Boolean isKifpulEnabled(Context appContext){
        SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if ( preferences.getInt("op_kifpul",0) == 1) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns CartDatabase.isOffline for this key and partId. The database is opened and
     * closed for each call.
     */
    static public boolean hasOfflineValue (Context context ,String key,int partId){
        CartDatabase db = new CartDatabase(context);
        db.open();
        Boolean isOffline = db.isOffline(key,partId);
        db.close();
        return isOffline;
    }

    /**
     * Wallet top-up dialog: each preset amount and the typed amount open kifpul.php in an external
     * viewer and then finish the current activity. The balance line shows the stored "kif" value
     * grouped by formatThousands, followed by the currency label.
     */
    public static void showWalletChargeDialog ( final Activity activity){
        final Typeface typeface = getAppTypeface(activity);
        SharedPreferences preferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.kifpul_dialog);

        TextView tv_kif_title = dialog.findViewById(R.id.kif_title);
        tv_kif_title.setTypeface(typeface);

        TextView tv_kif_mojudi = dialog.findViewById(R.id.kif_mojudi);
        tv_kif_mojudi.setTypeface(typeface);
        tv_kif_mojudi.setText(formatThousands(preferences.getString("kif", "0")) + activity.getString(R.string.toman) + " ");

        final EditText et_kif_mablagh = dialog.findViewById(R.id.kif_mablagh);
        et_kif_mablagh.setTypeface(typeface);



        // Appended after uid and p on every top-up URL below, so these parameters always follow
        // the chosen amount.
        String extraParams = "&UID_ASLI=" + AppConfig.userId + "&P=" + 28 + "&MOBILE_ASLI=" + AppConfig.mobile;


        Button b10 = dialog.findViewById(R.id.kif_10);
        b10.setTypeface(typeface);
        b10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Preset amount 10000 here, then 20000, 50000 and 100000 on the next buttons;
                // activity.finish closes the screen once the viewer has been started.
                Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url) + "/kifpul.php?uid=" + getUserId(activity) + "&p=" + 10000 + extraParams));
                activity.startActivity(k);
                activity.finish();
            }
        });

        Button b20 = dialog.findViewById(R.id.kif_20);
        b20.setTypeface(typeface);
        b20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url) + "/kifpul.php?uid=" + getUserId(activity) + "&p=" + 20000 + extraParams));
                activity.startActivity(k);
                activity.finish();
            }
        });

        Button b50 = dialog.findViewById(R.id.kif_50);
        b50.setTypeface(typeface);
        b50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url) + "/kifpul.php?uid=" + getUserId(activity) + "&p=" + 50000 + extraParams));
                activity.startActivity(k);
                activity.finish();
            }
        });

        Button b100 = dialog.findViewById(R.id.kif_100);
        b100.setTypeface(typeface);
        b100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url) + "/kifpul.php?uid=" + getUserId(activity) + "&p=" + 100000 + extraParams));
                activity.startActivity(k);
                activity.finish();
            }
        });


        Button bPay = dialog.findViewById(R.id.kil_pay);
        bPay.setTypeface(typeface);
        bPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed amounts of two characters or fewer are refused with a toast, so "500"
                // passes but "50" does not.
                if (et_kif_mablagh.getText().toString().trim().length()<= 2) {
                    ToastHelper.showToast(activity, "مبلغ صحیح وارد کنید");
                }
                else {
                    String mablagh = et_kif_mablagh.getText().toString().trim();

                    Intent k = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url) + "/kifpul.php?uid=" + getUserId(activity) + "&p=" + mablagh + extraParams));
                    activity.startActivity(k);
                    activity.finish();
                }

            }
        });

        // The window is widened to the parent's width with content height; the attributes are
        // applied after show, once the dialog window is on screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }
    /**
     * Build-time flags read from boolean resources, unlike the preference-backed flags above.
     */
    public static boolean isMultiSeller(Context appContext){
        return appContext.getResources().getBoolean(R.bool.multiseller);
    }

    public static boolean isMultiCityEnabled(Context appContext){
        return appContext.getResources().getBoolean(R.bool.chand_shahre);
    }


    /**
     * Stored city id, "0" when none has been saved.
     */
    public static String getCityId(Activity activity){
        return activity.getSharedPreferences("settings",Context.MODE_PRIVATE).getString("cityId", "0");
    }

    /**
     * Reads a "gallery" array from result; when it has entries the gall container is made visible
     * and each image becomes a slide. An absent or empty array, or unparseable JSON, leaves the
     * views untouched.
     */
    public static void showGallery(Activity activity,String result){
        try {
            JSONObject jObject = new JSONObject(result);
            JSONArray gallery = jObject.optJSONArray("gallery");

            if (gallery != null && gallery.length() > 0) {
                activity.findViewById(R.id.gall).setVisibility(View.VISIBLE);

                SliderLayout gall = activity.findViewById(R.id.slider);

                for (int j=0;j<gallery.length();j++) {
                    JSONObject imageObj = gallery.optJSONObject(j);
                    BaseSliderView sliderView = new DefaultSliderView(activity);

                    sliderView
                            .description("")
                            .image(activity.getString(R.string.url) + "galleryPics/" + imageObj.optString("img"))
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    gall.addSlider(sliderView);
                }

                // The slider runs with accordion transitions, a bottom-centre indicator and a 4000
                // ms interval between slides.
                gall.setPresetTransformer(SliderLayout.Transformer.Accordion);
                gall.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                gall.setCustomAnimation(new DescriptionAnimation());
                gall.setDuration(4000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens, reads and closes the database on each call.
     */
    public static String getOfflineValue(Context context,String key,Integer partId){
        CartDatabase db = new CartDatabase(context);
        db.open();
        String value = db.getOfflineValue(key, partId);
        db.close();
        return value;
    }

    /**
     * Every occurrence of the R.string.xml text is removed from value before saving; key is
     * stored unchanged.
     */
    public static void saveOfflineValue(Context context,String value,String key,Integer partId){
        CartDatabase db = new CartDatabase(context);
        db.open();
        db.saveOffline (value.replace(context.getString(R.string.xml), ""), key, partId);
        db.close();
    }





    /**
     * Defaults to true: only a stored int other than 1 under "app_cat_like_digi" turns it off.
     * openShop and navigateTo use it to pick the Products screen.
     */
    public static boolean isListViewEnabled(Context appContext){
        SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if ( preferences.getInt("app_cat_like_digi",1) == 1) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Delegates to NetworkUtils.isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean outcome = false;

        if (NetworkUtils.isConnected(context)) {
            outcome = true;
        }

        return outcome;
    }

    /**
     * Width in pixels of the default display; buildHomeUrl sends it as w.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * An empty AppConfig.userId is replaced by "0" in place, so later direct readers of
     * AppConfig.userId also see "0".
     */
    public static String getUserId(Context appContext){
       if (AppConfig.userId.length() == 0) {
           AppConfig.userId = "0";
       }
        return AppConfig.userId;
    }

    /**
     * The resource flag wins: when it is set the fixed value is returned and
     * AppConfig.loginNoPassValue is not read.
     */
    public static String getLoginNoPassValue(Context appContext){
        if (appContext.getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            return "nopsned";
        }
        else {
            return AppConfig.loginNoPassValue;
        }
    }


    /**
     * Sends a GET to getProdNameFix.php with the random n and ignores the reply.
     */
    public static void refreshProductNames(final Activity activity) {
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {

            }
        },false,activity, "");

        String url = activity.getString(R.string.url) + "/getProdNameFix.php?n=";
        url += (long) rand;

        getTask.execute(url);
    }



    /**
     * setSystemUiVisibility replaces all system UI flags with the light status bar flag alone.
     */
    public static void setLightStatusBar(Activity activity, int color) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Status bar colour can only be set from API 21 on; older devices keep theirs.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }

    }


    /**
     * Nothing is sent for a user id of "0". isChecked is written into w as "true" or "false" by
     * string concatenation.
     */
    public static void sendFavorite(final boolean isChecked,int productId,final String uid,  final Context context) {
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        if (!uid.equals("0")) {
            HttpGetTask getTask = new HttpGetTask(new StringCallback() {
                @Override
                public void onResult(String result) {

                }
            },false,(Activity)context,"");

            String url = context.getString(R.string.url) + "/doFav.php?uid=" + uid + "&id=" + productId + "&w=" + isChecked + "&n=";
            url += (long) rand;

            getTask.execute(url);
        }

    }


    /**
     * The same request as sendFavorite with shops=true added, so the id is read as a shop id.
     */
    public static void sendShopFavorite(final boolean isChecked,String shopId,final String uid,  final Context context) {
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        if (!uid.equals("0")) {
            HttpGetTask getTask = new HttpGetTask(new StringCallback() {
                @Override
                public void onResult(String result) {

                }
            },false,(Activity)context,"");

            String url = context.getString(R.string.url) + "/doFav.php?shops=true&uid=" + uid + "&id=" + shopId + "&w=" + isChecked + "&n=";
            url += (long) rand;

            getTask.execute(url);
        }

    }

    /**
     * Plays the small shake animation once on view.
     */
    public static void shakeView(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_small));
    }

    /**
     * Messages from the "contacts" array; onvan becomes the title and link_type the link type.
     */
    public static List<MessageItem> parseMessages(String json) {

        List<MessageItem> messageItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            messageItems = new ArrayList<MessageItem>();
            if (items == null) {
                return messageItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                MessageItem notificationItem = new MessageItem();

                notificationItem.setId(object.optString("id"));
                notificationItem.setTitle(object.optString("onvan"));
                notificationItem.setDates(object.optString("dates"));
                notificationItem.setText(object.optString("text"));
                notificationItem.setUid(object.optString("uid"));
                notificationItem.setImage(object.optString("img"));
                notificationItem.setLink(object.optString("link"));
                notificationItem.setLinkType(object.optString("link_type"));

                messageItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageItems;
    }

    /**
     * Tickets from "TicketsItems"; residegi goes into status.
     */
    public static List<TicketListItem> parseTickets(String json) {

        List<TicketListItem> ticketListItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("TicketsItems");
            ticketListItems = new ArrayList<TicketListItem>();
            if (items == null) {
                return ticketListItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                TicketListItem ticketListItem = new TicketListItem();

                ticketListItem.setId(object.optString("id"));
                ticketListItem.setTitle(object.optString("onvan"));
                ticketListItem.setDates(object.optString("dates"));
                ticketListItem.setStatus(object.optString("residegi"));


                ticketListItems.add(ticketListItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ticketListItems;
    }
    /**
     * Club prizes from "CustomerClubItems"; emtiaz becomes the points and tozih the message.
     */
    public static List<ClubPrize> parseClubItems(String json) {

        List<ClubPrize> orderItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("CustomerClubItems");
            orderItems = new ArrayList<ClubPrize>();
            if (items == null) {
                return orderItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                ClubPrize notificationItem = new ClubPrize();

                notificationItem.setMessage(object.optString("tozih"));
                notificationItem.setId(object.optString("id"));
                notificationItem.setTitle(object.optString("onvan"));
                notificationItem.setImageUrl(object.optString("img"));
                notificationItem.setPoints(object.optString("emtiaz"));



                orderItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderItems;
    }

    /**
     * Empty body, so calls have no effect.
     */
    public static void initEmpty(Activity act){
    }

    /**
     * The font file name comes from the "shared_font" preference, defaulting to the bold IRAN Sans
     * asset; createFromAsset throws when no asset has that name.
     */
    public static Typeface getAppTypeface(Activity act){
        SharedPreferences preferences = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String appFont = preferences.getString("shared_font", "IRAN Sans Bold.ttf");
        return Typeface.createFromAsset(act.getAssets(), appFont);
    }

    /**
     * Same lookup as getAppTypeface but takes any Context.
     */
    public static Typeface getDefaultTypeface(Context act){
        SharedPreferences preferences = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String appFont = preferences.getString("shared_font", "IRAN Sans Bold.ttf");
        return Typeface.createFromAsset(act.getAssets(), appFont);
    }
    /**
     * Any stored name containing "Sans" is swapped for the regular "IRAN Sans.ttf", so the default
     * "IRAN Sans Bold.ttf" yields the regular weight, while other names load as stored.
     */
    public static Typeface getTypefaceForContext(Context act){
        SharedPreferences preferences = act.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String appFont = preferences.getString("shared_font", "IRAN Sans Bold.ttf");
        Typeface typeface;

        if(appFont.contains("Sans")) {
            typeface = Typeface.createFromAsset(act.getAssets(), "IRAN Sans.ttf");


        }
        else {
            typeface = Typeface.createFromAsset(act.getAssets(), appFont);

        }
        return typeface;
    }
    /**
     * Referred users from "MoarefHaUsers"; purchase count, purchase amount and commission are all
     * kept as text.
     */
    public static List<RecommenderUser> parseRecommenderUsers(String json) {

        List<RecommenderUser> userItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("MoarefHaUsers");
            userItems = new ArrayList<RecommenderUser>();
            if (items == null) {
                return userItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                RecommenderUser recommenderUser = new RecommenderUser();

                recommenderUser.setName(object.optString("name"));
                recommenderUser.setTotalPurchases(object.optString("getTedadeKoleKharideKarbar"));
                recommenderUser.setPurchaseAmount(object.optString("mablagheKharidMoaref"));
                recommenderUser.setCommission(object.optString("pursante_moarefs"));


                userItems.add(recommenderUser);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userItems;
    }


    /**
     * Wallet withdrawal requests from "Act_WithDrawKifPulItems"; stat is the status text and
     * stat_code its code.
     */
    public static List<PaymentItem> parseWithdrawals(String json) {

        List<PaymentItem> paymentItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("Act_WithDrawKifPulItems");
            paymentItems = new ArrayList<PaymentItem>();
            if (items == null) {
                return paymentItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                PaymentItem notificationItem = new PaymentItem();

                notificationItem.setId(object.optString("id"));
                notificationItem.setDate(object.optString("dateReq"));
                notificationItem.setPrice(object.optString("price"));
                notificationItem.setStatus(object.optString("stat"));
                notificationItem.setStatusCode(object.optString("stat_code"));



                paymentItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paymentItems;
    }
    /**
     * Questions from "list", each carrying its nested answers.
     */
    public static List<Question> parseInquiries(String json) {
        List<Question> questions = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("list");
            questions = new ArrayList<Question>();
            if (items == null) {
                return questions;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                Question question = new Question();
                question.setId(object.optString("id"));
                question.setText(object.optString("msg"));

                List<InquiryAnswer> answers = new ArrayList<InquiryAnswer>();
                try {
                    // getJSONArray throws when "answers" is missing or not an array; the inner
                    // catch then keeps the question with an empty answer list instead of dropping
                    // it.
                    JSONArray answerItems = object.getJSONArray("answers");
                    if (answerItems != null) {
                        for (int j = 0; j < answerItems.length(); j++) {
                            JSONObject answerObject = answerItems.optJSONObject(j);

                            InquiryAnswer notificationItem = new InquiryAnswer();

                            notificationItem.setId(answerObject.optString("id"));
                            notificationItem.setText(answerObject.optString("msg"));
                            notificationItem.setName(answerObject.optString("name"));

                            answers.add(notificationItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                question.setAnswers(answers);

                questions.add(question);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return questions;
    }


    /**
     * Messages of one ticket from "TicketsDetailsItems"; from_admin is read as an int state, 0
     * when missing.
     */
    public static List<TicketMessage> parseTicketDetails(String json) {

        List<TicketMessage> notifItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("TicketsDetailsItems");
            notifItems = new ArrayList<TicketMessage>();
            if (items == null) {
                return notifItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                TicketMessage notificationItem = new TicketMessage();

                notificationItem.setId(object.optString("id"));
                notificationItem.setText(object.optString("msg"));
                notificationItem.setDate(object.optString("dates"));
                notificationItem.setState(object.optInt("from_admin"));




                notifItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notifItems;
    }

    /**
     * Shops from "contacts"; numeric fields such as likes, active and faved read 0 when absent.
     * openShop uses this parser and takes the first entry.
     */
    public static List<ShopItem2> parseShopList(String json) {

        List<ShopItem2> shopItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            shopItems = new ArrayList<ShopItem2>();
            if (items == null) {
                return shopItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                ShopItem2 shopItem = new ShopItem2();

                shopItem.setName(object.optString("name"));
                shopItem.setLat(object.optString("lat"));
                shopItem.setLon(object.optString("lon"));

                shopItem.setHoliday(object.optInt("tatil"));
                shopItem.setAbout(object.optString("about"));
                shopItem.setLogo(object.optString("logo"));
                shopItem.setId(object.optString("id"));
                shopItem.setLikes(object.optInt("likes"));
                shopItem.setDislikes(object.optInt("dislike"));
                shopItem.setFreeAbove(object.optString("free_above"));
                shopItem.setActive(object.optInt("active"));
                shopItem.setCatId(object.optString("catId"));
                shopItem.setCommentCount(object.optInt("num_comments"));
                shopItem.setAddress(object.optString("address"));
                shopItem.setDeliveryTime(object.optString("zaman_tahvil"));
                shopItem.setMinOrder(object.optString("minimum_order_amount"));
                shopItem.setWorkFrom(object.optString("workFrom"));
                shopItem.setDescription(object.optString("tozih"));


                shopItem.setMoreInfo(object.optString("more_info"));
                shopItem.setFaved(object.optInt("faved"));

                shopItems.add(shopItem);



            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shopItems;
    }


    /**
     * One of three entry points into parseProducts: this one reads the "contacts" key, the next
     * "similar", and the third a bare top-level array.
     */
    public static List<BannerItem> parseProductsByKey(String json) {
        return parseProducts(json , "contacts");
    }

    public static List<BannerItem> parseSimilarProducts (String json) {
        return parseProducts(json , "similar");
    }
    /**
     * A null key makes parseProducts treat the whole JSON as the array.
     */
    public static List<BannerItem> parseDefaultProducts (String json) {
        return parseProducts(json , null);
    }


    /**
     * Order lines from "OrderDetailsItems", with tedad as the count and both prices kept as text.
     */
    public static List<OrderDetailItem> parseOrderDetails(String json) {

        List<OrderDetailItem> bannerItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("OrderDetailsItems");
            bannerItems = new ArrayList<OrderDetailItem>();
            if (items == null) {
                return bannerItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                OrderDetailItem bannerItem = new OrderDetailItem();

                bannerItem.setId(object.optString("id"));
                bannerItem.setTitle(object.optString("onvan"));
                bannerItem.setImage(object.optString("img"));
                bannerItem.setCount(object.optString("tedad"));
                bannerItem.setPrice1(object.optString("price1"));
                bannerItem.setPrice2(object.optString("price2"));

                bannerItems.add(bannerItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bannerItems;
    }

    /**
     * Orders from "contacts"; every field stays a string except displayPayOnline, read as an int.
     */
    public static List<OrderItem> parseOrders(String json) {

        List<OrderItem> orderItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            orderItems = new ArrayList<OrderItem>();
            if (items == null) {
                return orderItems;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                OrderItem orderItem = new OrderItem();

                orderItem.setOrders(object.optString("orders"));
                orderItem.setPrice(object.optString("price"));
                orderItem.setDownloadFile(object.optString("downloadFile"));
                orderItem.setStatus(object.optString("stat"));
                orderItem.setDate(object.optString("dates"));
                orderItem.setTracking(object.optString("rahgiri"));
                orderItem.setPaymentName(object.optString("paymentName"));
                orderItem.setStatusCode(object.optString("stat_code"));
                orderItem.setDelivered(object.optString("delivered"));
                orderItem.setPaymentId(object.optString("paymentID"));
                orderItem.setNum(object.optString("num"));
                orderItem.setDisplayPayOnline(object.optInt("displayPayOnline"));
                orderItem.setOrdes(object.optString("ordes"));
                orderItem.setOrderBody(object.optString("OrderBody"));
                orderItem.setOrderContent(object.optString("OrderContent"));
                orderItem.setDisplayPeykOnMap(object.optString("displayPeykOnMap"));
                orderItem.setOrderBody(object.optString("OrderBody"));
                orderItem.setOrderContent(object.optString("OrderContent"));
                orderItem.setDoneNazarSanji(object.optString("doneNazarSanji"));
                orderItem.setMainTracking(object.optString("main_rahgiri"));

                orderItems.add(orderItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderItems;
    }


    /**
     * Account ledger rows from "GardeshHesabItems": babat, dates and the mablagh amount.
     */
    public static List<AccountItem> parseAccountItems(String json) {

        List<AccountItem> notifItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("GardeshHesabItems");
            notifItems = new ArrayList<AccountItem>();
            if (items == null) {
                return notifItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                AccountItem notificationItem = new AccountItem();

                notificationItem.setId(object.optString("id"));
                notificationItem.setBabat(object.optString("babat"));
                notificationItem.setDate(object.optString("dates"));
                notificationItem.setAmount(object.optString("mablagh"));

                notifItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notifItems;
    }



    /**
     * Top-level categories come from "cats" rather than "contacts".
     */
    public static List<CategoryItem> parseCategories(String json) {

        List<CategoryItem> choiceItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("cats");
            choiceItems = new ArrayList<CategoryItem>();
            if (items == null) {
                return choiceItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                CategoryItem choiceItem = new CategoryItem();

                choiceItem.setId(object.optString("id"));
                choiceItem.setTitle(object.optString("onvan"));
                choiceItem.setImage(object.optString("img"));
                choiceItems.add(choiceItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return choiceItems;
    }

    /**
     * Subcategories from "contacts" with their parent id; disSellers reads 0 when absent.
     */
    public static List<CategoryNode> parseSubCategories(String json) {

        List<CategoryNode> categoryNodes = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            categoryNodes = new ArrayList<CategoryNode>();
            if (items == null) {
                return categoryNodes;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                CategoryNode categoryNode = new CategoryNode();

                categoryNode.setName(object.optString("name"));
                categoryNode.setImage(object.optString("img"));
                categoryNode.setId(object.optString("id"));
                categoryNode.setParentId(object.optString("parrent_id"));
                categoryNode.setDisSellers(object.optInt("disSellers"));
                categoryNodes.add(categoryNode);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categoryNodes;
    }

    /**
     * Same source as parseSubCategories, but also reads hsc and the banner and chooses the image
     * with a length test.
     */
    public static List<CategoryNode> parseSubCategoriesDetailed(String json) {

        List<CategoryNode> categoryNodes = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            categoryNodes = new ArrayList<CategoryNode>();
            if (items == null) {
                return categoryNodes;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                CategoryNode categoryNode = new CategoryNode();

                categoryNode.setName(object.optString("name"));
                // fall back to the thumbnail when no full image is given
                if (object.optString("img").length() > 3) {
                    categoryNode.setImage(object.optString("img"));
                }
                else {
                    categoryNode.setImage(object.optString("thumb"));
                }
                categoryNode.setId(object.optString("id"));
                categoryNode.setParentId(object.optString("parrent_id"));
                categoryNode.setHsc(object.optString("hsc"));
                categoryNode.setDisSellers(object.optInt("disSellers"));
                categoryNode.setBanner(object.optString("baner"));
                categoryNodes.add(categoryNode);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categoryNodes;
    }

    /**
     * The shop's category tree, held in ProfileData as its readers expect: name and website the
     * id, email the parent id ("0" at the top), city "hsc" ("0" for a category without children),
     * address the title and phone the image.
     */
    public static List<ProfileData> parseCategoryTree(String json) {

        List<ProfileData> categories = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            categories = new ArrayList<ProfileData>();
            if (items == null) {
                return categories;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                ProfileData category = new ProfileData();

                category.setName(object.optString("id"));
                category.setWebsite(object.optString("id"));
                category.setEmail(object.optString("parrent_id"));
                category.setCity(object.optString("hsc"));
                category.setAddress(object.optString("name"));
                category.setPhone(object.optString("img"));
                categories.add(category);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categories;
    }

    /**
     * Addresses from "contacts"; province and city are kept both as names and as ids.
     */
    public static List<AddressItem> parseAddresses(String json) {
        List<AddressItem> choiceItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            choiceItems = new ArrayList<AddressItem>();
            if (items == null) {
                return choiceItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                AddressItem choiceItem = new AddressItem();
                choiceItem.setAddress(object.optString("address"));
                choiceItem.setName(object.optString("name"));
                choiceItem.setId(object.optString("id"));
                choiceItem.setLat(object.optString("lat"));
                choiceItem.setLon(object.optString("lon"));
                choiceItem.setPhone(object.optString("tel"));
                choiceItem.setPostalCode(object.optString("codeposti"));
                choiceItem.setNeighborhoodId(object.optString("mahale_id"));
                choiceItem.setDistrict(object.optString("mahaleName"));
                choiceItem.setTitle(object.optString("onvan"));
                choiceItem.setFloor(object.optString("tabaghe"));
                choiceItem.setUnit(object.optString("vahed"));
                choiceItem.setPlaque(object.optString("pelak"));
                // Selection is local state: no key is read for it and every parsed address starts
                // unselected.
                choiceItem.setSelected(false);

                choiceItem.setProvince(object.optString("ostanName"));
                choiceItem.setCity(object.optString("shahrestanName"));

                choiceItem.setProvinceId(object.optString("ostanId"));
                choiceItem.setCityId(object.optString("shahrestanId"));

                choiceItems.add(choiceItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return choiceItems;
    }


    /**
     * Brands from "contacts"; the image comes from picname.
     */
    public static List<BrandItem> parseBrands(String json) {

        List<BrandItem> choiceItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            choiceItems = new ArrayList<BrandItem>();
            if (items == null) {
                return choiceItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                BrandItem choiceItem = new BrandItem();

                choiceItem.setId(object.optString("id"));
                choiceItem.setName(object.optString("name"));
                choiceItem.setImage(object.optString("picname"));
                choiceItems.add(choiceItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return choiceItems;
    }





    /**
     * Snackbar.make needs a view with id ln in the activity; the message is centred, set in the
     * app font and sized in raw pixels from the toast dimension.
     */
    public static void showNoInternetSnackbar(Activity activity) {
        final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.ln), activity.getResources().getString(R.string.nointernet), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView
                .findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(ShopUtils.getAppTypeface(activity));
        float dimension = activity.getResources().getDimension(R.dimen.toast);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        snackbar.show();
    }

    /**
     * Shown until the user confirms with the checkbox ticked; that choice is stored as false under
     * show_multiple_dialog in the "shinaweb" preferences, not "settings". context must be an
     * Activity for the font lookup.
     */
    public static void showMultipleDialog (Context context){

        final SharedPreferences brandPref = context.getSharedPreferences("shinaweb",Context.MODE_PRIVATE);
        if (brandPref.getBoolean("show_multiple_dialog", true)){
            final Dialog dialog = new Dialog(context, R.style.DialogStyler);
            dialog.setContentView(R.layout.checkbox_dialog_multi);

            Typeface typeface = getAppTypeface((Activity) context);


            TextView textView = dialog.findViewById(R.id.tv_text);
            textView.setTypeface(typeface);
            final CheckBox checkBox = dialog.findViewById(R.id.ch_not_show_again);
            checkBox.setTypeface(typeface);


            Button dialogButton = dialog.findViewById(R.id.bt_taied);
            dialogButton.setTypeface(typeface);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkBox.isChecked()){
                        SharedPreferences.Editor preferencesEditor = brandPref.edit();
                        preferencesEditor.putBoolean("show_multiple_dialog", false);
                        preferencesEditor.commit();
                    }

                    dialog.dismiss();
                }
            });

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Product request form; checks run in order and stop at the first failure: a name of at least
     * 3 characters, a phone of exactly 11, a description of at least 5. "0912345678" has 10
     * characters and gets the mobile message.
     */
    public static void showProductRequestDialog(final Activity activity) {
        final Typeface typeface = getAppTypeface(activity);
        final Dialog dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.req_kala_dialog);

        TextView tv_title = dialog.findViewById(R.id.tv_reqkala_title);
        tv_title.setTypeface(typeface);

        final EditText et_name = dialog.findViewById(R.id.et_reqkala_name);
        et_name.setTypeface(typeface);
        final EditText et_tel = dialog.findViewById(R.id.et_reqkala_tel);
        et_tel.setTypeface(typeface);
        final EditText et_description = dialog.findViewById(R.id.et_reqkala_tozihat);
        et_description.setTypeface(typeface);

        Button bt_submit = dialog.findViewById(R.id.bt_req_submit);
        bt_submit.setTypeface(typeface);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString();
                String tel = et_tel.getText().toString();
                String description = et_description.getText().toString();
                if (name.length() < 3) {
                    ToastHelper.showToast(activity, activity.getString(R.string.enter_name));
                }
                else if (tel.length() != 11) {
                    ToastHelper.showToast(activity, activity.getString(R.string.wrong_mobile));
                }
                else if (description.length() < 5) {
                    ToastHelper.showToast(activity, activity.getString(R.string.enter_full_description));
                }
                else {
                    // Uri.Builder encodes the form values, so spaces and non-ASCII text are
                    // escaped in the POST body.
                    String query = new Uri.Builder()
                            .appendQueryParameter("submit", "true")
                            .appendQueryParameter("tels", tel)
                            .appendQueryParameter("tozihat", description)
                            .appendQueryParameter("name", name)
                            .build().getEncodedQuery();

                    HttpPostTask httpTaskPost = new HttpPostTask(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            // Only "ok" closes the form; "errordade" and "err" show toasts and
                            // leave it open, and any other reply does nothing.
                            if (result.equals("errordade")) {
                                ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                            }
                            else if (result.equals("ok")) {
                                ToastHelper.showToast(activity, activity.getString(R.string.prod_req_added) + "\n" + activity.getString(R.string.thanks_for_your_req));
                                dialog.dismiss();
                            }
                            else if (result.equals("err")) {
                                ToastHelper.showToast(activity, activity.getString(R.string.problem));
                            }
                        }
                    }, true, activity, "", query);

                    httpTaskPost.execute(activity.getString(R.string.url) + "/kala_req.php");
                }
            }
        });

        Button bt_cancel = dialog.findViewById(R.id.bt_req_cancel);
        bt_cancel.setTypeface(typeface);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Fetches posts for marzKd and lists them in a dialog, one inflated row per post with title,
     * content and a button showing its "more" text; no posts gives the area_not_choosen toast. A
     * reply that is not JSON is printed and nothing is shown.
     */
    public static void showAreaPosts (final Context context, String marzKd){
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray items = jObject.optJSONArray("posts");
                    if (items != null && items.length() > 0) {
                        final Dialog dialog = new Dialog(context, R.style.DialogStyler);
                        dialog.setContentView(R.layout.dialgo_free_peyk);

                        final Typeface typeface = getAppTypeface((Activity) context);

                        LinearLayout linearLayout = dialog.findViewById(R.id.ln_dynamic);

                        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();

                        for (int i = 0; i < items.length(); i++) {
                            final JSONObject object = items.optJSONObject(i);
                            // Inflated with no parent, so the row's root layout attributes are not
                            // used and addView supplies default ones.
                            View row_view = layoutInflater.inflate(R.layout.dialig_free_peyk_row, null);

                            TextView tv_content = row_view.findViewById(R.id.tv_content);
                            tv_content.setTypeface(typeface);

                            tv_content.setText(object.optString("content"));

                            Button btMore = row_view.findViewById(R.id.bt_dialogfreepeyk_more);
                            btMore.setTypeface(typeface);
                            btMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Built on each click from the captured object, so every
                                    // button shows its own post's "more" text, right-aligned in
                                    // the app font.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(object.optString("more"))
                                            .setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                                    AlertDialog alertDialog = builder.show();

                                    TextView messageview = alertDialog.findViewById(android.R.id.message);
                                    messageview.setGravity(Gravity.RIGHT);
                                    messageview.setTypeface(typeface);



                                    Button positiveButton= alertDialog.findViewById(android.R.id.button1);
                                    positiveButton.setTypeface(typeface);

                                    Button negativeButton= alertDialog.findViewById(android.R.id.button2);
                                    negativeButton.setTypeface(typeface);
                                }
                            });

                            TextView tv_title = row_view.findViewById(R.id.tv_title);
                            tv_title.setTypeface(typeface);

                            tv_title.setText(object.optString("title"));

                            linearLayout.addView(row_view);
                        }

                        TextView bt_ok = dialog.findViewById(R.id.bt_ok);
                        bt_ok.setTypeface(typeface);



                        bt_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                dialog.dismiss();
                            }
                        });

                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                    else {
                        ToastHelper.showToast(context,context.getString(R.string.area_not_choosen));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true,(Activity) context, "" );

        String url = context.getString(R.string.url) + "/getMarzPost.php?id=" + marzKd;
        url += "&n=" + (long) rand;

        getTask.execute(url);
    }

    /**
     * commit stores synchronously, so getShopId sees the new id straight away in multi-seller
     * builds.
     */
    public static void saveShopId (Context context, String shopId) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shopId", shopId);


        editor.commit();
    }

    /**
     * Fetches the invite text for the current user and offers it in a MessageDialog; action 1
     * shares it as plain text through a chooser, action 2 only dismisses.
     */
    public static void showInviteFriends(final Activity activity) {

        final Typeface typeface = getAppTypeface(activity);


        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // replaceAll takes regular expressions, but neither pattern has special
                // characters, so each "<br />" becomes a newline and each "shopName" the app name.
                final String inviteText = result.replaceAll("<br />","\n").replaceAll("shopName",activity.getString(R.string.app_name));
                MessageDialog dialog = new MessageDialog(activity, "",inviteText);
                dialog.setStyle(MessageDialog.COLOR_SUCCESS);
                dialog.setOkText(activity.getString(R.string.send_invitation));
                dialog.setCancelText(activity.getString(R.string.later));

                dialog.setListener(new ActionListener() {
                    @Override
                    public void onAction(int which) {
                        if(which == 1) {
                            dialog.dismiss();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteText);
                            activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.sharing)));
                        }

                        if(which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }, true,activity, "" );

        // The user id goes through getUserId, so a missing id is sent as uid=0.
        String url = activity.getString(R.string.url) + "/getInviteFriends.php?n=" + (long) rand + "&uid=" + ShopUtils.getUserId(activity);
        getTask.execute(url);
    }

    /**
     * Looks up one shop by id and opens it with the first result's fields as extras: Products when
     * the list view flag is on, ShopsPage otherwise. An "errordade" reply or an empty list opens
     * nothing.
     */
    public static void openShop(final Context context, String shopId) {
        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!result.equals("errordade")) {
                    List<ShopItem2> shopItems = ShopUtils.parseShopList(result);
                    if (shopItems != null && shopItems.size() > 0) {
                        ShopItem2 shopItem = shopItems.get(0);
                        Intent intent;
                        if (ShopUtils.isListViewEnabled(context)) {
                            intent = new Intent(context, Products.class);
                        }
                        else {
                            intent = new Intent(context, ShopsPage.class);
                        }
                        // catId and chooseId both carry the shop's category id.
                        intent.putExtra("catId", shopItem.getCatId());
                        intent.putExtra("chooseId", shopItem.getCatId());
                        intent.putExtra("onvan", shopItem.getName());
                        intent.putExtra("shopId", shopItem.getId());
                        intent.putExtra("zaman", shopItem.getDeliveryTime());
                        intent.putExtra("img", shopItem.getLogo());
                        intent.putExtra("getIsOpen", String.valueOf(shopItem.getIsOpen()));
                        intent.putExtra("fromShops", "true");
                        context.startActivity(intent);
                    }
                }
            }
        }, true,(Activity) context, "" );


        String url = context.getString(R.string.url) + "/sellers/getShops.php?shopId=" + shopId;

        getTask.execute(url);
    }
    /**
     * Exact, case-sensitive match by equals over the whole list; an empty list gives false.
     */
    public static boolean containsString(String s, ArrayList<String> listToCheck) {

        for (int i = 0; i <listToCheck.size() ; i++) {
            if(listToCheck.get(i).equals(s)) {
                //found
                return true;
            }
        }
        //not found
        return false;


    }

    /**
     * Clears the stored login (mobile and p emptied, both uid keys set to "0") and resets
     * AppConfig.userId, so getUserId and the favourite calls treat the user as a guest afterwards.
     */
    public static void clearUserSession(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = preferences.edit();
        settingsEditor.putString("mobile", "");
        settingsEditor.putString("p", "");
        settingsEditor.putString("uid", "0");
        settingsEditor.putString("uid_no_change", "0");
        settingsEditor.commit();
        AppConfig.userId = "0";
    }

    /**
     * Maps each Persian digit to its ASCII digit and leaves every other character unchanged:
     * "۲۵۰۰" becomes "2500".
     */
    public static String toEnglishDigits (String val){
        val = val.replaceAll("۱","1");
        val = val.replaceAll("۲","2");
        val = val.replaceAll("۳","3");
        val = val.replaceAll("۴","4");
        val = val.replaceAll("۵","5");
        val = val.replaceAll("۶","6");
        val = val.replaceAll("۷","7");
        val = val.replaceAll("۸","8");
        val = val.replaceAll("۹","9");
        val = val.replaceAll("۰","0");
        return val;
    }

    /**
     * Entries from "MoarefHa": name, babate, the mablagh amount and the date, all as text.
     */
    public static List<RecommenderItem> parseRecommenders(String json) {

        List<RecommenderItem> recInvites = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("MoarefHa");
            recInvites = new ArrayList<RecommenderItem>();
            if (items == null) {
                return recInvites;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                RecommenderItem recommenderItem = new RecommenderItem();

                recommenderItem.setName( object.optString("name"));
                recommenderItem.setBabate( object.optString("babate"));
                recommenderItem.setAmount( object.optString("mablagh"));
                recommenderItem.setDate( object.optString("dates"));


                recInvites.add(recommenderItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recInvites;
    }

    /**
     * Stores from "contacts", named from forushgah_name with the image from picname_chandshahre.
     */
    public static List<ShopItem> parseStores(String json) {

        List<ShopItem> messageItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            messageItems = new ArrayList<ShopItem>();
            if (items == null) {
                return messageItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                ShopItem notificationItem = new ShopItem();

                notificationItem.setId(object.optString("id"));
                notificationItem.setName(object.optString("forushgah_name"));
                notificationItem.setCatId(object.optString("category_id"));
                notificationItem.setImageUrl(object.optString("picname_chandshahre"));

                messageItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageItems;
    }

    /**
     * The keys go into ShopInfo2 setters: onvan→text, img→image, id→id, rate→rating,
     * num_rate→numRate, date→date.
     */
    public static List<ShopInfo2> parseComments(String json) {
        List<ShopInfo2> messageItems = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray items = jObject.optJSONArray("contacts");
            messageItems = new ArrayList<ShopInfo2>();
            if (items == null) {
                return messageItems;
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);

                ShopInfo2 notificationItem = new ShopInfo2();

                notificationItem.setText(object.optString("onvan"));
                notificationItem.setImage(object.optString("img"));
                notificationItem.setId(object.optString("id"));
                notificationItem.setRating(object.optInt("rate"));
                notificationItem.setNumRate(object.optString("num_rate"));
                notificationItem.setDate(object.optString("date"));

                messageItems.add(notificationItem);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageItems;
    }

    /**
     * Needs at least two characters, since substring(0,2) throws StringIndexOutOfBoundsException
     * otherwise; "09121234567" gives false and "9121234567" true.
     */
    public static boolean isNotMobileNumber(String mobile) {
        return (!(mobile.substring(0,2).equals("09")));
    }
    public static boolean isMultiSellerDisSellers(Context appContext){
        return appContext.getResources().getBoolean(R.bool.multiseller_dis_sellers);
    }
    /**
     * True when shop "0" has no cart items; the database is opened when needed.
     */
    public static boolean isCartEmpty(Context appContext){
        CartDatabase db = new CartDatabase(appContext);

        if (!db.isOpen()) {
            db.open();
        }
        if (db.countByShop("0") > 0) {
            return false;
        }
        else {
            return true;
        }
    }


    public static boolean isTopCartEnabled(final Context context){
        return context.getResources().getBoolean(R.bool.top_sabad_enabled);
    }

    /**
     * Defaults to true: only a stored int other than 1 under kharid_ba_sabtenam turns it off.
     */
    public static boolean isBuyWithoutRegistration(Context appContext){
        SharedPreferences preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if ( preferences.getInt("kharid_ba_sabtenam",1) == 1) {
            return true;
        }
        else{
            return false;
        }
    }


    /**
     * context must be an Activity, because the screen width is read from its window. Parameters
     * are added in this order: uid, w, the optional extraParams part, n, v.
     */
    public static String buildHomeUrl (Context context) {


        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;

        String extraParams = "";

        SettingsStore settingsStore = new SettingsStore(context);
        // A multi-seller build adds cityId, catId and adminId from SettingsStore; a multi-city
        // build adds cityId as well, so with both flags cityId appears twice.
        if (context.getResources().getBoolean(R.bool.multiseller)){
            settingsStore = new SettingsStore(context);


            extraParams = "&cityId=" + settingsStore.cityId + "&catId=" + settingsStore.forushahCat + "&adminId=" + settingsStore.forushahId;
        }
        if (context.getResources().getBoolean(R.bool.chand_shahre)){

            extraParams+= "&cityId=" + settingsStore.cityId;

        }

        // For a build with neither flag the result has the form url +
        // "/getHomePage2.php?uid=0&w=1080&n=4821930571&v=" + versioncode.
        String url = context.getString(R.string.url) + "/getHomePage2.php?";
        url +="uid=" +getUserId(context);
        url+="&w=" + ShopUtils.getScreenWidth((Activity)context);
        url +=extraParams;
        url+="&n="+(long)rand;
        url+="&v=" + context.getString(R.string.versioncode);
        return url;
    }



    /**
     * Each override except onReceivedError defers to the WebViewClient default; onReceivedError
     * has an empty body, so load errors produce no action here.
     */
    public static WebViewClient createWebViewClient (final Activity activity){
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);

            }



        };
    }



    /**
     * The login button dismisses and starts Login; cancel only dismisses. The message is
     * right-aligned and the app font applied after show, once the dialog's views exist.
     */
    public static void showLoginRequired(final Context context) {
        Typeface typeface = getDefaultTypeface(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.login_first_to_access))
                .setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, Login.class);
                        context.startActivity(intent);

                    }
                }).setNegativeButton(context.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });



        AlertDialog alertDialog = builder.show();

        TextView messageview = alertDialog.findViewById(android.R.id.message);
        messageview.setGravity(Gravity.RIGHT);
        messageview.setTypeface(typeface);



        Button positiveButton= alertDialog.findViewById(android.R.id.button1);
        positiveButton.setTypeface(typeface);


        Button negativeButton= alertDialog.findViewById(android.R.id.button2);

        negativeButton.setTypeface(typeface);

    }

    /**
     * Swaps the arguments into navigateTo's (value, type) order: actionId becomes the value and
     * actionType the type.
     */
    public static void handleAction(Context context, String actionType, String actionId){
        navigateTo(context, actionId, actionType);
    }

    /**
     * Dispatches on type; a null value or type, or a type not listed below, does nothing. Only the
     * "activity" and "web" branches catch failures.
     */
    public static void navigateTo(Context context, String value, String type) {
        if (value != null && type != null) {
            if (type.equals("activity")) {
                // value is appended directly to the package name, so it has to start with '.':
                // ".Home" gives the package name followed by ".Home". A class that cannot be found
                // is ignored.
                String actName = context.getApplicationContext().getPackageName() + value;
                try {
                    Class<?> activityClass = Class.forName(actName);
                    context.startActivity(new Intent(context, activityClass));
                } catch (ClassNotFoundException e) {}
            }
            else if (type.equals("weblog")) {
                context.startActivity(new Intent(context, BlogCats.class));
            }
            else if (type.equals("web")) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (type.equals("cat")) {
                Intent intent;
                // Target order for categories: the snapCategory resource first, then the list view
                // preference, then Cats; each gets catId and an empty title.
                if (context.getResources().getBoolean(R.bool.snapCategory)) {
                    intent = new Intent(context, CatsProds.class);
                }
                else if (isListViewEnabled(context)) {
                    intent = new Intent(context, Products.class);
                }
                else {
                    intent = new Intent(context, Cats.class);
                }
                intent.putExtra("catId", value);
                intent.putExtra("onvan", "");
                context.startActivity(intent);
            }
            else if (type.equals("pro")) {
                Intent intent = new Intent(context, Detailss.class);
                intent.putExtra("productid", value);
                intent.putExtra("name", "");
                context.startActivity(intent);
            }
            else if (type.equals("frs")) {
                // In multi-seller builds value is a shop id resolved through openShop's request;
                // otherwise it opens as a category in Cats.
                if (isMultiSeller(context)) {
                    openShop(context, value);
                }
                else {
                    Intent intent = new Intent(context, Cats.class);
                    intent.putExtra("catId", value);
                    intent.putExtra("onvan", "");
                    context.startActivity(intent);
                }
            }
            else if (type.equals("blog")) {
                Intent intent = new Intent(context, Blog_Details.class);
                intent.putExtra("id", value);
                intent.putExtra("onvan", "");
                intent.putExtra("img", "");
                context.startActivity(intent);
            }
            else if (type.equals("webview")) {
                Intent intent = new Intent(context, Page.class);
                intent.putExtra("url", value);
                context.startActivity(intent);
            }
            else if (type.equals("contactus")) {
                Intent intent = new Intent(context, Contactus.class);
                intent.putExtra("onvan", context.getString(R.string.contactus));
                context.startActivity(intent);
            }
            else if (type.equals("support")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://splus.ir/example_channel")));
            }
            else if (type.equals("guide")) {
                Intent intent = new Intent(context, Page.class);
                intent.putExtra("w", "shoppingGuide");
                intent.putExtra("onvan", context.getString(R.string.shopping_guide));
                context.startActivity(intent);
            }
            else if (type.equals("routing")) {
                // Opens a map query at fixed coordinates written into the code.
                Uri uri = Uri.parse("geo:0,0?q=" + "35.7" + "," + "51.4");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            else if (type.equals("sites")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url))));
            }
        }
    }

    /**
     * activity must be Home, because the back button casts it to call goBack. Sets the title,
     * shows back and hides cart, count, share and search; every one of these ids except imgshare
     * must exist in view.
     */
    public static void setupToolbar(View view, int titleRes, final Activity activity) {
        ((TextView) view.findViewById(R.id.title_toolbar)).setText(titleRes);
        ImageView back = view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Home) activity).goBack();
            }
        });
        view.findViewById(R.id.text_numkharid).setVisibility(View.GONE);
        view.findViewById(R.id.img_sabad).setVisibility(View.GONE);
        if (view.findViewById(R.id.imgshare) != null) {
            view.findViewById(R.id.imgshare).setVisibility(View.GONE);
        }
        view.findViewById(R.id.imgsearch).setVisibility(View.GONE);
        view.findViewById(R.id.back).setVisibility(View.VISIBLE);
    }

    /**
     * The activity is read from the shared static appContext. Fields set here (drawerIcon,
     * backIcon, searchIcon, cartIcon, cartCountText) are what the hide/show methods below act on, so
     * this must run first.
     */
    public void setupHeader (String headerText) {

        Activity activity = (Activity)appContext;
        drawerIcon = activity.findViewById(R.id.drawer);
        backIcon = activity.findViewById(R.id.back);
        if (backIcon != null) {
            final Activity act = activity;
            // Back goes through onBackPressed and then hides the soft keyboard from whichever view
            // still holds focus.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    act.onBackPressed();
                    View focusedView = act.getCurrentFocus();
                    if (focusedView != null) {
                        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }
            });
        }
        searchIcon = activity.findViewById(R.id.imgsearch);
        if (searchIcon != null) {
            final Activity act = activity;
            searchIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Users who are not logged in go to Home with for=4 instead of the search
                    // screen; the search field below follows the same rule.
                    if (AppConfig.isLoggedIn) {
                        act.startActivity(new Intent(act, SearchAct.class));
                        act.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                    else {
                        Intent intent = new Intent(act, Home.class);
                        intent.putExtra("for", 4);
                        act.startActivity(intent);
                    }
                }
            });
        }
        TextView title_toolbar = activity.findViewById(R.id.title_toolbar);
        if (title_toolbar != null) {
            title_toolbar.setText(headerText);
        }


        TextView search_et = activity.findViewById(R.id.search_et);
        if (search_et != null) {
            final Activity act = activity;

            search_et.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (AppConfig.isLoggedIn) {
                        act.startActivity(new Intent(act, SearchAct.class));
                        act.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                    else {
                        Intent intent = new Intent(act, Home.class);
                        intent.putExtra("for", 4);
                        act.startActivity(intent);
                    }
                }
            });
        }





        // Exhibition mode hides every cart view. Otherwise the badge is refreshed, the top icon
        // opens the cart in Home, and top_sabad_enabled chooses the cart shown: false hides the
        // top icon and count, true hides the bottom cart bar.
        if (!ShopUtils.isExhibitionMode(this.activity)) {
            updateCartBadge(activity);

            cartIcon = activity.findViewById(R.id.img_sabad);

            if (cartIcon !=null ) {
                final Activity act = activity;
                cartIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(act, Home.class);

                        i.putExtra("for", 1);

                        act.startActivity(i);
                        ShopUtils.this.activity.overridePendingTransition(R.anim.go_up, R.anim.go_down);
                    }
                });
            }

            cartCountText= activity.findViewById(R.id.text_numkharid);


            if (!ShopUtils.isTopCartEnabled(appContext)) {
                this.activity.findViewById(R.id.img_sabad).setVisibility(View.GONE);
                this.activity.findViewById(R.id.text_numkharid).setVisibility(View.GONE);

            }
            else {
                LinearLayout ln_bottom_cart = this.activity.findViewById(R.id.lnsabadbottom);
                if (ln_bottom_cart != null) {
                    ln_bottom_cart.setVisibility(View.GONE);
                }

            }

        }
        else {
            // Each hide is wrapped on its own so a missing view does not stop the others.
            try {
                this.activity.findViewById(R.id.lnsabadbottom).setVisibility(View.GONE);
            }
            catch (Exception e) {}

            try{this.activity.findViewById(R.id.img_sabad).setVisibility(View.GONE);} catch (Exception e) {}
            try{this.activity.findViewById(R.id.text_numkharid).setVisibility(View.GONE);} catch (Exception e) {}

        }

    }

    /**
     * Requires a countdown view in the activity; the timer then writes minutes and seconds there
     * once a second.
     */
    public void startCountdown(){
        countdownText = activity.findViewById(R.id.countdown);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "IRAN Sans Bold.ttf");
        countdownText.setTypeface(face);
        // four-minute countdown that ticks every second
        new Countdown(240000, 1000).start();
    }

    /**
     * These methods act only on views setupHeader found; before it runs they do nothing.
     */
    public void hideDrawerIcon() {
        if (drawerIcon !=null ) {
            drawerIcon.setVisibility(View.GONE);
        }
    }

    public void hideSearchIcon(){
        if (searchIcon !=null ) {
            searchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, unlike the GONE used by hideSearchIcon.
     */
    public void makeSearchIconInvisible(){
        if (searchIcon !=null ) {
            searchIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void showBackButton(){
        if (backIcon !=null ) {
            backIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when both the cart icon and its count label were found.
     */
    public void hideCartViews() {
        if (cartIcon !=null && cartCountText !=null) {
            cartIcon.setVisibility(View.GONE); cartCountText.setVisibility(View.GONE);
        }
    }

}
