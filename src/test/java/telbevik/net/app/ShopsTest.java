package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.follow;
import static telbevik.net.app.ScreensTest.freshUser;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.open;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cart.ProfileData;
import app.shop.CatsAdapter;
import app.shop.ShopUtils;
import shopserver.ShopServer;

/**
 * Categories, shops, the shop page, city and seller choice, store registration and the courier
 * request, driven as a user does against the backend replacement on port 8089.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Another build on this machine may hold the port for a while: wait until this one's server answers.
        for (int i = 0; i < 120 && !get("/getShahrha.php").contains("contacts"); i++) {
            ShopServer.ensureStarted(8089);
            Thread.sleep(1000);
        }
    }

    /** Home's top categories (getCatsTezol.php) as CatsAdapter rows over Home; a tap opens Cats_digi. */
    @Test
    public void categoryOpensItsSubCategoriesThenProducts() throws Exception {
        Home home = home(freshUser());
        RecyclerView top = categories(home);
        row(top, "مواد غذایی").performClick();
        Cats_digi cats = follow(home, Cats_digi.class);
        RecyclerView list = cats.findViewById(R.id.rc_cats);
        await(() -> text(list).contains("لبنیات"));
        assertEquals("لبنیات\nنوشیدنی\n", text(list));
        row(list, "نوشیدنی").performClick();
        Intent products = shadowOf(cats).getNextStartedActivity();
        assertEquals(Products.class.getName(), products.getComponent().getClassName());
        assertEquals("1103", products.getStringExtra("catId"));
        assertEquals("نوشیدنی", products.getStringExtra("onvan"));
    }

    static RecyclerView categories(Home home) {
        List<ProfileData> top = new ArrayList<>();
        for (ProfileData category : ShopUtils.parseSellers(get("/getCatsTezol.php?catId=0&shopId=")))
            if (category.getEmail().equals("0")) top.add(category);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        list.setAdapter(new CatsAdapter(home, top));
        text(list);
        return list;
    }

    static String get(String path) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8089" + path).openConnection();
            try (Scanner in = new Scanner(con.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
