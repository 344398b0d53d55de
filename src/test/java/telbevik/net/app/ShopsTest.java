/*
 * Robolectric tests of the shop screens, reusing ScreensTest's helpers to build a user's Home,
 * follow started intents and wait for loaded lists. Before building screens, several tests write
 * the shared "settings" prefs (app_cat_like_digi set to 0, cityId), which decides whether a shop
 * row opens ShopsPage or Products and which city's shops and rows come back. What the app sends is
 * checked through the screens, through last, which reads the server's stored requests, or through
 * get, a plain HTTP read of an endpoint. tap returns the point a map shows after a touch, so
 * stored coordinates are compared with it to within 1e-5.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.follow;
import static telbevik.net.app.ScreensTest.freshUser;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.open;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.whileFailing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.ProfileData;
import app.shop.CatsAdapter;
import app.shop.ShopUtils;
import shopserver.ShopServer;
import shopserver.ShopsApi;

/**
 * Categories, shops, the shop page, city and seller choice, store registration and the courier
 * request, driven as a user does against the backend replacement on port 8089.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    @BeforeClass
    public static void startServer() {
        // Same port as ScreensTest, whose helpers and get build their URLs on it.
        ShopServer.ensureStarted(8089);
    }

    /** A slide's category link (list view off) opens Cats: a category's sub-categories, each opening its shops. */
    @Test
    public void categoryLinkOpensItsSubCategoriesThenTheirShops() throws Exception {
        // 0 turns the list view off, so the slide's category link opens Cats.
        settings().edit().putInt("app_cat_like_digi", 0).commit();
        Home home = home(freshUser());
        ProductsTest.tapSlide(home, "خرید مواد غذایی");
        Cats cats = follow(home, Cats.class);
        RecyclerView list = cats.findViewById(R.id.rc_cats);
        await(() -> text(list).contains("لبنیات"));
        // The exact string shows that Cats lists just these two sub-categories, in this order.
        assertEquals("لبنیات\nنوشیدنی\n", text(list));
        row(list, "لبنیات").performClick();
        Shops shops = follow(cats, Shops.class);
        // The tapped row's id is passed on as catId.
        assertEquals("1102", shops.getIntent().getStringExtra("catId"));
        // shopList waits for a shop of this sub-category; a shop of its sibling category must not
        // appear.
        assertFalse(text(shopList(shops, "لبنیات طلایی")).contains("سوپرمارکت ستاره"));

        // ShopsPage's sub-category grid opens Cats_digi so (catId the parent, chooseId the row): a leaf shows its products.
        Intent leaf = new Intent(cats, Cats_digi.class).putExtra("catId", "1101").putExtra("chooseId", "1102").putExtra("onvan", "لبنیات");
        Cats_digi dairy = Robolectric.buildActivity(Cats_digi.class, leaf).setup().get();
        // For a leaf, Cats_digi finishes itself after starting the next screen, which receives the
        // chooseId value as its catId.
        await(dairy::isFinishing);
        assertEquals("1102", shadowOf(dairy).getNextStartedActivity().getStringExtra("catId"));
    }

    /** Shops of a category and of its sub-categories, in the chosen city; the filter hides other names. */
    @Test
    public void shopsOfACategoryAreFilteredByName() throws Exception {
        Home home = home(freshUser());
        // categories waits for Home's tiles before one is tapped.
        row(categories(home), "مواد غذایی").performClick();
        Shops shops = follow(home, Shops.class);
        RecyclerView list = shops.findViewById(R.id.rc_shops);
        await(() -> text(list).contains("سوپرمارکت ستاره"));
        assertTrue(text(list).contains("لبنیات طلایی"));
        // This shop belongs to category 1104, so it is not among this category's shops.
        assertFalse(text(list).contains("فروشگاه آفتاب"));
        ((EditText) shops.findViewById(R.id.et_shops_search)).setText("طلایی");
        assertTrue(text(list).contains("لبنیات طلایی"));
        assertFalse(text(list).contains("سوپرمارکت ستاره"));
        ((EditText) shops.findViewById(R.id.et_shops_search)).setText("");
        // Clearing the filter shows every loaded shop again.
        assertTrue(text(list).contains("سوپرمارکت ستاره"));
    }

    @Test
    public void likeCountsOnceAndAGuestIsRefused() throws Exception {
        RecyclerView list = shopList(shops(freshUser(), "1104"), "فروشگاه آفتاب");
        // count reads the first row, so this test relies on the shop being listed first in
        // category 1104.
        int likes = count(list, R.id.tv_likes), dislikes = count(list, R.id.tv_dis_likes);
        row(list, "فروشگاه آفتاب").findViewById(R.id.ln_like).performClick();
        // The count changes only after the server accepts the vote.
        await(() -> count(list, R.id.tv_likes) == likes + 1);
        row(list, "فروشگاه آفتاب").findViewById(R.id.ln_like).performClick();
        // A second like from the same user is refused by the server with this toast.
        await(() -> "شما قبلا همین رای را داده‌اید".equals(ShadowToast.getTextOfLatestToast()));
        row(list, "فروشگاه آفتاب").findViewById(R.id.ln_dis_like).performClick();
        await(() -> count(list, R.id.tv_dis_likes) == dislikes + 1);
        // A dislike after a like moves the vote: dislikes rise by 1 and likes fall back to their
        // count before the like.
        assertEquals(likes, count(list, R.id.tv_likes));

        // User "0" is the guest here.
        Shops guest = shops("0", "1104");
        RecyclerView guestList = shopList(guest, "فروشگاه آفتاب");
        row(guestList, "فروشگاه آفتاب").findViewById(R.id.ln_like).performClick();
        // The guest is refused by the app itself, so the toast is checked without waiting.
        assertEquals(guest.getString(R.string.only_users_can_do_that), ShadowToast.getTextOfLatestToast());
        assertEquals(likes, count(guestList, R.id.tv_likes));
    }

    @Test
    public void favouriteShopIsKeptForItsUser() throws Exception {
        String uid = freshUser();
        RecyclerView list = shopList(shops(uid, "1106"), "بوتیک نگار");
        ImageView heart = row(list, "بوتیک نگار").findViewById(R.id.imglike);
        // PorterDuffColorFilter equality compares colour and mode; an unfaved heart is tinted
        // 0xffaaaaaa, a faved one 0xffff4444.
        assertEquals(new PorterDuffColorFilter(0xffaaaaaa, PorterDuff.Mode.SRC_ATOP), heart.getColorFilter());
        heart.performClick();
        // The server is polled for shop 1203 as this user until it reports "faved" as "1", so the
        // tap's request has been stored.
        await(() -> get("/sellers/getShops.php?shopId=1203&uid=" + uid).contains("\"faved\":\"1\""));
        // A fresh Shops screen reads the faved state back from the server.
        RecyclerView again = shopList(shops(uid, "1106"), "بوتیک نگار");
        assertEquals(new PorterDuffColorFilter(0xffff4444, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row(again, "بوتیک نگار").findViewById(R.id.imglike)).getColorFilter());
        Home home = home(uid);
        // Home's favourites tab lists exactly this one shop for the user.
        home.findViewById(R.id.tab_fav).performClick();
        RecyclerView favourites = home.findViewById(R.id.rc_fav_shops);
        await(() -> text(favourites).contains("بوتیک نگار"));
        assertEquals("بوتیک نگار\n", text(favourites));
        // Another fresh user still sees the heart unfaved, so a favourite is kept per user.
        RecyclerView other = shopList(shops(freshUser(), "1106"), "بوتیک نگار");
        assertEquals(new PorterDuffColorFilter(0xffaaaaaa, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row(other, "بوتیک نگار").findViewById(R.id.imglike)).getColorFilter());

        Shops guest = shops("0", "1106");
        row(shopList(guest, "بوتیک نگار"), "بوتیک نگار").findViewById(R.id.imglike).performClick();
        // Unlike the like button, the heart answers a guest with a dialog whose
        // android.R.id.message shows login_first_to_access.
        assertEquals(guest.getString(R.string.login_first_to_access), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void shopCommentsAndInfoOpenFromItsRow() throws Exception {
        Shops shops = shops(freshUser(), "1101");
        RecyclerView list = shopList(shops, "سوپرمارکت ستاره");
        // The row's tv_comment shows the shop's number of comments.
        assertEquals("2", ((TextView) row(list, "سوپرمارکت ستاره").findViewById(R.id.tv_comment)).getText().toString());
        row(list, "سوپرمارکت ستاره").findViewById(R.id.ln_comment).performClick();
        Comments comments = follow(shops, Comments.class);
        View lines = comments.findViewById(R.id.lv_comments);
        // The awaited text spans two TextViews of one comment, its body and its date-and-score
        // line.
        await(() -> shown(lines).contains("جنس‌ها تازه بود و زود رسید\n1403/10/02 - امتیاز 5 از ۵"));
        assertTrue(shown(lines).contains("بسته‌بندی می‌توانست بهتر باشد"));

        row(list, "سوپرمارکت ستاره").findViewById(R.id.img_shopitem_info).performClick();
        ShopInfo info = follow(shops, ShopInfo.class);
        TextView name = info.findViewById(R.id.tv_shopinfo_name);
        // ShopInfo prefixes each value with two spaces.
        await(() -> name.getText().toString().equals("  سوپرمارکت ستاره"));
        assertEquals("  ایرانشهر، خیابان امام", ((TextView) info.findViewById(R.id.tv_shopinfo_address)).getText().toString());
        assertEquals("  05437221100", ((TextView) info.findViewById(R.id.tv_shopinfo_phone)).getText().toString());
        View map = info.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The map view's text shows its point as "lat, lon" with five decimals; tap depends on the
        // same text.
        assertTrue(shown(map).contains("27.20250, 60.68480"));
    }

    /** A shop whose location has no longitude shows its info without the map. */
    @Test
    public void shopInfoWithoutALongitudeHidesTheMap() throws Exception {
        // The city is set before the Shops screen is built, so the server returns shops of city
        // 1002.
        settings().edit().putString("cityId", "1002").commit();
        Shops shops = shops(freshUser(), "1101");
        row(shopList(shops, "هایپر زاهدان"), "هایپر زاهدان").findViewById(R.id.img_shopitem_info).performClick();
        ShopInfo info = follow(shops, ShopInfo.class);
        TextView name = info.findViewById(R.id.tv_shopinfo_name);
        await(() -> name.getText().toString().equals("  هایپر زاهدان"));
        // This shop's location has no longitude, so the map is hidden rather than shown at a wrong
        // point.
        assertEquals(View.GONE, info.findViewById(R.id.mapView).getVisibility());
    }

    /** A closed shop on holiday shows the closed sign, its hours and the holiday line; an open one none. */
    @Test
    public void closedShopShowsItsHolidayState() throws Exception {
        // catId "0" lists shops of categories 1106 and 1104 together, so both rows can be compared
        // on one screen.
        RecyclerView list = shopList(shops(freshUser(), "0"), "بوتیک نگار");
        View closed = row(list, "بوتیک نگار"), open = row(list, "فروشگاه آفتاب");
        assertEquals(View.VISIBLE, closed.findViewById(R.id.img_tatil).getVisibility());
        assertEquals("9", ((TextView) closed.findViewById(R.id.tv_tatil)).getText().toString());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_tatils).getVisibility());
        // The closed shop hides its tv_time_left line.
        assertEquals(View.GONE, closed.findViewById(R.id.tv_time_left).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.img_tatil).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.tv_tatils).getVisibility());
    }

    /** A shop link (navigateTo "frs", as a banner opens it) reads the shop and opens its products. */
    @Test
    public void shopLinkOpensTheShopsProducts() throws Exception {
        Home home = home(freshUser());
        ShopUtils.navigateTo(home, "1202", "frs");
        // navigateTo reads the shop from the server before starting Products, so the start is
        // awaited.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent products = shadowOf(home).getNextStartedActivity();
        assertEquals(Products.class.getName(), products.getComponent().getClassName());
        assertEquals("1202", products.getStringExtra("shopId"));
        // catId and onvan come from the shop's record, since the call passed only the shop id and
        // the type.
        assertEquals("1104", products.getStringExtra("catId"));
        assertEquals("فروشگاه آفتاب", products.getStringExtra("onvan"));
    }

    /** With the list-view setting a row opens the shop's products; the city chosen filters the list. */
    @Test
    public void shopRowOpensItsProductsAndTheCityFiltersTheList() throws Exception {
        // City 1001 leaves out the shop of city 1002.
        settings().edit().putString("cityId", "1001").commit();
        Shops shops = shops(freshUser(), "1101");
        RecyclerView list = shopList(shops, "سوپرمارکت ستاره");
        assertFalse(text(list).contains("هایپر زاهدان"));
        // With app_cat_like_digi not set to 0, the row starts Products directly.
        row(list, "سوپرمارکت ستاره").performClick();
        Intent products = shadowOf(shops).getNextStartedActivity();
        assertEquals(Products.class.getName(), products.getComponent().getClassName());
        assertEquals("1201", products.getStringExtra("shopId"));
        // fromShops is passed as the string "true", not as a boolean extra.
        assertEquals("true", products.getStringExtra("fromShops"));

        // A new city takes effect only in a newly built Shops screen.
        settings().edit().putString("cityId", "1002").commit();
        RecyclerView zahedan = shopList(shops(freshUser(), "1101"), "هایپر زاهدان");
        assertFalse(text(zahedan).contains("سوپرمارکت ستاره"));
    }

    /** Without the list-view setting a shop row opens ShopsPage: categories tab, info tab, gallery. */
    @Test
    public void shopPageShowsItsCategoriesInfoAndGallery() throws Exception {
        // 0 makes the shop row open ShopsPage instead of Products.
        settings().edit().putInt("app_cat_like_digi", 0).commit();
        Shops shops = shops(freshUser(), "1101");
        row(shopList(shops, "سوپرمارکت ستاره"), "سوپرمارکت ستاره").performClick();
        ShopsPage page = follow(shops, ShopsPage.class);
        RecyclerView grid = page.findViewById(R.id.subcats);
        // The grid may not be in the view tree until the page has loaded, hence the null check.
        await(() -> grid != null && text(grid).contains("نوشیدنی"));
        assertEquals("لبنیات\nنوشیدنی\n", text(grid));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_subcats_header).getVisibility());
        TabLayout tabs = page.findViewById(R.id.tab_shopspage);
        // The page has two tabs, and the second shows the store info.
        assertEquals(2, tabs.getTabCount());
        assertEquals(page.getString(R.string.store_info), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TextView name = page.findViewById(R.id.tv_shopinfo_name);
        await(() -> name.getText().toString().equals("  سوپرمارکت ستاره"));
        // Opening the info tab shows frm_slideshow, and the shop's gallery opens as a dialog with
        // a single page.
        await(() -> page.findViewById(R.id.frm_slideshow).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.vp_slideshow_navid)).getAdapter().getCount());

        // The shop's product search (J14): two letters or more list the matching products instead of the grid.
        ((EditText) page.findViewById(R.id.et_searchprod)).setText("دوغ");
        // Search results go to their own list, not to the grid.
        RecyclerView found = page.findViewById(R.id.rc_subcat_prods);
        await(() -> text(found).contains("دوغ محلی"));
        assertFalse(text(found).contains("شیر کم چرب"));
        ((EditText) page.findViewById(R.id.et_searchprod)).setText("");
        // Clearing the search shows the grid again, with no await.
        assertEquals(View.VISIBLE, grid.getVisibility());

        row(grid, "نوشیدنی").performClick();
        // A sub-category of the grid opens a further ShopsPage.
        ShopsPage drink = follow(page, ShopsPage.class);
        // That page starts a screen on its own once loaded, with the tapped category's id 1103 as
        // catId.
        await(() -> shadowOf(drink).peekNextStartedActivity() != null);
        assertEquals("1103", shadowOf(drink).getNextStartedActivity().getStringExtra("catId"));
    }

    /** Offline, a shop page opened before lists the categories it saved. */
    @Test
    public void offlineShopPageListsItsSavedCategories() throws Exception {
        // List view off, so the row opens ShopsPage.
        settings().edit().putInt("app_cat_like_digi", 0).commit();
        Shops shops = shops(freshUser(), "1101");
        RecyclerView list = shopList(shops, "سوپرمارکت ستاره");
        row(list, "سوپرمارکت ستاره").performClick();
        RecyclerView grid = follow(shops, ShopsPage.class).findViewById(R.id.subcats);
        // The first, online visit must finish loading so the page saves its categories.
        await(() -> grid != null && text(grid).contains("نوشیدنی"));
        ConnectivityManager manager = (ConnectivityManager) shops.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // From here the app sees no network; the previous info is kept for restoring.
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            // The row is tapped again on the Shops screen that is still alive, which opens a new
            // ShopsPage offline.
            row(list, "سوپرمارکت ستاره").performClick();
            RecyclerView saved = follow(shops, ShopsPage.class).findViewById(R.id.subcats);
            await(() -> saved != null && saved.getAdapter() != null);
            // The offline page lists the same two categories that the online visit loaded.
            assertEquals("لبنیات\nنوشیدنی\n", text(saved));
        } finally {
            // finally restores the network even when an assertion fails.
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    /** List view off: Home's category opens its shops, a shop its page, whose categories tab opens a leaf's products. */
    @Test
    public void leafCategoryOpensItsProductsThroughTheShopPage() throws Exception {
        settings().edit().putInt("app_cat_like_digi", 0).commit();
        Home home = home(freshUser());
        row(categories(home), "پوشاک").performClick();
        Shops shops = follow(home, Shops.class);
        row(shopList(shops, "بوتیک نگار"), "بوتیک نگار").performClick();
        ShopsPage page = follow(shops, ShopsPage.class);
        // The page is not tapped: it starts Products by itself once loaded, with catId 1106.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent products = shadowOf(page).getNextStartedActivity();
        assertEquals(Products.class.getName(), products.getComponent().getClassName());
        assertEquals("1106", products.getStringExtra("catId"));
    }

    /** No city saved: the start lists the cities, the one tapped is saved and Home opens; Home's drawer asks again. */
    @Test
    public void cityIsChosenAtTheFirstStartAndAgainFromHome() throws Exception {
        // Only the user is saved, so no cityId is set before the splash runs.
        settings().edit().putString("uid", "5").commit();
        // appintro is set to false in the "shinaweb" prefs before the splash is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("shinaweb", 0).edit().putBoolean("appintro", false).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cities = splash.findViewById(R.id.rc_cities);
        await(() -> text(cities).contains("زاهدان"));
        // The splash lists exactly the two cities, in this order.
        assertEquals("ایرانشهر\nزاهدان\n", text(cities));
        row(cities, "زاهدان").performClick();
        // A tap saves both cityId and cityName before Home starts.
        assertEquals("1002", settings().getString("cityId", ""));
        assertEquals("زاهدان", settings().getString("cityName", ""));
        Home home = follow(splash, Home.class);
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        await(() -> rows.getChildCount() > 0);
        // The rows of city 1002 do not include this product, which city 1001 shows.
        assertFalse(shown(rows).contains("شیر کم چرب"));

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation here, unlike in open(), so no frame stepping is
        // needed.
        drawer.openDrawer(GravityCompat.START, false);
        home.findViewById(R.id.drawer_city).performClick();
        pickCity(home, "ایرانشهر");
        assertEquals("1001", settings().getString("cityId", ""));
        // Choosing a city starts a new Home, whose rows now come from city 1001.
        ViewGroup iranshahr = follow(home, Home.class).findViewById(R.id.ln_dynamic_specialrows);
        await(() -> shown(iranshahr).contains("شیر کم چرب"));
    }

    /** Home's drawer lists the sellers of the chosen city; a tap saves the seller and opens Home for it. */
    @Test
    public void sellerOfTheCityIsChosen() throws Exception {
        settings().edit().putString("cityId", "1001").commit();
        Forushgahha sellers = open(home(freshUser()), R.id.drawer_sellers, Forushgahha.class);
        RecyclerView grid = sellers.findViewById(R.id.rc_Forushgahha);
        await(() -> text(grid).contains("لبنیات طلایی"));
        // The exact string gives the sellers of city 1001 in the server's order.
        assertEquals("سوپرمارکت ستاره\nفروشگاه آفتاب\nنوشت‌افزار مهر\nرستوران سنتی\nلبنیات طلایی\n", text(grid));
        assertEquals(View.VISIBLE, sellers.findViewById(R.id.gall).getVisibility());
        row(grid, "فروشگاه آفتاب").performClick();
        // The tapped seller's id, name and category are saved under these keys as they are
        // spelled.
        assertEquals("1202", settings().getString("forushahId", ""));
        assertEquals("فروشگاه آفتاب", settings().getString("forushahName", ""));
        assertEquals("1104", settings().getString("forushahCat", ""));
        Home home = follow(sellers, Home.class);
        // The new Home is started with "cityForushgah" as its "for" extra.
        assertEquals("cityForushgah", home.getIntent().getStringExtra("for"));
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        await(() -> rows.getChildCount() > 0);
        // Home's rows now show this seller's products and not the ones of the city's other
        // sellers.
        assertTrue(shown(rows).contains("مایع ظرفشویی"));
        assertFalse(shown(rows).contains("شیر کم چرب"));
    }

    static void pickCity(Activity screen, String name) throws Exception {
        // The city dialog is found once it is showing and its list view exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // shown() lays the list out, which creates its child rows.
        assertTrue(shown(cities).contains("ایرانشهر\nزاهدان\n"));
        int i = 0;
        while (!shown(cities.getChildAt(i)).contains(name)) i++;
        // performItemClick passes the index as both the position and the id.
        cities.performItemClick(cities.getChildAt(i), i, i);
    }

    /** Store types and rules load; the location is picked on the map; the form is stored and Home follows. */
    @Test
    public void storeIsRegisteredWithTheLocationPickedOnTheMap() throws Exception {
        // The store form opens from Home's drawer.
        SabtForushgah form = open(home(freshUser()), R.id.drawer_store, SabtForushgah.class);
        Spinner types = form.findViewById(R.id.noe);
        await(() -> types.getAdapter() != null);
        // Item 0 of the type spinner is the store_type prompt, and the loaded types follow it.
        assertEquals(form.getString(R.string.store_type), types.getAdapter().getItem(0));
        assertEquals("بهداشتی", types.getAdapter().getItem(2));
        assertTrue(((TextView) form.findViewById(R.id.tv_sabtforushgah_rules)).getText().toString().startsWith("قوانین فروشندگان"));

        form.findViewById(R.id.bt_sabtforushgah_choose_location_on_map).performClick();
        Dialog map = ShadowDialog.getLatestDialog();
        // Confirming before any map tap is refused with location_not_defined, and the dialog stays
        // open.
        map.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(form.getString(R.string.location_not_defined), ShadowToast.getTextOfLatestToast());
        // tap returns the point the map moved to, which is later compared with the stored request.
        double[] point = tap(map.findViewById(R.id.mapMabda));
        map.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(form.getString(R.string.location_fixed), ShadowToast.getTextOfLatestToast());
        // A confirmed location closes the map dialog.
        assertFalse(map.isShowing());

        String name = "فروشگاه " + System.nanoTime();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_tel)).setText("09121234567");
        ((EditText) form.findViewById(R.id.et_codemeli)).setText("3610000000");
        ((EditText) form.findViewById(R.id.et_tozihat)).setText("فروش عمده");
        // Item 2 is the type sent as "noe".
        types.setSelection(2);
        form.findViewById(R.id.chk_sabtforushgah_rules).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        // The done dialog is recognised as a showing dialog other than the map dialog.
        await(() -> ShadowDialog.getLatestDialog() != map && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.req_submitted_will_be_checked_in_48_hours),
                ((TextView) done.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        done.findViewById(R.id.dialognavid_bt_ok).performClick();
        // OK on the done dialog starts Home.
        follow(form, Home.class);
        // last() returns the most recently stored store request.
        Map<String, String> stored = last("storeRequest");
        assertEquals(name, stored.get("name"));
        assertEquals("1104", stored.get("catId"));
        assertEquals("بهداشتی", stored.get("noe"));
        // The national code is folded into tozihat: "کدملی : ", the code, a blank line, then the
        // description.
        assertEquals("کدملی : 3610000000\n\nفروش عمده", stored.get("tozihat"));
        // 1e-5 matches the five decimals that tap() reads from the map.
        assertEquals(point[0], Double.parseDouble(stored.get("lat")), 1e-5);
        assertEquals(point[1], Double.parseDouble(stored.get("lon")), 1e-5);
    }

    /** The server's replies: "@@" without a name or phone (shown as a toast), "err" without a store type. */
    @Test
    public void storeFormRepliesAreShown() throws Exception {
        SabtForushgah form = open(home(freshUser()), R.id.drawer_store, SabtForushgah.class);
        Spinner types = form.findViewById(R.id.noe);
        await(() -> types.getAdapter() != null);
        // Item 1 is a real type, so only the name and phone are missing.
        types.setSelection(1);
        form.findViewById(R.id.chk_sabtforushgah_rules).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        // The server's "@@" reply is shown as this toast.
        await(() -> "نام فروشگاه و تلفن را وارد کنید".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.et_name)).setText("نام");
        ((EditText) form.findViewById(R.id.et_tel)).setText("0912");
        // Item 0 is the prompt, so no type is chosen and the server replies "err", shown as the
        // problem toast.
        types.setSelection(0);
        form.findViewById(R.id.bt_submit).performClick();
        await(() -> form.getString(R.string.problem).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rules not accepted, the form is refused; with the store types failed to load, it tells so and sends nothing. */
    @Test
    public void storeFormNeedsTheRulesAndTheTypes() throws Exception {
        Home home = home(freshUser());
        // The form is opened while the server fails, so its store types fail to load with
        // problemload.
        SabtForushgah form = whileFailing(() -> open(home, R.id.drawer_store, SabtForushgah.class), R.string.problemload);
        ((EditText) form.findViewById(R.id.et_name)).setText("نام");
        ((EditText) form.findViewById(R.id.et_tel)).setText("09121234567");
        form.findViewById(R.id.bt_submit).performClick();
        // The rules check comes first, before the missing types.
        assertEquals(form.getString(R.string.accept_seller_rules), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.chk_sabtforushgah_rules).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals(form.getString(R.string.problemload), ShadowToast.getTextOfLatestToast());
        // A refused form opens no dialog, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The vehicles failed to load: the form asks for a vehicle and sends nothing. */
    @Test
    public void courierFormWithoutItsVehiclesAsksForOne() throws Exception {
        Home home = home(freshUser());
        RecyclerView tiles = categories(home);
        // The tile is tapped inside whileFailing so that PeykReq's vehicle load fails.
        PeykReq peyk = whileFailing(() -> {
            row(tiles, "درخواست پیک").performClick();
            return follow(home, PeykReq.class);
        }, R.string.problemload);
        fillCourierForm(peyk);
        peyk.findViewById(R.id.submit).performClick();
        // The toast text is compared exactly as the app spells it.
        assertEquals("وسلیه نقلیه را مشخص کنید", ShadowToast.getTextOfLatestToast());
    }

    /** GPS updates asked for a map stop when the store form's map dialog closes and while the courier form is paused. */
    @Test
    public void gpsUpdatesStopWithTheirMap() throws Exception {
        // Granting the permission lets the maps ask for GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Home home = home(freshUser());
        SabtForushgah form = open(home, R.id.drawer_store, SabtForushgah.class);
        LocationManager gps = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        form.findViewById(R.id.bt_sabtforushgah_choose_location_on_map).performClick();
        // Opening the store form's map dialog registers one GPS request.
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        ShadowDialog.getLatestDialog().dismiss();
        // Idling lets the dismiss listeners run before the requests are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        row(categories(home), "درخواست پیک").performClick();
        // The controller is kept so the test can pause and resume PeykReq.
        ActivityController<PeykReq> peyk = Robolectric.buildActivity(PeykReq.class, shadowOf(home).getNextStartedActivity()).setup();
        gps = (LocationManager) peyk.get().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        peyk.pause();
        // Pausing removes the request, and resuming registers it again.
        assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        peyk.resume();
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    /** The courier tile opens PeykReq: its checks, the origin picked on the map, the destination at the device's fix. */
    @Test
    public void courierIsRequestedBetweenTwoPoints() throws Exception {
        String uid = freshUser();
        // The city id and name are the values the courier request is expected to carry.
        settings().edit().putString("cityId", "1001").putString("cityName", "ایرانشهر").commit();
        Home home = home(uid);
        row(categories(home), "درخواست پیک").performClick();
        PeykReq peyk = follow(home, PeykReq.class);
        Spinner vehicles = peyk.findViewById(R.id.sp_vasayelnaghliye);
        await(() -> vehicles.getAdapter() != null);
        peyk.findViewById(R.id.submit).performClick();
        // An empty submit marks the name field as required on its TextInputLayout.
        assertEquals("تکمیل نمودن این کادر الزامی است", ((TextInputLayout) peyk.findViewById(R.id.ln_name)).getError().toString());
        fillCourierForm(peyk);
        peyk.findViewById(R.id.submit).performClick();
        // With the fields filled, the missing vehicle is the next check.
        assertEquals("وسلیه نقلیه را مشخص کنید", ShadowToast.getTextOfLatestToast());
        // Item 2 is stored as vehicle id 3202.
        vehicles.setSelection(2);

        peyk.findViewById(R.id.bt_mabda).performClick();
        // The origin map opens in the fr_mabda frame on the same screen, not in a dialog.
        assertEquals(View.VISIBLE, peyk.findViewById(R.id.fr_mabda).getVisibility());
        double[] origin = tap(peyk.findViewById(R.id.mapMabda));
        peyk.findViewById(R.id.bt_close_mabda).performClick();
        assertEquals(View.GONE, peyk.findViewById(R.id.fr_mabda).getVisibility());
        // Closing the map after a tap marks the button as having its origin set.
        assertEquals("مشخص کردن مبدا(مبدا مشخص شده)", ((TextView) peyk.findViewById(R.id.bt_mabda)).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.25);
        fix.setLongitude(60.7);
        // The destination uses the GPS provider's last known location, set here to 27.25, 60.7.
        shadowOf((LocationManager) peyk.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        peyk.findViewById(R.id.bt_maghsad).performClick();
        ViewGroup destination = peyk.findViewById(R.id.mapMaghsad);
        // shown() lays out the destination map so that its children exist.
        shown(destination);
        // Tapping its second child sets the destination at the last known location, as the stored
        // lat2 and longT2 show.
        destination.getChildAt(1).performClick();
        assertEquals("مشخص کردن مقصد(مقصد مشخص شده)", ((TextView) peyk.findViewById(R.id.bt_maghsad)).getText().toString());

        peyk.findViewById(R.id.submit).performClick();
        // Submission is confirmed by a toast from the server's reply, then Home follows.
        await(() -> "درخواست شما با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        follow(peyk, Home.class);
        // last() returns the most recent stored courier request.
        Map<String, String> stored = last("peykRequest");
        assertEquals(uid, stored.get("uid"));
        assertEquals("3202", stored.get("peyk_vasayel_naghliye"));
        assertEquals("1001", stored.get("catid"));
        assertEquals("ایرانشهر", stored.get("city"));
        assertEquals(origin[0], Double.parseDouble(stored.get("lat1")), 1e-5);
        assertEquals(origin[1], Double.parseDouble(stored.get("longT1")), 1e-5);
        // Destination values are stored exactly as the location gave them, while the origin is
        // compared with a tolerance.
        assertEquals("27.25", stored.get("lat2"));
        assertEquals("60.7", stored.get("longT2"));
        // The entered name is also kept in the settings prefs under name_peykeq.
        assertEquals("رضا کریمی", settings().getString("name_peykeq", ""));
    }

    /**
     * Fills every text field the courier form checks, leaving the vehicle and the map points to
     * each test.
     */
    static void fillCourierForm(PeykReq peyk) {
        ((EditText) peyk.findViewById(R.id.name)).setText("رضا کریمی");
        ((EditText) peyk.findViewById(R.id.tel)).setText("09150000000");
        ((EditText) peyk.findViewById(R.id.address)).setText("خیابان امام");
        ((EditText) peyk.findViewById(R.id.address_maghsad)).setText("میدان آزادی");
    }

    /** Taps a map off its centre and returns the point it then shows (the camera target). */
    static double[] tap(View map) {
        // Laying the map out first makes the touch land inside its bounds.
        shown(map);
        // An ACTION_UP at (700, 1500) is off the centre (540, 2000) of the 1080 by 4000 layout, so
        // the map's target moves away from where it started.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 700, 1500, 0));
        // The first line of the map's text is its target, as "lat, lon".
        String[] target = shown(map).split("\n")[0].split(", ");
        return new double[]{Double.parseDouble(target[0]), Double.parseDouble(target[1])};
    }

    static Map<String, String> last(String kind) {
        List<Map<String, String>> rows = ShopsApi.stored(kind);
        // The newest stored request is the last one; with none stored, get(-1) throws.
        return rows.get(rows.size() - 1);
    }

    /** The shops of a category, as CatsAdapter opens them when multiseller_dis_sellers is on (catId, onvan). */
    static Shops shops(String uid, String catId) {
        Home home = home(uid);
        // A blank onvan is passed, as the category title does not matter to these tests.
        home.startActivity(new Intent(home, Shops.class).putExtra("catId", catId).putExtra("onvan", ""));
        return follow(home, Shops.class);
    }

    static RecyclerView shopList(Shops shops, String name) throws Exception {
        RecyclerView list = shops.findViewById(R.id.rc_shops);
        // Waiting for a named shop shows that the list has loaded.
        await(() -> text(list).contains(name));
        return list;
    }

    static int count(RecyclerView list, int id) {
        // text() lays the list out so that child 0 exists.
        text(list);
        return Integer.parseInt(((TextView) list.getChildAt(0).findViewById(id)).getText().toString());
    }

    /** What a view shows, after laying it out on a tall screen. */
    static String shown(View v) {
        // Unlike text(), this works on any view, not only on RecyclerViews.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return ScreensTest.visible(v);
    }

    static SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE, the same "settings" prefs that ScreensTest.home writes the user
        // id to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    static RecyclerView categories(Home home) throws Exception {
        RecyclerView cats = home.findViewById(R.id.rc_home_cats);
        // Waiting for the "پوشاک" tile shows that Home's categories have loaded.
        await(() -> text(cats).contains("پوشاک"));
        return cats;
    }

    static String get(String path) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8089" + path).openConnection();
            try (Scanner in = new Scanner(con.getInputStream(), "UTF-8")) {
                // The "\A" delimiter makes the whole body a single token; an empty body gives "".
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            // Any failure returns "", so an await that polls this keeps trying instead of
            // throwing.
            return "";
        }
    }
}
