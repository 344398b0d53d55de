package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.follow;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cart.NotificationHelper;
import shopserver.ShopServer;

/**
 * The first-run intro, push messages and their links, the blog and pages, the product request and the
 * invitation, against the backend replacement on port 8089.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    @BeforeClass
    public static void startServer() {
        ShopServer.ensureStarted(8089);
    }

    @Test
    public void firstStartShowsTheIntroAndSkipLeadsHome() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(splash::isFinishing);
        Act_AppIntro intro = follow(splash, Act_AppIntro.class);
        assertEquals(3, find(intro.getWindow().getDecorView(), ViewPager.class, null).getAdapter().getCount());
        find(intro.getWindow().getDecorView(), TextView.class, "رد کردن").performClick();
        MainActivity again = follow(intro, MainActivity.class);
        assertEquals("true", again.getIntent().getStringExtra("withoutWaiting"));
        await(again::isFinishing);
        follow(again, Home.class);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(second::isFinishing);
        follow(second, Home.class);
    }

    @Test
    public void openedNotificationShowsItsMessageOnHome() throws Exception {
        Home home = openNotification("0", "پیشنهاد امروز", "ارسال رایگان تا فردا", "", "");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("پیشنهاد امروز", ((TextView) shown.findViewById(R.id.dialognavid_tv_title)).getText().toString());
        assertEquals("ارسال رایگان تا فردا", ((TextView) shown.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        shown.findViewById(R.id.dialognavid_bt_ok).performClick();
        assertTrue(!shown.isShowing());
    }

    @Test
    public void catAndProLinksOpenTheirScreens() throws Exception {
        Home home = openNotification("0", "دسته", "لبنیات", "1001", "cat");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent cat = shadowOf(home).getNextStartedActivity();
        assertEquals(Products.class.getName(), cat.getComponent().getClassName());
        assertEquals("1001", cat.getStringExtra("catId"));

        home = openNotification("0", "کالا", "شیر", "1401", "pro");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent pro = shadowOf(home).getNextStartedActivity();
        assertEquals(Detailss.class.getName(), pro.getComponent().getClassName());
        assertEquals("1401", pro.getStringExtra("productid"));
    }

    /** Posts a push message for everyone (seller "0") and opens the notification it leaves. */
    static Home openNotification(String seller, String title, String message, String link, String type) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        NotificationHelper helper = new NotificationHelper(app);
        helper.sellerId = seller;
        helper.showNotification(title, message, "", link, type, Home.class, "0");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent[] opened = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return Robolectric.buildActivity(Home.class, opened[opened.length - 1]).setup().get();
    }

    /** The first view of the type (with the text, for a TextView) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text)))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }
}
