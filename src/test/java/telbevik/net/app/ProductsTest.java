package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.follow;
import static telbevik.net.app.ScreensTest.freshUser;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.visible;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * The product jobs, reached from Home's home page as a user reaches them, against the backend
 * replacement on port 8089.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Another checkout's test run may hold the port with its own backend: wait for it to end.
        for (int i = 0; i < 600 && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("shop-server")); i++) {
            try (ServerSocket free = new ServerSocket(8089, 50, InetAddress.getLoopbackAddress())) {
                break;
            } catch (BindException e) {
                Thread.sleep(500);
            }
        }
        ShopServer.ensureStarted(8089);
    }

    @Test
    public void homePageShowsSliderCategoriesAndSpecialRows() throws Exception {
        Home home = home(freshUser());
        RecyclerView cats = home.findViewById(R.id.rc_home_cats);
        await(() -> text(cats).contains("پوشاک"));
        assertEquals("مواد غذایی\nبهداشتی\nپوشاک\n", text(cats));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_slider).getVisibility());
        String rows = shown(home.findViewById(R.id.ln_dynamic_specialrows));
        assertTrue(rows, rows.contains("پیشنهاد ویژه") && rows.contains("نوشیدنی‌ها") && rows.contains("شیر کم چرب"));
    }

    @Test
    public void categoryOnHomeOpensItsProducts() throws Exception {
        Products list = category(home(freshUser()), "پوشاک");
        await(() -> text(list(list)).contains("تی شرت نخی"));
        assertEquals("1106", list.getIntent().getStringExtra("catId"));
    }

    @Test
    public void specialRowShowAllListsTheRow() throws Exception {
        Home home = home(freshUser());
        ViewGroup rows = home.findViewById(R.id.ln_dynamic_specialrows);
        await(() -> rows.getChildCount() == 2);
        View showAll = rows.getChildAt(0).findViewById(R.id.cv_showall_specialrows);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.cv_showall_specialrows).getVisibility());
        showAll.performClick();
        Products list = follow(home, Products.class);
        await(() -> text(list(list)).contains("صابون گلیسیرینی"));
        assertEquals(9, list(list).getAdapter().getItemCount());
        assertEquals("پیشنهاد ویژه", ((TextView) list.findViewById(R.id.title_toolbar)).getText().toString());
    }

    @Test
    public void cheapestFirstListsAscendingPrices() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        list.findViewById(R.id.tvsort).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.poslist);
        kinds.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        kinds.layout(0, 0, 1080, 4000);
        kinds.getChildAt(3).findViewById(R.id.ch_checkboxadapter).performClick();
        await(() -> text(list(list)).startsWith("آب معدنی"));
        assertEquals(list.getString(R.string.sort_price_asc), ((TextView) list.findViewById(R.id.tvsort)).getText().toString());
        assertTrue(text(list(list)).indexOf("دوغ محلی") < text(list(list)).indexOf("شیر کم چرب"));
        assertTrue(text(list(list)).indexOf("کره حیوانی") < text(list(list)).indexOf("برنج ایرانی"));
    }

    @Test
    public void priceFilterKeepsTheRangeAndShowsTheTick() throws Exception {
        Products list = category(home(freshUser()), "مواد غذایی");
        await(() -> text(list(list)).contains("برنج ایرانی"));
        list.findViewById(R.id.ln_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.et_filter_price_from)).setText("20000");
        ((EditText) filter.findViewById(R.id.et_filter_price_to)).setText("50000");
        filter.findViewById(R.id.tv_filter_apply).performClick();
        await(() -> !text(list(list)).contains("برنج ایرانی") && text(list(list)).contains("شیر کم چرب"));
        assertEquals(3, list(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_filter_tick).getVisibility());
    }

    /** Reads the list as it shows after laying out the activity's content. */
    static String shown(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return visible(v);
    }

    static RecyclerView list(Products products) {
        return products.findViewById(R.id.RecyclerView);
    }

    /** Taps a category of Home's home page and opens the product list it starts. */
    static Products category(Home home, String name) throws Exception {
        RecyclerView cats = home.findViewById(R.id.rc_home_cats);
        await(() -> text(cats).contains(name));
        row(cats, name).performClick();
        return follow(home, Products.class);
    }
}
