/*
 * Tests the first-run intro, push notifications and the links they carry, the blog, the info
 * pages, the product request form and the invitation under Robolectric against ShopServer on port
 * 8089. Notification tests post messages through NotificationHelper and read them back from the
 * shadow NotificationManager. They open Home with the last intent saved in the posted
 * PendingIntent. link sends a type and value through ShopUtils.handleAction and returns the
 * activity that was started, if any. find searches a view tree by type and text.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import static telbevik.net.app.ScreensTest.visible;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.AppConfig;
import app.cart.NotificationHelper;
import app.shop.ShopUtils;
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
        // cityId is set but appintro is not, so the launcher goes to the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("cityId", "1001").commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(splash::isFinishing);
        Act_AppIntro intro = follow(splash, Act_AppIntro.class);
        // The intro's ViewPager holds three slides.
        assertEquals(3, find(intro.getWindow().getDecorView(), ViewPager.class, null).getAdapter().getCount());
        find(intro.getWindow().getDecorView(), TextView.class, "رد کردن").performClick();
        MainActivity again = follow(intro, MainActivity.class);
        // Skip restarts MainActivity with withoutWaiting "true", and that instance goes on to
        // Home.
        assertEquals("true", again.getIntent().getStringExtra("withoutWaiting"));
        await(again::isFinishing);
        follow(again, Home.class);

        // A second launch skips the intro, which proves that skip saved the intro as seen.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(second::isFinishing);
        follow(second, Home.class);
    }

    @Test
    public void openedNotificationShowsItsMessageOnHome() throws Exception {
        // With an empty link and type, OK only closes the dialog and starts nothing.
        Home home = openNotification("پیشنهاد امروز", "ارسال رایگان تا فردا", "", "");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("پیشنهاد امروز", ((TextView) shown.findViewById(R.id.dialognavid_tv_title)).getText().toString());
        assertEquals("ارسال رایگان تا فردا", ((TextView) shown.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        shown.findViewById(R.id.dialognavid_bt_ok).performClick();
        assertFalse(shown.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A message opened while Home is already open reaches it as a new intent. */
    @Test
    public void notificationOpenedOverHomeShowsItsMessage() throws Exception {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        // newIntent delivers the message to the Home that is already set up.
        home.newIntent(notification("سفارش", "سفارش شما ارسال شد", "", ""));
        assertEquals("سفارش شما ارسال شد", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString());
    }

    @Test
    public void catAndProLinksOpenTheirScreens() throws Exception {
        // Type cat opens Products with catId set to the link. Type pro opens Detailss with
        // productid.
        Home home = openNotification("دسته", "لبنیات", "1001", "cat");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent cat = shadowOf(home).getNextStartedActivity();
        assertEquals(Products.class.getName(), cat.getComponent().getClassName());
        assertEquals("1001", cat.getStringExtra("catId"));

        home = openNotification("کالا", "شیر", "1401", "pro");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent pro = shadowOf(home).getNextStartedActivity();
        assertEquals(Detailss.class.getName(), pro.getComponent().getClassName());
        assertEquals("1401", pro.getStringExtra("productid"));
    }

    @Test
    public void blogListsCategoriesThenACategorysPostsThenAPost() throws Exception {
        BlogCats cats = open(home("0"), R.id.drawer_blog, BlogCats.class);
        RecyclerView list = cats.findViewById(R.id.rc_blogcats);
        // equals also checks that there are exactly two categories, in this order.
        await(() -> text(list).equals("آشپزی\nسلامت\n"));
        row(list, "آشپزی").performClick();
        Blog blog = follow(cats, Blog.class);
        assertEquals("آشپزی", title(blog));
        LinearLayout posts = blog.findViewById(R.id.ln_blog);
        await(() -> visible(posts).equals("ده دقیقه تا شام\nپخت نان در خانه\n"));
        // The second post, پخت نان در خانه, carries id 5020.
        posts.getChildAt(1).performClick();
        Blog_Details post = follow(blog, Blog_Details.class);
        assertEquals("5020", post.getIntent().getStringExtra("id"));
        TextView body = post.findViewById(R.id.tv_blogdetails_matn);
        await(() -> body.getText().toString().contains("آرد، آب و خمیرمایه"));
        assertEquals("پخت نان در خانه", ((TextView) post.findViewById(R.id.tv_blogdetails_onvan)).getText().toString());
    }

    @Test
    public void guideOpensTheShopsGuidePage() throws Exception {
        Page page = open(home("0"), R.id.drawer_guide, Page.class);
        assertEquals(page.getString(R.string.shopping_guide), title(page));
        String url = shadowOf((WebView) page.findViewById(R.id.tvvijegi)).getLastLoadedUrl();
        // The page loads getPage.php?w=shoppingGuide under the app's url string. The test then
        // fetches that URL itself to check that the server returns the guide text.
        assertEquals(page.getString(R.string.url) + "/getPage.php?w=shoppingGuide", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("کالا را به سبد بیفزایید"));
        }
    }

    @Test
    public void contactUsShowsTheShopsDetailsAndDialsItsNumber() throws Exception {
        Contactus contact = open(home("0"), R.id.drawer_contactus, Contactus.class);
        assertEquals(contact.getString(R.string.contactus), title(contact));
        TextView info = contact.findViewById(R.id.tv_contactus_info);
        // The info text fills in after the answer arrives, so this waits for it.
        await(() -> info.getText().toString().startsWith("تهران، خیابان آزادی"));
        contact.findViewById(R.id.bt_contactus_call).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
    }

    @Test
    public void productRequestWithElevenDigitsIsStoredAndTenRefused() throws Exception {
        Home home = home(freshUser());
        home.findViewById(R.id.drawer_product_request).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Ten digits are refused with wrong_mobile and the form stays open.
        fill(form, "مریم", "0912000000", "روغن زیتون یک لیتری");
        form.findViewById(R.id.bt_req_submit).performClick();
        assertEquals(home.getString(R.string.wrong_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        fill(form, "مریم", "09120000001", "روغن زیتون یک لیتری");
        form.findViewById(R.id.bt_req_submit).performClick();
        // The thanks toast is two strings joined by a newline, and the form closes.
        String thanks = home.getString(R.string.prod_req_added) + "\n" + home.getString(R.string.thanks_for_your_req);
        await(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());
    }

    @Test
    public void invitationSharesTheBackendsText() throws Exception {
        Home home = home("5");
        home.findViewById(R.id.drawer_invite).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body) != null);
        Dialog invitation = ShadowDialog.getLatestDialog();
        // For uid 5 the body is this exact text. OK then wraps it in ACTION_SEND inside a chooser.
        String text = "سلام! اپلیکیشن " + home.getString(R.string.app_name) + " را نصب کن.\nکد معرف من: 09120000005";
        assertEquals(text, ((TextView) invitation.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        invitation.findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Next walks the slides; done on the last one, like skip, marks the intro seen and goes on to Home. */
    @Test
    public void doneOnTheLastSlideLeadsHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("cityId", "1001").commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(splash::isFinishing);
        Act_AppIntro intro = follow(splash, Act_AppIntro.class);
        View root = intro.getWindow().getDecorView();
        // Two Next taps move from slide 0 to slide 2, the last one, where شروع finishes the intro.
        find(root, TextView.class, "Next").performClick();
        find(root, TextView.class, "Next").performClick();
        assertEquals(2, find(root, ViewPager.class, null).getCurrentItem());
        find(root, TextView.class, "شروع").performClick();
        // The default true makes a missing key fail this check, so the intro must have written
        // false.
        assertFalse(intro.getSharedPreferences("shinaweb", 0).getBoolean("appintro", true));
        MainActivity again = follow(intro, MainActivity.class);
        await(again::isFinishing);
        follow(again, Home.class);
    }

    /** A message reaches the users it lists and its own seller, not others, nor the users of another city; one with a picture opens Home once downloaded. */
    @Test
    public void notificationReachesItsUsersAndSeller() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Current user 77, seller 99, list [12]: 77 is not listed, so nothing is posted.
        AppConfig.userId = "77";
        NotificationHelper helper = new NotificationHelper(app);
        helper.sellerId = "99";
        helper.usersJson = "[{\"uid\":\"12\"}]";
        helper.showNotification("پیام", "برای دیگران", "", "", "", Home.class, "0");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // With 77 in the list, one notification is posted.
        helper.usersJson = "[{\"uid\":\"12\"},{\"uid\":\"77\"}]";
        helper.showNotification("پیام", "برای من", "", "", "", Home.class, "0");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        helper.usersJson = null;
        // With no list and seller 77 equal to the user, a second one is posted.
        helper.sellerId = "77";
        helper.showNotification("پیام", "برای فروشنده", "", "", "", Home.class, "0");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        app.getSharedPreferences("settings", 0).edit().putString("cityId", "1001").commit();
        helper.sellerId = "0";
        // With seller "0" and saved city 1001, the message for city 1002 is skipped and the one
        // for 1001 is posted, making three.
        helper.showNotification("پیام", "زاهدان", "", "", "", Home.class, "1002");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        helper.showNotification("پیام", "ایرانشهر", "", "", "", Home.class, "1001");
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        manager.cancelAll();
        helper.sellerId = "99";
        helper.usersJson = "[{\"uid\":\"77\"}]";
        // With a picture URL the post waits for the download, hence the await. The class passed is
        // MsgBox, yet the last saved intent targets Home and carries the message.
        helper.showNotification("پیام", "با تصویر", app.getString(R.string.url) + "Opitures/intro1.png", "5010", "weblog", MsgBox.class, "0");
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(posted.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent[] opened = shadowOf(posted.contentIntent).getSavedIntents();
        assertEquals(Home.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        assertEquals("با تصویر", opened[opened.length - 1].getStringExtra("message"));
    }

    /** Each link type opens its target with the extras the code puts; an unknown type or class does nothing. */
    @Test
    public void linkTypesOpenTheirTargets() throws Exception {
        Home home = home("0");
        // A leading dot is resolved against the app's package. An unknown class and an unknown
        // type both start nothing, so link returns null.
        assertEquals(FaqAct.class.getName(), link(home, "activity", ".FaqAct").getComponent().getClassName());
        assertNull(link(home, "activity", ".NoSuchScreen"));
        assertEquals(BlogCats.class.getName(), link(home, "weblog", "").getComponent().getClassName());
        Intent post = link(home, "blog", "5021");
        assertEquals(Blog_Details.class.getName(), post.getComponent().getClassName());
        assertEquals("5021", post.getStringExtra("id"));
        Intent page = link(home, "webview", "http://localhost:8089/getPage.php?w=shoppingGuide");
        assertEquals(Page.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8089/getPage.php?w=shoppingGuide", page.getStringExtra("url"));
        Intent web = link(home, "web", "https://example.org/a");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/a", web.getDataString());
        // routing and sites open ACTION_VIEW data built from fixed values in the app.
        assertEquals("geo:0,0?q=35.7,51.4", link(home, "routing", "").getDataString());
        assertEquals(home.getString(R.string.url), link(home, "sites", "").getDataString());
        assertNull(link(home, "nothing", "1"));
    }

    /** Name under 3 or description under 5 characters: refused with its own message and nothing sent; a phone that is no number: refused by the backend. */
    @Test
    public void productRequestChecks() throws Exception {
        Home home = home(freshUser());
        home.findViewById(R.id.drawer_product_request).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // A two-letter name gets enter_name. The four-letter description "روغن" gets
        // enter_full_description.
        fill(form, "مر", "09120000001", "روغن زیتون");
        form.findViewById(R.id.bt_req_submit).performClick();
        assertEquals(home.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        fill(form, "مریم", "09120000001", "روغن");
        form.findViewById(R.id.bt_req_submit).performClick();
        assertEquals(home.getString(R.string.enter_full_description), ShadowToast.getTextOfLatestToast());
        // "0912000000x" has eleven characters and passes the app's own check. The server refuses
        // it, so the toast is problem and the form stays open.
        fill(form, "مریم", "0912000000x", "روغن زیتون");
        form.findViewById(R.id.bt_req_submit).performClick();
        await(() -> home.getString(R.string.problem).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());
    }

    static Intent link(Home home, String type, String value) {
        ShopUtils.handleAction(home, type, value);
        // Returns null when handleAction started no activity, which the null checks rely on.
        return shadowOf(home).getNextStartedActivity();
    }

    static void fill(Dialog form, String name, String tel, String description) {
        ((EditText) form.findViewById(R.id.et_reqkala_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_reqkala_tel)).setText(tel);
        ((EditText) form.findViewById(R.id.et_reqkala_tozihat)).setText(description);
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_toolbar)).getText().toString();
    }

    /** Posts a push message for everyone (seller "0") and opens the notification it leaves. */
    static Home openNotification(String title, String message, String link, String type) {
        return Robolectric.buildActivity(Home.class, notification(title, message, link, type)).setup().get();
    }

    /** Posts a push message for everyone (seller "0"): the intent its notification opens. */
    static Intent notification(String title, String message, String link, String type) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the check for exactly one post sees only this message.
        manager.cancelAll();
        NotificationHelper helper = new NotificationHelper(app);
        helper.sellerId = "0";
        helper.showNotification(title, message, "", link, type, Home.class, "0");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The PendingIntent can hold a stack of intents, and the last one is the screen that
        // opens.
        Intent[] opened = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        return opened[opened.length - 1];
    }

    /** The first view of the type (with the text, for a TextView) under root. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // text is read only when it is given, so passing text with a type that is not a TextView
        // throws ClassCastException.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text)))
            return type.cast(root);
        // Depth-first in child order, so the first match wins. Returns null when nothing under
        // root matches.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }
}
