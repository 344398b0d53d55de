/*
 * Drives the product screens under Robolectric as a user would, against the shop server started on
 * port 8089, and checks what each screen shows or starts next. Most tests build a Home with
 * `home(freshUser())` and reach a product list through `category`, which goes through the Shops
 * screen to its first shop, or through `search`, which goes through `SearchAct`. The ScreensTest
 * helpers do the work around each tap: `await` waits for a condition, `follow` returns the
 * activity the last tap started, and `text`/`row` read and pick list rows. State shared across
 * tests and screens is the static `AppConfig.isLoggedIn` and the "settings" shared preferences,
 * which later screens of the same test read back.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.endOf;
import static telbevik.net.app.ScreensTest.shortScreen;
import static telbevik.net.app.ScreensTest.pagesAtItsEnd;
import static telbevik.net.app.ScreensTest.follow;
import static telbevik.net.app.ScreensTest.freshUser;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.visible;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.cart.AppConfig;
import shopserver.ShopServer;

/**
 * The product jobs, reached from Home's home page as a user reaches them, against the backend
 * replacement on port 8089.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Runs once before any test in the class, so every screen built afterwards can reach the
     * server on port 8089.
     */
    @BeforeClass
    public static void startServer() {
        // The port must match what the app under test calls.
        ShopServer.ensureStarted(8089);
    }

    /** Robolectric's media player knows no sound unless told: the buy sound is a short one. */
    @Before
    public void knowTheBuySound() {
        // The field is static, so a `true` left by `search()` in one test would otherwise carry
        // into the next. Each test therefore starts logged out.
        AppConfig.isLoggedIn = false;
        // MediaInfo(100, 0) gives every source a 100 ms duration and no preparation delay, so
        // playing the buy sound never fails for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void homePageShowsSliderCategoriesAndSpecialRows() throws Exception {
        // A new user's Home, whose categories and rows load from the server after the screen is
        // built, hence the awaits below.
        Home home = home(freshUser());
        RecyclerView cats = home.findViewById(R.id.rc_home_cats);
        await(() -> text(cats).contains("پوشاک"));
        // `text` ends each row with a newline, so this pins both the six categories and their
        // order.
        assertEquals("مواد غذایی\nبهداشتی\nپوشاک\nلوازم التحریر\nغذای آماده\nدرخواست پیک\n", text(cats));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_slider).getVisibility());
        // The special rows container is measured and laid out first so its nested rows report what
        // is actually visible; passing `rows` as the message prints it on failure.
        String rows = shown(home.findViewById(R.id.ln_dynamic_specialrows));
        assertTrue(rows, rows.contains("پیشنهاد ویژه") && rows.contains("نوشیدنی‌ها") && rows.contains("شیر کم چرب"));
    }

    @Test
    public void categoryOnHomeOpensItsProducts() throws Exception {
        Products list = category(home(freshUser()), "پوشاک");
        await(() -> text(list(list)).contains("تی شرت نخی"));
        // The list screen receives the chosen category's server id in its "catId" extra.
        assertEquals("1106", list.getIntent().getStringExtra("catId"));
    }

    @Test
    public void specialRowShowAllListsTheRow() throws Exception {
        Home home = home(freshUser());
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        // The server sends two special rows, and only the first shows its "show all" card.
        await(() -> rows.getChildCount() == 2);
        View showAll = rows.getChildAt(0).findViewById(R.id.cv_showall_specialrows);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.cv_showall_specialrows).getVisibility());
        showAll.performClick();
        Products list = follow(home, Products.class);
        await(() -> text(list(list)).contains("صابون گلیسیرینی"));
        // The whole row, nine products, is listed, and the toolbar takes the row's title.
        assertEquals(9, list(list).getAdapter().getItemCount());
        assertEquals("پیشنهاد ویژه", ((TextView) list.findViewById(R.id.title_toolbar)).getText().toString());
    }

    @Test
    public void cheapestFirstListsAscendingPrices() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        list.findViewById(R.id.tvsort).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.poslist);
        // The sort dialog's ListView creates no child views until it is measured and laid out. A
        // 1080-wide, up to 4000-tall pass makes every option a child.
        kinds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        kinds.layout(0, 0, 1080, 4000);
        // The fourth option (index 3) is the ascending-price sort, as the toolbar label checked
        // below confirms.
        kinds.getChildAt(3).findViewById(R.id.ch_checkboxadapter).performClick();
        // The re-sorted list is read from its first row, so waiting for it to start with the
        // cheapest product shows the new order arrived.
        await(() -> text(list(list)).startsWith("آب معدنی"));
        assertEquals(list.getString(R.string.sort_price_asc), ((TextView) list.findViewById(R.id.tvsort)).getText().toString());
        // Pairs of known prices must appear in ascending order in the flattened text.
        assertTrue(text(list(list)).indexOf("دوغ محلی") < text(list(list)).indexOf("شیر کم چرب"));
        assertTrue(text(list(list)).indexOf("کره حیوانی") < text(list(list)).indexOf("برنج ایرانی"));
    }

    @Test
    public void priceFilterKeepsTheRangeAndShowsTheTick() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        list.findViewById(R.id.ln_filter).performClick();
        // The filter dialog is the latest one shown after tapping the filter bar.
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.et_filter_price_from)).setText("20000");
        ((EditText) filter.findViewById(R.id.et_filter_price_to)).setText("50000");
        // Applying with from 20000 and to 50000 reloads the list with only products priced in that
        // range.
        filter.findViewById(R.id.tv_filter_apply).performClick();
        // Both conditions are awaited together: the out-of-range product gone and an in-range one
        // present means the filtered reply has replaced the old list.
        await(() -> !text(list(list)).contains("برنج ایرانی") && text(list(list)).contains("شیر کم چرب"));
        // Three products of this category fall between 20000 and 50000.
        assertEquals(3, list(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_filter_tick).getVisibility());
    }

    @Test
    public void layoutSwitchIsSavedForTheNextList() throws Exception {
        String uid = freshUser();
        Products list = category(home(uid), "پوشاک");
        await(() -> text(list(list)).contains("تی شرت نخی"));
        // With nothing saved, a list starts as a grid.
        assertTrue(list(list).getLayoutManager() instanceof GridLayoutManager);
        list.findViewById(R.id.view_type).performClick();
        // One tap stores viewType 1 in the "settings" preferences and switches to a linear list
        // right away.
        assertEquals(1, list.getSharedPreferences("settings", 0).getInt("viewType", 0));
        assertEquals(LinearLayoutManager.class, list(list).getLayoutManager().getClass());
        // Same user and a new Home, so the second list can only be linear by reading the saved
        // preference.
        Products again = category(home(uid), "پوشاک");
        await(() -> text(list(again)).contains("تی شرت نخی"));
        assertEquals(LinearLayoutManager.class, list(again).getLayoutManager().getClass());
    }

    @Test
    public void quickSearchReplacesTheListUntilCleared() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        // The search icon on a product list opens an inline search bar instead of a new screen.
        list.findViewById(R.id.imgsearch).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ln_search).getVisibility());
        EditText field = list.findViewById(R.id.search_et2);
        // Typing filters the already shown list while the text is non-empty.
        field.setText("آب");
        await(() -> text(list(list)).contains("آبمیوه پرتقال"));
        assertFalse(text(list(list)).contains("شیر کم چرب"));
        field.setText("");
        // This is checked without awaiting, so clearing the field must bring the full list back at
        // once.
        assertTrue(text(list(list)).contains("شیر کم چرب"));
    }

    @Test
    public void quickViewShowsDescriptionAndImages() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("شیر کم چرب"));
        // Tapping a card (not its add button) opens the quick-view dialog.
        row(list(list), "شیر کم چرب").performClick();
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("شیر کم چرب", ((TextView) view.findViewById(R.id.title)).getText().toString());
        // The price is shown with a thousands separator, the toman label and a trailing space.
        assertEquals("25,000" + list.getString(R.string.toman) + " ", ((TextView) view.findViewById(R.id.price)).getText().toString());
        TextView description = view.findViewById(R.id.tozih);
        // The description arrives after the dialog opens, hence the wait.
        await(() -> description.getText().toString().equals("شیر پاستوریزه کم چرب یک لیتری"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.frm_slideshow).getVisibility());
        // This product has two images, so the slideshow frame is shown with two pages.
        assertEquals(2, ((ViewPager) view.findViewById(R.id.vp_slideshow_navid)).getAdapter().getCount());
    }

    @Test
    public void addingFromHomeRowsCountsInHomesBadge() throws Exception {
        Home home = home(freshUser());
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        await(() -> rows.getChildCount() == 2);
        // The second special row's own RecyclerView holds its product cards.
        RecyclerView drinks = rows.getChildAt(1).findViewById(R.id.rc_specialrow);
        await(() -> text(drinks).contains("دوغ محلی"));
        row(drinks, "آب معدنی").findViewById(R.id.tv_addsabad).performClick();
        row(drinks, "دوغ محلی").findViewById(R.id.tv_addsabad).performClick();
        // The badge counts distinct products in the cart: two products, one unit each, shows 2.
        assertEquals("2", ((TextView) home.findViewById(R.id.text_numkharid)).getText().toString());
        // A non-null animation on the cart icon shows an add plays its feedback animation.
        assertTrue(home.findViewById(R.id.img_sabad).getAnimation() != null);
        // A card's first add sets its own count to 1.
        assertEquals("1", ((TextView) row(drinks, "دوغ محلی").findViewById(R.id.tedad)).getText().toString());
    }

    /** Plus stops at a per-order maximum below the stock; minus under a minimum order empties the item. */
    @Test
    public void plusAndMinusKeepTheOrderLimits() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        RecyclerView cards = list(list);
        await(() -> text(cards).contains("پنیر سفید"));
        // The first add puts 1 in the cart, and one plus makes 2.
        row(cards, "پنیر سفید").findViewById(R.id.tv_addsabad).performClick();
        row(cards, "پنیر سفید").findViewById(R.id.plus).performClick();
        assertEquals("2", count(cards, "پنیر سفید"));
        row(cards, "پنیر سفید").findViewById(R.id.plus).performClick();
        // The third tap would exceed this product's maximum of 2 per order. It is refused with a
        // toast naming that maximum, and the count stays 2.
        assertEquals(list.getString(R.string.max_order_of_prod) + 2 + list.getString(R.string.is_count), ShadowToast.getTextOfLatestToast());
        assertEquals("2", count(cards, "پنیر سفید"));

        row(cards, "ماست پرچرب").findViewById(R.id.tv_addsabad).performClick();
        // This product's minimum order is 2, so its first add starts at 2, not 1.
        assertEquals("2", count(cards, "ماست پرچرب"));
        row(cards, "ماست پرچرب").findViewById(R.id.min).performClick();
        // `text` forces a layout so the rebound row is read below.
        text(cards);
        // Going below the minimum removes the item, and the card shows its add controls again.
        assertEquals(View.VISIBLE, row(cards, "ماست پرچرب").findViewById(R.id.ln_addsabad).getVisibility());
        // This card shows its tvnot notice.
        assertEquals(View.VISIBLE, row(cards, "کره حیوانی").findViewById(R.id.tvnot).getVisibility());
    }

    /** A carton starts at its units and plus adds a carton, up to the stock (40 here). */
    @Test
    public void cartonAddCountsInCartonsUpToTheStock() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        RecyclerView cards = list(list);
        await(() -> text(cards).contains("شیر کم چرب"));
        // A carton add starts at one carton's units: 12.
        row(cards, "شیر کم چرب").findViewById(R.id.tv_addsabad_cartoni).performClick();
        assertEquals("12", count(cards, "شیر کم چرب"));
        row(cards, "شیر کم چرب").findViewById(R.id.plus).performClick();
        row(cards, "شیر کم چرب").findViewById(R.id.plus).performClick();
        // Each plus adds a carton: 12 + 12 + 12 = 36.
        assertEquals("36", count(cards, "شیر کم چرب"));
        row(cards, "شیر کم چرب").findViewById(R.id.plus).performClick();
        // Another carton would make 48, above the stock of 40, so it is refused with the
        // out-of-stock toast and the count stays 36.
        assertEquals(list.getString(R.string.notmojud), ShadowToast.getTextOfLatestToast());
        assertEquals("36", count(cards, "شیر کم چرب"));
    }

    @Test
    public void closedStoreAndAnotherShopAreToldWhenAdding() throws Exception {
        Home home = home(freshUser());
        Products clothes = category(home, "پوشاک");
        await(() -> text(list(clothes)).contains("تی شرت نخی"));
        row(list(clothes), "تی شرت نخی").findViewById(R.id.tv_addsabad).performClick();
        // The clothing shop is closed, so adding is refused with a toast.
        assertEquals(clothes.getString(R.string.store_is_close), ShadowToast.getTextOfLatestToast());

        // The same Home is reused, so the cart already holding the food item persists when a
        // product from the hygiene category's shop is added.
        Products food = category(home, "مواد غذایی");
        await(() -> text(list(food)).contains("شیر کم چرب"));
        row(list(food), "شیر کم چرب").findViewById(R.id.tv_addsabad).performClick();
        Products hygiene = category(home, "بهداشتی");
        await(() -> text(list(hygiene)).contains("مایع ظرفشویی"));
        row(list(hygiene), "مایع ظرفشویی").findViewById(R.id.tv_addsabad).performClick();
        // Adding from a different shop opens a dialog, identified by its "don't show again"
        // checkbox.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ch_not_show_again) != null);
    }

    @Test
    public void guestIsAskedToLogInAndALikeShowsInFavouritesUntilUnliked() throws Exception {
        // User id "0" is treated as a guest here.
        Products guest = category(home("0"), "مواد غذایی");
        await(() -> text(list(guest)).contains("شیر کم چرب"));
        row(list(guest), "شیر کم چرب").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fav).performClick();
        // A guest liking a product gets an alert whose message asks them to log in first.
        assertEquals(guest.getString(R.string.login_first_to_access),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        Home home = home(freshUser());
        Products list = category(home, "مواد غذایی");
        await(() -> text(list(list)).contains("دوغ محلی"));
        row(list(list), "دوغ محلی").performClick();
        Dialog view = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.fav).performClick();
        // The heart's drawable is checked by the resource it was created from: fav_on after
        // liking.
        assertEquals(R.drawable.fav_on, shadowOf(((ImageView) view.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());
        // The favourites tab lists liked products from the server, so only after liking does it
        // contain this one.
        home.findViewById(R.id.tab_fav).performClick();
        RecyclerView favourites = home.findViewById(R.id.rc_fav_prods);
        await(() -> text(favourites).contains("دوغ محلی"));
        assertEquals(1, favourites.getAdapter().getItemCount());

        // The product list is still alive behind Home and is tapped again to open a fresh quick
        // view.
        row(list(list), "دوغ محلی").performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.fav).performClick();
        assertEquals(R.drawable.fav_off, shadowOf(((ImageView) again.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.tab_fav).performClick();
        RecyclerView none = home.findViewById(R.id.rc_fav_prods);
        // An empty favourites list has no text to wait for, so the wait is for its adapter.
        await(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
    }

    @Test
    public void sellerOfAnItemNotSoldOnlineCanBeCalled() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        TextView message = row(list(list), "برنج ایرانی").findViewById(R.id.tvnot);
        // A product that is not sold online shows this call-to-buy text in place of selling.
        assertEquals("برای خرید تماس بگیرید", message.getText().toString());
        message.performClick();
        // The seller's details are fetched before the alert is built, so both the dialog and its
        // negative button are awaited.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.button2) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().startsWith("سوپرمارکت ستاره"));
        // `button2` is the alert's negative button, which here starts the dialer.
        info.findViewById(android.R.id.button2).performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer opens with the seller's number as a tel: URI.
        assertEquals("tel:05437221100", dial.getData().toString());
    }

    @Test
    public void headerSearchOpensResultsAndKeepsRecentSearches() throws Exception {
        Products results = search(home(freshUser()), "شیر");
        await(() -> text(list(results)).contains("شیر کم چرب"));
        assertFalse(text(list(results)).contains("دوغ محلی"));
        // A new SearchAct built on its own still lists the earlier query, so recent searches are
        // stored outside the activity.
        SearchAct again = Robolectric.buildActivity(SearchAct.class).setup().get();
        assertEquals("شیر\n", visible(again.findViewById(R.id.ln_recent_searches)));
        again.findViewById(R.id.tv_clear_searches).performClick();
        // Clearing empties the stored list, not only the views.
        assertEquals("", visible(again.findViewById(R.id.ln_recent_searches)));
    }

    /** A first page of 20 is followed, when scrolled to its end, by the next page (page=01): the 21st product. */
    @Test
    public void nextPageIsAppendedWhenScrolledToTheEnd() throws Exception {
        RecyclerView list = list(search(home(freshUser()), "تحریر"));
        // `pagesAtItsEnd` scrolls to the list's end and waits for the next page, which holds the
        // 21st product.
        pagesAtItsEnd(list);
        assertTrue(text(list).contains("مداد مشکی"));
    }

    /** After switching the layout round to the grid, only the grid asks for the next page, at its end. */
    @Test
    public void layoutSwitchesLeaveOnlyTheGridsPaging() throws Exception {
        Products screen = category(home(freshUser()), "لوازم التحریر");
        RecyclerView list = list(screen);
        // 20 products is one full first page of this category.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // Three layout taps, after which the layout is asserted to be a grid.
        for (int i = 0; i < 3; i++) screen.findViewById(R.id.view_type).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // `shortScreen` makes the list shorter than its content so that scrolling is possible.
        shortScreen(list);
        list.scrollBy(0, 50);
        // A small scroll, then a pause and an idle main looper, give any page request time to
        // fire. The count must stay 20, so scrolling short of the end loads nothing, including
        // from scroll listeners of the layouts switched away from.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
        // Only reaching the grid's end loads the 21st product.
        endOf(list);
        await(() -> list.getAdapter().getItemCount() == 21);
    }

    /** A list whose products can't be loaded tells so and takes its loading spinner away. */
    @Test
    public void failedListTellsAndStopsLoading() throws Exception {
        Home home = home(freshUser());
        // The category list used here comes from the ShopsTest helper.
        row(ShopsTest.categories(home), "پوشاک").performClick();
        Shops shops = follow(home, Shops.class);
        RecyclerView list = shops.findViewById(R.id.rc_shops);
        await(() -> !text(list).isEmpty());
        list.getChildAt(0).performClick();
        // The products screen is opened while the server fails, and `whileFailing` expects the
        // error_dade message to be shown.
        Products failed = ScreensTest.whileFailing(() -> follow(shops, Products.class), R.string.error_dade);
        ViewGroup content = failed.findViewById(android.R.id.content);
        // The last child added to the content view is the loading overlay, and it must be gone
        // after the failure.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    /** A restaurant category (the reply's restuan=1), opened by its slide, lists one card a row with the descriptions. */
    @Test
    public void restaurantCategoryIsListedInTheRestaurantLayout() throws Exception {
        Home home = home(freshUser());
        // This category is reached through its home slide, not the category list.
        tapSlide(home, "غذای آماده");
        Products list = follow(home, Products.class);
        await(() -> text(list(list)).contains("پیتزا با قارچ و فلفل دلمه"));
        // Restaurant categories use a linear list even though lists otherwise start as grids.
        assertEquals(LinearLayoutManager.class, list(list).getLayoutManager().getClass());
    }

    @Test
    public void guestsSearchIconLeadsToTheProfile() throws Exception {
        Home home = home("0");
        // Reset after building Home so the search icon sees a guest.
        AppConfig.isLoggedIn = false;
        home.findViewById(R.id.imgsearch).performClick();
        // For a guest the search icon restarts Home with "for" = 4 rather than opening SearchAct.
        assertEquals(4, follow(home, Home.class).getIntent().getIntExtra("for", 0));
    }

    @Test
    public void productPageShowsSpecsQuestionsSimilarAndAddsToCart() throws Exception {
        Detailss page = milkPage(home(freshUser()));
        // The product page formats its price as "25,000 تومان", unlike the quick view's trailing
        // space.
        assertEquals("25,000 تومان", ((TextView) page.findViewById(R.id.tvprice)).getText().toString());
        assertTrue(text(page.findViewById(R.id.rc_similar)).contains("ماست پرچرب"));

        // One add and one plus make 2 of the product, while the badge counts 1 distinct product.
        page.findViewById(R.id.addsabad).performClick();
        page.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.numitems)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.text_numkharid)).getText().toString());

        page.findViewById(R.id.tv_details_vijegi).performClick();
        WebView specs = follow(page, Vijegi.class).findViewById(R.id.tvvijegi);
        // The specs screen loads a server page for this product id (1301) in a WebView.
        assertTrue(shadowOf(specs).getLastLoadedUrl().endsWith("products_extFlds.php?pidd=1301"));
        page.findViewById(R.id.tv_details_qa).performClick();
        RecyclerView questions = follow(page, Act_QuestionAnswer.class).findViewById(R.id.rc_QuestionAnswer);
        await(() -> text(questions).contains("بله، تولید همین هفته است."));
        assertTrue(text(questions).contains("آیا تاریخ تولید این شیر جدید است؟"));
        // Only approved questions are listed, so the pending one's text must not appear.
        assertFalse(text(questions).contains("این پرسش هنوز تایید نشده است"));
    }

    @Test
    public void productWithOptionsOpensItsPageWithTheOptions() throws Exception {
        Detailss page = clothesPage(home(freshUser()));
        Spinner options = page.findViewById(R.id.sp_props);
        assertEquals(View.VISIBLE, options.getVisibility());
        // The options spinner shows this product's three options.
        assertEquals(3, options.getAdapter().getCount());
        page.findViewById(R.id.addsabad).performClick();
        // Options do not bypass the closed-shop check.
        assertEquals(page.getString(R.string.store_is_close), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionShorterThanTenIsRefusedAndAValidOneAwaitsApproval() throws Exception {
        Detailss page = clothesPage(home(freshUser()));
        page.findViewById(R.id.tv_details_qa).performClick();
        Act_QuestionAnswer qa = follow(page, Act_QuestionAnswer.class);
        TextView empty = qa.findViewById(R.id.loading);
        // With no questions, the loading text switches to the empty message.
        await(() -> empty.getText().toString().equals("موردی یافت نشد...."));
        // The ask button is the first Button found in the screen's content, depth first.
        button(qa.findViewById(android.R.id.content)).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText field = ask.findViewById(R.id.et_dlg_ask_question);
        // A five-character question is below the ten-character minimum and is refused with a
        // toast.
        field.setText("سایز؟");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        assertEquals("طول پیام کوتاه است", ShadowToast.getTextOfLatestToast());
        field.setText("آیا سایز بزرگ هم دارد؟");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        // The dialog closes only after the server accepts the question, then a confirmation dialog
        // replaces it.
        await(() -> !ask.isShowing());
        assertEquals("سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString());
    }

    @Test
    public void exhibitionModeHidesEveryCartView() throws Exception {
        Home home = home(freshUser());
        // Saved before the list opens, because the list reads the setting when it is built.
        home.getSharedPreferences("settings", 0).edit().putInt("nemayeshgahi", 1).commit();
        Products list = category(home, "مواد غذایی");
        await(() -> text(list(list)).contains("شیر کم چرب"));
        assertEquals(View.GONE, list.findViewById(R.id.img_sabad).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.text_numkharid).getVisibility());
        // Exhibition mode hides the header cart, the badge and each card's selling controls.
        assertEquals(View.GONE, row(list(list), "شیر کم چرب").findViewById(R.id.ln_selling).getVisibility());
    }

    @Test
    public void headersCartIconOpensHomesCart() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("دوغ محلی"));
        row(list(list), "دوغ محلی").findViewById(R.id.tv_addsabad).performClick();
        // The header cart icon opens Home on its cart tab rather than on the home page.
        list.findViewById(R.id.img_sabad).performClick();
        Home cart = follow(list, Home.class);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.home_tab).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.home_page).getVisibility());
        RecyclerView shops = cart.findViewById(R.id.rc_sabad_s2);
        await(() -> shops.getAdapter() != null);
        // The cart lists the shop whose product was just added.
        assertTrue(text(shops).contains("سوپرمارکت ستاره"));
    }

    @Test
    public void bannerAndSlideFollowTheirLinks() throws Exception {
        Home home = home(freshUser());
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        await(() -> rows.getChildCount() == 2);
        // The banner is the first child of the second special row's dynamic area.
        ImageView banner = (ImageView) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ln_dynamic_rows)).getChildAt(0);
        // its picture is served and laid out, so the banner can be tapped
        await(() -> !shown(rows).isEmpty() && banner.getDrawable() != null);
        // A zero-height banner could not be tapped, so the layout done by `shown` is checked.
        assertTrue(banner.getHeight() > 0);
        banner.performClick();
        // The banner's link opens the list of category 1103.
        assertEquals("1103", follow(home, Products.class).getIntent().getStringExtra("catId"));
        tapSlide(home, "آبمیوه طبیعی");
        // This slide links to a single product, so it opens product 1307's page.
        assertEquals("1307", follow(home, Detailss.class).getIntent().getStringExtra("productid"));
    }

    @Test
    public void categoryBarOpensASubCategory() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        RecyclerView bar = list.findViewById(R.id.recycleCats);
        await(() -> text(bar).contains("نوشیدنی"));
        // The sub-category bar shows once the category has sub-categories.
        assertEquals(View.VISIBLE, list.findViewById(R.id.cv_cats).getVisibility());
        row(bar, "نوشیدنی").performClick();
        Products drinks = follow(list, Products.class);
        await(() -> text(list(drinks)).contains("دوغ محلی"));
        // The sub-category list replaces its parent's products, not adds to them.
        assertFalse(text(list(drinks)).contains("شیر کم چرب"));
    }

    /** Offline, a list opened before shows its saved first page, scrolled to its end without repeats; one never opened shows nothing. Both tell with a snackbar. */
    @Test
    public void offlineListShowsItsSavedCopy() throws Exception {
        Home home = home(freshUser());
        Products online = category(home, "لوازم التحریر");
        // The first online visit loads, and saves, a full 20-product first page.
        await(() -> list(online).getAdapter() != null && list(online).getAdapter().getItemCount() == 20);
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The previous value is kept so
        // `finally` can restore it even if an assertion fails.
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            Products offline = category(home, "لوازم التحریر");
            // Read without awaiting, so the saved copy is shown at once, not fetched.
            assertTrue(text(list(offline)).contains("پاک کن"));
            assertEquals(offline.getString(R.string.nointernet), snackbar(offline));
            endOf(list(offline));
            // Reaching the end offline appends nothing, so the count stays at the saved 20.
            assertEquals(20, list(offline).getAdapter().getItemCount());
            Products never = category(home, "بهداشتی");
            // A category never opened has no saved copy, so no adapter is set.
            assertEquals(null, list(never).getAdapter());
            assertEquals(never.getString(R.string.nointernet), snackbar(never));
        } finally {
            // Restored for the following tests, which need the connection.
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    /**
     * A snackbar is attached under the window's decor view, so its text view is found there by the
     * Material library's id.
     */
    static String snackbar(Activity screen) {
        return ((TextView) screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void answerToAQuestionAwaitsApproval() throws Exception {
        Detailss page = milkPage(home(freshUser()));
        page.findViewById(R.id.tv_details_qa).performClick();
        Act_QuestionAnswer qa = follow(page, Act_QuestionAnswer.class);
        RecyclerView questions = qa.findViewById(R.id.rc_QuestionAnswer);
        await(() -> text(questions).contains("آیا تاریخ تولید این شیر جدید است؟"));
        // a row bound again, as when recycled, shows its answer once
        questions.getAdapter().notifyDataSetChanged();
        String shown = text(questions);
        assertEquals(shown.indexOf("بله، تولید همین هفته است."), shown.lastIndexOf("بله، تولید همین هفته است."));
        // The answer button in a question row reuses the dialog's submit id.
        row(questions, "آیا تاریخ تولید این شیر جدید است؟").findViewById(R.id.bt_dlg_ask_submit).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        answer.findViewById(R.id.bt_dlg_ask_submit).performClick();
        // An empty answer is refused with the same too-short toast as questions.
        assertEquals("طول پیام کوتاه است", ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_dlg_ask_question)).setText("تاریخ روی درب بطری چاپ شده است");
        answer.findViewById(R.id.bt_dlg_ask_submit).performClick();
        await(() -> !answer.isShowing());
        assertEquals("پاسخ شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString());
    }

    /** The milk's page, opened from a header search when the shop shows product pages instead of quick views. */
    static Detailss milkPage(Home home) throws Exception {
        // With this setting a tapped card opens a Detailss page instead of the quick-view dialog.
        // It is set before the search so the results screen reads it.
        home.getSharedPreferences("settings", 0).edit().putInt("details_instead_dialog", 1).commit();
        Products results = search(home, "شیر");
        await(() -> text(list(results)).contains("شیر کم چرب"));
        row(list(results), "شیر کم چرب").performClick();
        Detailss page = follow(results, Detailss.class);
        // The page fills in after opening, so the name is awaited before callers use the page.
        await(() -> ((TextView) page.findViewById(R.id.tvname)).getText().toString().equals("شیر کم چرب"));
        return page;
    }

    /** Searches from Home's header as a logged-in user and opens the results. */
    static Products search(Home home, String text) {
        // A guest's search icon opens Home instead of SearchAct, so logging in must come first.
        AppConfig.isLoggedIn = true;
        home.findViewById(R.id.imgsearch).performClick();
        SearchAct search = follow(home, SearchAct.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        // The search is started from the button tap, which opens the results list.
        search.findViewById(R.id.tv_search).performClick();
        return follow(search, Products.class);
    }

    /** The page of the T-shirt, which has options, opened from its category on Home. */
    static Detailss clothesPage(Home home) throws Exception {
        Products list = category(home, "پوشاک");
        await(() -> text(list(list)).contains("تی شرت نخی"));
        row(list(list), "تی شرت نخی").performClick();
        Detailss page = follow(list, Detailss.class);
        // The options spinner turns visible only after the page's data loads.
        await(() -> page.findViewById(R.id.sp_props).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The count a card shows, once the list has laid out its changes. */
    static String count(RecyclerView cards, String name) {
        // Laying out first rebinds changed rows, so the count read is the current one.
        text(cards);
        return ((TextView) row(cards, name).findViewById(R.id.tedad)).getText().toString();
    }

    /**
     * Depth-first search that returns the first Button in child order, or null if the tree holds
     * none.
     */
    static View button(View v) {
        if (v instanceof Button) return v;
        // A non-group view fails the loop condition at once, so a leaf that is not a Button
        // returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = button(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Reads the list as it shows after laying out the activity's content. */
    static String shown(View v) {
        // 1080 wide exactly and up to 8000 tall, then laid out at the measured height, so every
        // child gets a position before `visible` reads what is shown.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return visible(v);
    }

    /** Once Home's slider is loaded, moves it to the slide with this title and taps it. */
    static void tapSlide(Home home, String title) throws Exception {
        SliderLayout slider = home.findViewById(R.id.home_slider);
        await(() -> slider.getVisibility() == View.VISIBLE);
        // At most three moves. If no slide with the title is found by then, whichever slide is
        // current is tapped.
        for (int i = 0; i < 3 && !slider.getCurrentSlider().getDescription().equals(title); i++) slider.moveNextPosition(false);
        slider.getCurrentSlider().getView().performClick();
    }

    static RecyclerView list(Products products) {
        // The product list's RecyclerView, the same view for grid, linear and restaurant layouts.
        return products.findViewById(R.id.RecyclerView);
    }

    /** Taps a category of Home's home page and opens the product list it starts. */
    /** A category of the home page opens its shops (multiseller_dis_sellers); its first shop opens the products. */
    static Products category(Home home, String name) throws Exception {
        // Waits for the category on Home, then the Shops screen it opens, then that screen's
        // shops.
        RecyclerView cats = home.findViewById(R.id.rc_home_cats);
        await(() -> text(cats).contains(name));
        row(cats, name).performClick();
        Shops shops = follow(home, Shops.class);
        RecyclerView list = shops.findViewById(R.id.rc_shops);
        await(() -> !text(list).isEmpty());
        // The first shop listed is the one whose products are opened.
        list.getChildAt(0).performClick();
        return follow(shops, Products.class);
    }
}
