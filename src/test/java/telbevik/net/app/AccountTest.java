/*
 * Robolectric tests that drive the app's account screens by taps and field edits against a local
 * backend on port 8089, waiting on its asynchronous replies with await. Each test sets up its
 * state through the helpers at the bottom: start writes a session into the "settings" preferences
 * and boots MainActivity until it hands over to Home, register and submitLogin fill in the real
 * forms, and menu finds a profile menu row by its title and follows the activity it starts.
 * AppConfig's static fields and the shared preferences carry state from one step to the next, so
 * the order of steps matters; for example, the receiver's id is read from AppConfig.userId right
 * after register and before start switches the session. Tests that must not collide with seeded or
 * earlier accounts use freshMobile.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.follow;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.visible;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.AppConfig;
import app.cart.CartDatabase;
import app.lists.ClubPrizeAdapter;
import shopserver.ShopServer;

/**
 * The account, reached from Home's profile and favourites tabs as a user does, against the backend
 * replacement: registration and login, the profile, the profile menu, orders, wallet and the club.
 * Seeded users (stubs/server/seed-account.txt): 4001 has orders and a referral, 4003 and 4004 a
 * balance of 100,000 for the transfer and withdrawal tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Runs once for the class; start calls the same method again, so the helpers work even when
     * this hook has not run.
     */
    @BeforeClass
    public static void startServer() {
        ShopServer.ensureStarted(8089);
    }

    @Test
    public void registerFromTheProfileTabStoresTheSession() throws Exception {
        // A new number each run, because the backend refuses a number that is already registered,
        // as the last check of wrongMobileOrPasswordIsRefused shows.
        String mobile = freshMobile();
        Home home = register("مینا", "راد", mobile);
        SharedPreferences settings = settings();
        assertEquals(mobile, settings.getString("mobile", ""));
        // Both keys must hold the id the backend returned, the one also kept in AppConfig.userId.
        assertEquals(AppConfig.userId, settings.getString("uid", ""));
        assertEquals(AppConfig.userId, settings.getString("uid_no_change", ""));
        // Only non-emptiness is checked, since the token's value comes from the backend.
        assertFalse(settings.getString("p", "").isEmpty());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("مینا راد", name(home));
        assertEquals(View.GONE, home.findViewById(R.id.ln_userprofile_notloged).getVisibility());
    }

    @Test
    public void logOutThenLogInAgainShowsTheName() throws Exception {
        String mobile = freshMobile();
        Home home = register("علی", "مرادی", mobile);
        // Logging out restarts the app at MainActivity, which menu follows instead of a profile
        // screen.
        Activity splash = menu(home, home.getString(R.string.log_out), MainActivity.class);
        // uid falls back to "0", the same id start uses for a guest.
        assertEquals("0", settings().getString("uid", ""));
        // The default "x" makes the check fail if the key was removed rather than stored as an
        // empty string.
        assertEquals("", settings().getString("p", "x"));
        // MainActivity hands over to Home only once it finishes, so follow must wait for that.
        await(splash::isFinishing);
        Home guest = follow(splash, Home.class);
        guest.findViewById(R.id.tab_profile).performClick();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ln_userprofile_notloged).getVisibility());

        guest.findViewById(R.id.bt_userprofile_login).performClick();
        Login login = follow(guest, Login.class);
        // "secret1" is the password register always submits.
        Home back = submitLogin(login, mobile, "secret1");
        assertEquals("علی مرادی", name(back));
        // Logging in also refreshes AppConfig.mobile, not only the name in the header.
        assertEquals(mobile, AppConfig.mobile);
    }

    /** The header's search sends a guest to Home's profile tab, to log in first. */
    @Test
    public void guestSearchOpensTheProfileTab() throws Exception {
        // Id "0" with an empty token is a guest session.
        Home guest = start("0", "");
        guest.findViewById(R.id.imgsearch).performClick();
        // The search starts a new Home instance rather than switching tabs in the current one.
        Home profile = follow(guest, Home.class);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ln_userprofile_notloged).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.home_page).getVisibility());
    }

    /** The code's own check (11 digits starting with 09), then the backend's replies. */
    @Test
    public void wrongMobileOrPasswordIsRefused() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Both numbers fail the local check before any request: "0912" is too short, and the other
        // has 11 digits but starts with 08, so the toast is already there without await.
        for (String mobile : new String[]{"0912", "08120000000"}) {
            type(login, R.id.et_login_mobile, mobile);
            type(login, R.id.et_login_pass, "1234");
            login.findViewById(R.id.bt_login).performClick();
            assertEquals(login.getString(R.string.wrong_mobile), ShadowToast.getTextOfLatestToast());
        }
        // A well-formed seeded number passes the local check, so this refusal comes from the
        // backend and has to be awaited.
        type(login, R.id.et_login_mobile, "09120004001");
        type(login, R.id.et_login_pass, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        await(() -> "شماره موبایل یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the form open.
        assertFalse(login.isFinishing());

        // Registering the seeded number again reaches the backend, which reports it as already
        // registered.
        Register again = Robolectric.buildActivity(Register.class).setup().get();
        type(again, R.id.et_login_name, "سارا");
        type(again, R.id.et_login_famil, "کریمی");
        type(again, R.id.et_login_mobile, "09120004001");
        type(again, R.id.et_login_pass, "12345");
        again.findViewById(R.id.bt_login).performClick();
        await(() -> "این شماره موبایل قبلا ثبت نام کرده است".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the cart's login prompt (for=1) the user comes back to the cart tab. */
    @Test
    public void loginFromTheCartReturnsToTheCart() throws Exception {
        // for=1 marks a login started from the cart.
        Login login = Robolectric.buildActivity(Login.class, new Intent().putExtra("for", 1)).setup().get();
        type(login, R.id.et_login_mobile, "09120004002");
        type(login, R.id.et_login_pass, "1234");
        login.findViewById(R.id.bt_login).performClick();
        await(login::isFinishing);
        // The started activity carries for=1 back, which is what returns the user to the cart tab.
        assertEquals(1, shadowOf(login).getNextStartedActivity().getIntExtra("for", 0));
        // Seeded users log in with "1234"; AppConfig.userId then holds the seeded id.
        assertEquals("4002", AppConfig.userId);
    }

    @Test
    public void editedNameShowsOnTheProfile() throws Exception {
        Home home = register("نام", "قدیم", freshMobile());
        home.findViewById(R.id.editprofile).performClick();
        Profile profile = follow(home, Profile.class);
        // The edit form opens filled with the current first name.
        assertEquals("نام", ((EditText) profile.findViewById(R.id.et_profile_1)).getText().toString());
        type(profile, R.id.et_profile_1, "بهار");
        type(profile, R.id.et_profile_2, "نیکو");
        profile.findViewById(R.id.bt_profile_save).performClick();
        await(profile::isFinishing);
        // A fresh Home has to load the saved name again rather than keep the old one.
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        ViewGroup rows = again.findViewById(R.id.ln_dynamic_specialrows);
        // Waiting for both special rows lets the home page finish loading before it is inspected.
        await(() -> rows.getChildCount() == 2);
        assertEquals("بهار نیکو", name(profileTab(again)));
        // The new name must appear in the profile header only, not among the home page's rows.
        assertFalse(ProductsTest.shown(rows).contains("بهار نیکو"));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        String mobile = freshMobile();
        Home home = register("رضا", "پاک", mobile);
        // The change-password row opens Profile in password mode (its "for" extra is "pass",
        // checked in the menu test).
        Profile profile = menu(home, home.getString(R.string.change_pass), Profile.class);
        // In this mode the first field is the current password and the second the new one.
        type(profile, R.id.et_profile_1, "wrong");
        type(profile, R.id.et_profile_2, "newpass");
        profile.findViewById(R.id.bt_profile_save).performClick();
        await(() -> "رمز عبور فعلی اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // Only the current password is retyped; the new one is still in the second field from the
        // refused attempt.
        type(profile, R.id.et_profile_1, "secret1");
        profile.findViewById(R.id.bt_profile_save).performClick();
        await(profile::isFinishing);

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // submitLogin fails unless the form finishes and Home opens, so this proves the new
        // password works.
        submitLogin(login, mobile, "newpass");
    }

    @Test
    public void eachProfileMenuRowOpensItsTarget() throws Exception {
        Home home = start("4001", "token4001");
        assertNotNull(menu(home, home.getString(R.string.listkharid), ListKharid.class));
        assertNotNull(menu(home, "سفارش های من", Order.class));
        assertNotNull(menu(home, home.getString(R.string.kifpul_history), Act_BashgahHistory.class));
        assertNotNull(menu(home, "برداشت از کیف پول", Act_WithDrawKifPul.class));
        assertNotNull(menu(home, home.getString(R.string.subsidiaries_and_commissions), MoarefHa.class));
        assertNotNull(menu(home, home.getString(R.string.userprofile_shomarecart), Act_ShomareCart.class));
        assertEquals("pass", menu(home, home.getString(R.string.change_pass), Profile.class).getIntent().getStringExtra("for"));
        // With no favourites stored, this row only shows a toast and starts nothing.
        click(home, home.getString(R.string.drawer_favs));
        assertEquals(home.getString(R.string.no_prods_added_to_favs), ShadowToast.getTextOfLatestToast());
        // A like saved in the local CartDatabase is enough for the same row to open Products in
        // favourites mode.
        CartDatabase likes = new CartDatabase(home);
        likes.open();
        likes.setLike(true, "1301", "شیر کم چرب", "25000", "");
        click(home, home.getString(R.string.drawer_favs));
        Intent favourites = shadowOf(home).getNextStartedActivity();
        assertEquals(Products.class.getName(), favourites.getComponent().getClassName());
        assertEquals("fav", favourites.getStringExtra("fav"));
        // The club button opens the wallet history screen with for="club" instead of the wallet
        // mode.
        home.findViewById(R.id.bt_userprofile_club).performClick();
        assertEquals("club", follow(home, Act_BashgahHistory.class).getIntent().getStringExtra("for"));
    }

    @Test
    public void myOrdersListTheirItems() throws Exception {
        Home home = start("4001", "token4001");
        Order orders = menu(home, "سفارش های من", Order.class);
        RecyclerView list = orders.findViewById(R.id.rc_list);
        await(() -> text(list).contains("سفارش 4101"));
        // Order 4104 is listed above order 4101.
        assertTrue(text(list).indexOf("سفارش 4104") < text(list).indexOf("سفارش 4101"));
        // Each row shows the grouped total and the payment method after a dash.
        assertTrue(text(list).contains("57,000 تومان - کیف پول"));
        // An order's items button opens ListKharid limited to that order, so an item from another
        // order must be absent.
        row(list, "سفارش 4101").findViewById(R.id.bt_order_items).performClick();
        RecyclerView items = follow(orders, ListKharid.class).findViewById(R.id.rc_list);
        // Each item line gives quantity times unit price, for example 4 × 8,000.
        await(() -> text(items).contains("آب معدنی\nتعداد: 4 × 8,000 تومان"));
        assertTrue(text(items).contains("شیر کم چرب"));
        assertFalse(text(items).contains("مایع ظرفشویی"));

        // Opened from the menu without an order, ListKharid lists every purchase, including the
        // item missing above.
        RecyclerView all = menu(home, home.getString(R.string.listkharid), ListKharid.class).findViewById(R.id.rc_list);
        await(() -> text(all).contains("مایع ظرفشویی"));
    }

    /** Only an order on its way has the map; the map follows the courier the backend reports. */
    @Test
    public void orderOnItsWayIsFollowedOnTheMap() throws Exception {
        RecyclerView list = orders("4001", "token4001");
        // The map button is hidden for 4104 and shown for 4101.
        assertEquals(View.GONE, row(list, "سفارش 4104").findViewById(R.id.bt_order_map).getVisibility());
        row(list, "سفارش 4101").findViewById(R.id.bt_order_map).performClick();
        Dialog map = ShadowDialog.getLatestDialog();
        View mapView = map.findViewById(R.id.mapView);
        // The coordinates come from the backend, so the test waits until the map view shows them,
        // with five decimals each.
        await(() -> visible(mapView).contains("27.20310, 60.68520"));
        map.findViewById(R.id.bt_close_dialogmap).performClick();
        assertFalse(map.isShowing());
    }

    @Test
    public void deliveredOrderIsRatedOnce() throws Exception {
        RecyclerView list = orders("4001", "token4001");
        // The rate button is the reverse of the map: hidden for 4101, shown for the delivered
        // 4104.
        assertEquals(View.GONE, row(list, "سفارش 4101").findViewById(R.id.bt_order_rate).getVisibility());
        row(list, "سفارش 4104").findViewById(R.id.bt_order_rate).performClick();
        // Waits until the latest dialog is the survey, recognised by its submit button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
        Dialog survey = ShadowDialog.getLatestDialog();
        // The list of complaints comes from the backend's reply.
        assertTrue(visible(survey.findViewById(R.id.zafLn)).contains("دیر رسیدن سفارش"));
        // The answer picks a face, ticks the first strength and adds a comment before submitting.
        survey.findViewById(R.id.e_happy).performClick();
        ((CheckBox) ((ViewGroup) survey.findViewById(R.id.ghovatLn)).getChildAt(0).findViewById(R.id.check)).setChecked(true);
        ((EditText) survey.findViewById(R.id.nazarman)).setText("خوب بود");
        survey.findViewById(R.id.submit).performClick();
        // After submitting, the order's status text changes and its rate button goes away, so the
        // order can be rated only once.
        await(() -> text(list).contains("تحویل گرفته شد"));
        assertFalse(survey.isShowing());
        assertEquals(View.GONE, row(list, "سفارش 4104").findViewById(R.id.bt_order_rate).getVisibility());
    }

    @Test
    public void favouritesTabHidesTheListFromAGuest() throws Exception {
        Home guest = start("0", "");
        guest.findViewById(R.id.tab_fav).performClick();
        // A guest sees the favourites title but not the list.
        assertEquals(View.GONE, guest.findViewById(R.id.ln_fav).getVisibility());
        assertEquals(guest.getString(R.string.fav), ((TextView) guest.findViewById(R.id.home_tab).findViewById(R.id.title_toolbar)).getText().toString());

        Home user = start("4001", "token4001");
        user.findViewById(R.id.tab_fav).performClick();
        assertEquals(View.VISIBLE, user.findViewById(R.id.ln_fav).getVisibility());
        // The logged-in user's favourites are loaded; waiting for the spinner to hide lets that
        // finish before going back.
        await(() -> user.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Back on the favourites tab returns to the home page.
        user.findViewById(R.id.home_tab).findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, user.findViewById(R.id.home_page).getVisibility());
    }

    @Test
    public void supportButtonOpensTheChannel() throws Exception {
        Home home = profileTab(start("4001", "token4001"));
        ListView menu = home.findViewById(R.id.lv);
        // The support button sits in the menu's last adapter position; getView with a null
        // convertView builds that row anew.
        View footer = menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu);
        footer.findViewById(R.id.support).performClick();
        // The browser is opened asynchronously, so the test waits until an activity has been
        // started.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://t.me/telbevik_support", browser.getDataString());
    }

    /** After a login the dialog shows that user's balance; the bank stand-in takes no money: its page sends the user back unpaid. */
    @Test
    public void topUpComesBackUnpaid() throws Exception {
        // Logging in through the guest profile tab, rather than starting with a saved session,
        // checks that the dialog shows the balance of the user who has just logged in.
        Home guest = profileTab(start("0", ""));
        guest.findViewById(R.id.bt_userprofile_login).performClick();
        Home home = submitLogin(follow(guest, Login.class), "09120004001", "1234");
        click(home, home.getString(R.string.kifpul_addfund));
        Dialog charge = ShadowDialog.getLatestDialog();
        // The balance is grouped, followed by the currency string and a trailing space.
        assertEquals("100,000" + home.getString(R.string.toman) + " ", ((TextView) charge.findViewById(R.id.kif_mojudi)).getText().toString());
        // This button starts a 20,000 payment, which shows up as p=20000 in the payment link.
        charge.findViewById(R.id.kif_20).performClick();
        Intent bank = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        assertTrue(bank.getDataString().contains("/kifpul.php?uid=4001&p=20000&UID_ASLI=4001&P=28&MOBILE_ASLI=09120004001"));

        // The payment page is fetched over HTTP and its return link is taken from the url="..."
        // text in it.
        Matcher back = Pattern.compile("url=([^\"]+)\"").matcher(get(bank.getDataString()));
        assertTrue(back.find());
        // The return link must resolve through the manifest to Act_BashgahHistory, so the bank's
        // redirect reaches the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1)));
        assertEquals(Act_BashgahHistory.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Opening the history screen with that return link shows the payment-failed toast.
        Robolectric.buildActivity(Act_BashgahHistory.class, link).setup();
        assertEquals(home.getString(R.string.payment_unsuccessful), ShadowToast.getTextOfLatestToast());
    }

    /** The bank's link back with a tracking code tells the code and lists the wallet history once. */
    @Test
    public void paidReturnLinkListsTheHistoryOnce() throws Exception {
        start("4001", "token4001");
        // A return link with a tracking code opens the history screen as the bank's redirect
        // would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("telbevikshop://kifpul?rahgiri=7731"));
        RecyclerView rows = Robolectric.buildActivity(Act_BashgahHistory.class, link).setup().get().findViewById(R.id.rc_kifpul);
        await(() -> text(rows).contains("شارژ کیف پول"));
        // The dialog body shows the tracking code from the link.
        assertTrue(body().contains("7731"));
        // Waiting and then draining the main looper lets any second load of the history arrive
        // before counting.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is known to be present, so equal first and last positions mean it is listed
        // exactly once.
        assertEquals(text(rows).indexOf("شارژ کیف پول"), text(rows).lastIndexOf("شارژ کیف پول"));
    }

    /** Transfer 20,000 to another registered user: both balances and turnovers change. */
    @Test
    public void transferMovesBalanceShownInTheWalletHistory() throws Exception {
        String target = freshMobile();
        register("گیرنده", "انتقال", target);
        // Read right after register, before start replaces the session with user 4003's.
        String receiver = AppConfig.userId;
        Home home = start("4003", "token4003");
        transfer(home, "20000", target);
        await(() -> home.getString(R.string.waller_transfer_successfully).equals(ShadowToast.getTextOfLatestToast()));

        Act_BashgahHistory history = menu(home, home.getString(R.string.kifpul_history), Act_BashgahHistory.class);
        RecyclerView rows = history.findViewById(R.id.rc_kifpul);
        await(() -> text(rows).contains("انتقال به " + target));
        // The seeded balance of 100,000 less the 20,000 sent gives 80,000.
        assertEquals("موجودی کیف پول 80,000 تومان", ((TextView) history.findViewById(R.id.tv_kifmojudi)).getText().toString());
        assertTrue(text(rows).contains("-20,000"));
        // In wallet mode the add-funds card is shown, unlike the club mode in
        // clubPrizeIsRedeemedWithEnoughPoints.
        assertEquals(View.VISIBLE, history.findViewById(R.id.cv_addmojudi).getVisibility());

        // start stores a mobile only for ids starting with 40, so this receiver's session has an
        // empty mobile.
        Home other = start(receiver, "");
        RecyclerView theirs = menu(other, other.getString(R.string.kifpul_history), Act_BashgahHistory.class).findViewById(R.id.rc_kifpul);
        // The receiver's row names the sender's number and ends its line right after it.
        await(() -> text(theirs).contains("انتقال از 09120004003\n"));
    }

    /** The amount's grouping keeps a zero typed after the point; the dialog's own checks, then each reply of enteghaleMojudi.php. */
    @Test
    public void transferRepliesAndChecks() throws Exception {
        Home home = start("4001", "token4001");
        transfer(home, "1234.0", "");
        // The amount field groups digits as they are typed and keeps the zero after the point:
        // 1234.0 becomes 1,234.0.
        assertEquals("1,234.0", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dg_field1)).getText().toString());
        // Each dismiss closes the dialog so that the next transfer reads the new one as the latest
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        transfer(home, "50", "09120004002");
        // 50 is refused by the dialog's own check, so the toast is already there without await.
        assertEquals(home.getString(R.string.enter_valid_price), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // A seven-digit number fails the local phone check before any request.
        transfer(home, "5000", "0912000");
        assertEquals(home.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // A well-formed but unregistered number goes to the backend, whose reply is awaited.
        transfer(home, "5000", "09129999999");
        await(() -> home.getString(R.string.user_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // 900,000 is more than user 4001's balance of 100,000.
        transfer(home, "900000", "09120004002");
        await(() -> home.getString(R.string.not_enough_balance).equals(ShadowToast.getTextOfLatestToast()));
        transfer(home, "5000", "09120004001");
        // Sending to one's own number is refused in a message dialog, which is why the body is
        // read instead of a toast.
        await(() -> "انتقال به کیف پول خودتان ممکن نیست".equals(body()));
    }

    @Test
    public void withdrawalIsRequestedAndCancelled() throws Exception {
        Home home = start("4004", "token4004");
        Act_WithDrawKifPul screen = menu(home, "برداشت از کیف پول", Act_WithDrawKifPul.class);
        RecyclerView list = screen.findViewById(R.id.rc_withdraw);
        // Seeded user 4004 has 100,000, so a 30,000 request passes both checks.
        requestWithdrawal(screen, "30000");
        await(() -> text(list).contains("مبلغ : 30,000 تومان"));
        assertTrue(text(list).contains("وضعیت : در انتظار بررسی"));
        View cancel = list.getChildAt(0).findViewById(R.id.bt_withdraw_del);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        // The cancel button hides as soon as the cancel is confirmed, before the backend's reply.
        assertEquals(View.GONE, cancel.getVisibility());
        await(() -> "درخواست شما با موفقیت لغو شد".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView reloaded = menu(home, "برداشت از کیف پول", Act_WithDrawKifPul.class).findViewById(R.id.rc_withdraw);
        // Reloading the screen shows the stored status, no longer pending, and no cancel button.
        await(() -> text(reloaded).contains("وضعیت : لغو شده"));
        assertEquals(View.GONE, reloaded.getChildAt(0).findViewById(R.id.bt_withdraw_del).getVisibility());
        Act_BashgahHistory history = menu(home, home.getString(R.string.kifpul_history), Act_BashgahHistory.class);
        // After the cancel, the wallet balance reads the seeded 100,000.
        await(() -> ((TextView) history.findViewById(R.id.tv_kifmojudi)).getText().toString().equals("موجودی کیف پول 100,000 تومان"));
    }

    /** Four characters at least, and no more than the balance. */
    @Test
    public void withdrawalAboveTheBalanceOrTooShortIsRefused() throws Exception {
        Act_WithDrawKifPul screen = menu(register("برداشت", "ناموفق", freshMobile()), "برداشت از کیف پول", Act_WithDrawKifPul.class);
        // "500" has only three characters, so it is refused locally with no request.
        requestWithdrawal(screen, "500");
        assertEquals("مبلغ صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        // "5000" passes the length check, and the backend refuses it because this new user's
        // balance is below it.
        requestWithdrawal(screen, "5000");
        await(() -> "موجودی کیف پول کافی نیست".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal adds a row to the list.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rc_withdraw)).getAdapter().getItemCount());
    }

    @Test
    public void bankCardIsSavedAndReadBack() throws Exception {
        Home home = register("کارت", "بانکی", freshMobile());
        Act_ShomareCart card = menu(home, home.getString(R.string.userprofile_shomarecart), Act_ShomareCart.class);
        String[] parts = {"6037", "9911", "2233", "4455"};
        int[] ids = {R.id.et_shomarecart_1, R.id.et_shomarecart_2, R.id.et_shomarecart_3, R.id.et_shomarecart_4};
        // The card number is entered as four groups of four digits, one field each.
        for (int i = 0; i < 4; i++) type(card, ids[i], parts[i]);
        type(card, R.id.tv_sheba, "IR120000000000000000000001");
        card.findViewById(R.id.bt_shomarecart_save).performClick();
        // The screen closes once the backend confirms the save.
        await(card::isFinishing);
        assertEquals(home.getString(R.string.cart_number_saved), ShadowToast.getTextOfLatestToast());

        Act_ShomareCart again = menu(home, home.getString(R.string.userprofile_shomarecart), Act_ShomareCart.class);
        // The reopened screen loads its fields from the backend, so the test waits for the IBAN
        // before comparing the four groups.
        await(() -> ((EditText) again.findViewById(R.id.tv_sheba)).getText().toString().equals("IR120000000000000000000001"));
        for (int i = 0; i < 4; i++) assertEquals(parts[i], ((EditText) again.findViewById(ids[i])).getText().toString());
    }

    /** A new user's 100 welcome points buy the 50-point prize, not the 1000-point one. */
    @Test
    public void clubPrizeIsRedeemedWithEnoughPoints() throws Exception {
        Home home = register("باشگاه", "مشتری", freshMobile());
        Act_BashgahHistory club = openClub(home);
        RecyclerView prizes = club.findViewById(R.id.rc_prizes);
        // A new user starts with 100 points, from the registration gift listed below it.
        assertEquals("امتیاز فعلی 100", ((TextView) club.findViewById(R.id.tv_kifmojudi)).getText().toString());
        assertTrue(text(club.findViewById(R.id.rc_kifpul)).contains("هدیه ثبت نام"));
        // In club mode the add-funds card is hidden.
        assertEquals(View.GONE, club.findViewById(R.id.cv_addmojudi).getVisibility());

        // The 1000-point prize is refused by the adapter's own check against 100 points, in a
        // message dialog and without a request.
        row(prizes, "ارسال رایگان").findViewById(R.id.bt_item_customerclub_reqprize).performClick();
        assertEquals("امتیاز شما کمتر از حد نصاب برای دریافت این جایزه میباشد", body());
        ShadowDialog.getLatestDialog().dismiss();
        row(prizes, "کد تخفیف ده درصدی").findViewById(R.id.bt_item_customerclub_reqprize).performClick();
        // The 50-point prize asks for confirmation; OK sends the request and the reply is awaited
        // in the dialog body.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        await(() -> "درخواست شما ثبت شد و پس از بررسی اطلاع رسانی میشود".equals(body()));

        Act_BashgahHistory after = openClub(home);
        // Reopening shows 100 − 50 = 50 points and the prize in the history.
        assertEquals("امتیاز فعلی 50", ((TextView) after.findViewById(R.id.tv_kifmojudi)).getText().toString());
        assertTrue(text(after.findViewById(R.id.rc_kifpul)).contains("جایزه کد تخفیف ده درصدی"));
    }

    /** The backend checks the points too: a prize request beyond them gets its message. */
    @Test
    public void prizeBeyondThePointsIsRefusedByTheBackend() throws Exception {
        Home home = register("باشگاه", "دوم", freshMobile());
        Act_BashgahHistory club = openClub(home);
        ClubPrizeAdapter adapter = (ClubPrizeAdapter) ((RecyclerView) club.findViewById(R.id.rc_prizes)).getAdapter();
        // Raising the adapter's point count to 5000 gets past the local check, so the request
        // reaches the backend, which still counts the real 100 points.
        adapter.points = 5000;
        row(club.findViewById(R.id.rc_prizes), "ارسال رایگان").findViewById(R.id.bt_item_customerclub_reqprize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        await(() -> "امتیاز شما کافی نیست".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void referralsShowInvitedUsersAndCommissions() throws Exception {
        Home home = start("4001", "token4001");
        MoarefHa screen = menu(home, home.getString(R.string.subsidiaries_and_commissions), MoarefHa.class);
        RecyclerView users = screen.findViewById(R.id.rc_list), commissions = screen.findViewById(R.id.rc_list2);
        await(() -> text(users).contains("رضا نوری"));
        // One purchase of 120,000 earns a 6,000 commission, 5 percent of it.
        assertTrue(text(users).contains("1 خرید به مبلغ 120,000 تومان، پورسانت شما 6,000 تومان"));
        // The whole text must match, row and trailing newline included.
        assertEquals("رضا نوری - سفارش 4106\n6,000 تومان - 2025/01/15 18:00\n", text(commissions));
    }

    // helpers

    static String freshMobile() {
        // The last nine digits of nanoTime after "09" give 11 digits starting with 09, which
        // passes Login's mobile check; for example "…789012345" gives "09789012345".
        String t = String.valueOf(System.nanoTime());
        return "09" + t.substring(t.length() - 9);
    }

    static SharedPreferences settings() {
        // The same private preferences file the app writes the session to, as the register test's
        // checks show.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The app's start with a saved session: MainActivity loads it and the shop's settings, then Home. */
    static Home start(String uid, String p) throws Exception {
        // Starts the backend here too, for callers outside this class's hook.
        ShopServer.ensureStarted(8089);
        // Seeded ids starting with 40 get "0912000" plus the id as their mobile, so 4001 becomes
        // 09120004001, the number expected in the payment link and the transfer history; cityId
        // selects the city before MainActivity loads the shop's settings.
        settings().edit().putString("uid", uid).putString("p", p).putString("mobile", uid.startsWith("40") ? "0912000" + uid : "")
                .putString("cityId", "1001").commit();
        // Sets the appintro flag in a second preferences file to false before MainActivity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("shinaweb", Context.MODE_PRIVATE).edit().putBoolean("appintro", false).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home is only started once MainActivity has loaded the session and settings and finished.
        await(splash::isFinishing);
        return follow(splash, Home.class);
    }

    static Home profileTab(Home home) {
        home.findViewById(R.id.tab_profile).performClick();
        return home;
    }

    /** A guest registers from the profile tab and lands on Home's profile tab. */
    static Home register(String name, String famil, String mobile) throws Exception {
        // Registration starts from a guest session, so it also replaces any earlier user in the
        // preferences.
        Home guest = profileTab(start("0", ""));
        guest.findViewById(R.id.bt_userprofile_reg).performClick();
        Register form = follow(guest, Register.class);
        type(form, R.id.et_login_name, name);
        type(form, R.id.et_login_famil, famil);
        // Register goes through submitLogin, which fills the mobile and password and submits;
        // every registered user gets "secret1".
        return submitLogin(form, mobile, "secret1");
    }

    static Home submitLogin(Login form, String mobile, String pass) throws Exception {
        type(form, R.id.et_login_mobile, mobile);
        type(form, R.id.et_login_pass, pass);
        form.findViewById(R.id.bt_login).performClick();
        await(form::isFinishing);
        Home home = follow(form, Home.class);
        // Both forms open Home with for=4, the hand-over that lands on the profile tab.
        assertEquals(4, home.getIntent().getIntExtra("for", 0));
        return home;
    }

    static String name(Home home) {
        // The name shown in the profile header inside the home tab.
        return ((TextView) home.findViewById(R.id.home_tab).findViewById(R.id.tvname)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the profile menu row with this title (on the profile tab). */
    static void click(Home home, String title) {
        // Switches to the profile tab first so that the menu list belongs to the page being shown.
        profileTab(home);
        ListView menu = home.findViewById(R.id.lv);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Menu items are compared with the title by equals, so the title must match a row's
            // text exactly.
            if (title.equals(menu.getAdapter().getItem(i))) {
                // A freshly built row view is passed with its position as both position and id, as
                // a real tap on the list would do.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        // Fails the test at once if no row has this title, instead of timing out in follow.
        throw new AssertionError("no menu row " + title);
    }

    static <T extends Activity> T menu(Home home, String title, Class<T> screen) {
        click(home, title);
        return follow(home, screen);
    }

    static RecyclerView orders(String uid, String p) throws Exception {
        // Waits for order 4104, which the map and rating tests both need along with 4101.
        RecyclerView list = menu(start(uid, p), "سفارش های من", Order.class).findViewById(R.id.rc_list);
        await(() -> text(list).contains("سفارش 4104"));
        return list;
    }

    static Act_BashgahHistory openClub(Home home) throws Exception {
        profileTab(home).findViewById(R.id.bt_userprofile_club).performClick();
        Act_BashgahHistory club = follow(home, Act_BashgahHistory.class);
        // The prize list's adapter is set only after the club data arrives, so rows cannot be
        // looked up before this.
        await(() -> ((RecyclerView) club.findViewById(R.id.rc_prizes)).getAdapter() != null);
        // Reads the prize rows once before returning the screen.
        text(club.findViewById(R.id.rc_prizes));
        return club;
    }

    static void transfer(Home home, String amount, String mobile) {
        // Opens the transfer dialog from the profile menu; the first field takes the amount and
        // the second the receiver's mobile.
        click(home, home.getString(R.string.kifpul_transfer));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dg_field1)).setText(amount);
        ((EditText) dialog.findViewById(R.id.dg_field2)).setText(mobile);
        // Does not wait for a reply; each caller awaits the toast or dialog it expects.
        dialog.findViewById(R.id.dg_tv_submit).performClick();
    }

    static void requestWithdrawal(Act_WithDrawKifPul screen, String amount) {
        // The withdrawal dialog is an AlertDialog whose only text field holds the amount, found by
        // searching its view tree.
        screen.findViewById(R.id.cv_withdraw).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the local check's toast appear before the caller asserts
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText findEdit(View v) {
        // Searches depth first and returns the first EditText in child order, or null when the
        // tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static String body() {
        // Returns an empty string when the latest dialog has no message body view, so callers can
        // compare without a null check.
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body);
        return body == null ? "" : body.getText().toString();
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the connection's stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The page is decoded as UTF-8 before the return link is matched in it.
            return out.toString("UTF-8");
        }
    }
}
