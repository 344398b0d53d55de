/*
 * Robolectric tests that build the app's screens one at a time, tap their views and follow each
 * started intent into the next screen, reading lists back as plain text. The server on port 8089
 * is started before the tests, and the helpers are static so ShopsTest can import them. home
 * writes the user id into AppConfig.userId and the "settings" prefs before Home is built, and open
 * then drives Home's drawer. Replies arrive asynchronously, so every check on loaded data goes
 * through await, which idles the main looper and polls for up to ten seconds.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.AppConfig;
import shopserver.ShopServer;

/**
 * The start and the support screens, driven as a user does against the backend replacement on port
 * 8089: the splash (or NoInternet) leads to Home, whose drawer opens the FAQ, the message box and the
 * tickets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @BeforeClass
    public static void startServer() {
        // Both test classes call this with the same port, which newTicket and ShopsTest.get also
        // hard-code in their URLs.
        ShopServer.ensureStarted(8089);
    }

    @Test
    public void offlineStartWaitsOnNoInternetUntilOnline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same object can be restored when the retry is
        // meant to succeed.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network is what the app sees as having no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        // setup() runs create, start and resume; with no network the splash finishes at once and
        // starts NoInternet instead of moving on.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        NoInternet screen = follow(splash, NoInternet.class);
        // The splash passes this exact "from" value, spelled as it stands, to NoInternet.
        assertEquals("fistActivity", screen.getIntent().getStringExtra("from"));
        assertEquals(screen.getString(R.string.nointernet), ((TextView) screen.findViewById(R.id.textView1)).getText().toString());

        // A retry while still offline keeps NoInternet open and starts nothing.
        screen.findViewById(R.id.button1).performClick();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Restoring the saved network lets the next retry finish NoInternet and start Home.
        shadowOf(manager).setActiveNetworkInfo(online);
        screen.findViewById(R.id.button1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqAnswerOpensAndClosesOnTap() throws Exception {
        // Any user will do here, since the FAQ is not tied to one; await waits for the list to
        // arrive from the server.
        RecyclerView list = open(home("0"), R.id.drawer_faq, FaqAct.class).findViewById(R.id.rc_faq);
        await(() -> text(list).contains("هزینه ارسال چقدر است؟"));
        View row = row(list, "هزینه ارسال چقدر است؟");
        TextView answer = row.findViewById(R.id.tv_faq_answer);
        // Answers start collapsed; each tap on the row's ln_faq container switches the answer
        // between GONE and VISIBLE.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.ln_faq).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("برای خریدهای بالای"));
        row.findViewById(R.id.ln_faq).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    /** User 7's own message, which no other test reads; a broadcast has no delete icon. */
    @Test
    public void deletedMessageIsGoneAfterReload() throws Exception {
        Home home = home("7");
        MsgBox box = open(home, R.id.drawer_msgbox, MsgBox.class);
        RecyclerView list = box.findViewById(R.id.rc_msgbox);
        await(() -> text(list).contains("سفارش شما ثبت شد"));
        // The delete icon is checked on the broadcast row before anything is deleted, so this
        // holds whatever order the rows come in.
        assertEquals(View.GONE, row(list, "خوش آمدید").findViewById(R.id.img_del).getVisibility());
        row(list, "سفارش شما ثبت شد").findViewById(R.id.img_del).performClick();
        // Tapping the icon opens a confirmation dialog rather than deleting at once; the latest
        // dialog is that one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(box.getString(R.string.are_you_sure_to_delete_message),
                ((TextView) confirm.findViewById(R.id.dialognavid_tv_body)).getText().toString());
        confirm.findViewById(R.id.dialognavid_bt_ok).performClick();
        // The row disappears only after the server replies, hence the wait.
        await(() -> !text(list).contains("سفارش شما ثبت شد"));

        // MsgBox is reopened from the same Home, which builds a fresh activity that loads again
        // from the server, so the message must be gone there and not only from the old list.
        RecyclerView reloaded = open(home, R.id.drawer_msgbox, MsgBox.class).findViewById(R.id.rc_msgbox);
        await(() -> text(reloaded).contains("خوش آمدید"));
        assertFalse(text(reloaded).contains("سفارش شما ثبت شد"));
    }

    @Test
    public void myTicketsAreListedNewestFirstWithTheirState() throws Exception {
        // User 5's tickets come from the server's data.
        RecyclerView list = open(home("5"), R.id.drawer_tickets, Tickets.class).findViewById(R.id.rc_Tickets);
        await(() -> text(list).contains("مشکل در پرداخت"));
        // text() yields each visible TextView followed by a newline, row by row (title, time,
        // state), so this exact string also fixes the order: the later ticket is listed first.
        assertEquals("پیگیری ارسال\n2025/01/13 16:20\nبررسی نشده\nمشکل در پرداخت\n2025/01/11 10:00\nپاسخ داده شد\n",
                text(list));
    }

    @Test
    public void newTicketIsListed() throws Exception {
        // A fresh user has no tickets, which fillNewTicket needs before it opens the dialog.
        Tickets tickets = open(home(freshUser()), R.id.drawer_tickets, Tickets.class);
        // nanoTime keeps the title unique across runs against the same server.
        String title = "تیکت " + System.nanoTime();
        Dialog dialog = fillNewTicket(tickets, title);
        dialog.findViewById(R.id.bt_submit).performClick();
        // The dialog closes only when the ticket is accepted.
        assertFalse(dialog.isShowing());
        RecyclerView list = tickets.findViewById(R.id.rc_Tickets);
        await(() -> text(list).contains(title));
        // The toast comes after the list reloads, so it is checked only once the new title shows.
        assertEquals(tickets.getString(R.string.ticked_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentMessageShowsAsBubbleAndIsKept() throws Exception {
        String uid = freshUser();
        // The ticket is filed straight through the endpoint, so only the thread screen is
        // exercised here.
        newTicket(uid, "پرسش " + uid, "پیام اول");
        TicketsDetails thread = openFirstTicket(uid);
        RecyclerView list = thread.findViewById(R.id.rc_TicketsDetails);
        await(() -> text(list).contains("پیام اول"));
        assertEquals("پرسش " + uid, ((TextView) thread.findViewById(R.id.title_toolbar)).getText().toString());
        EditText field = thread.findViewById(R.id.et_ticket_message);
        // Leading and trailing spaces are added to check that the sent text is trimmed.
        field.setText("  پیام دوم ");
        thread.findViewById(R.id.bt_send_ticket_message).performClick();
        // The awaited text ends in a newline, so it matches only a TextView whose whole text is
        // the trimmed message.
        await(() -> text(list).contains("پیام دوم\n"));
        // A successful send clears the input field.
        assertEquals("", field.getText().toString());

        // A second TicketsDetails built from the same intent loads the thread from the server
        // again, so the message must have been stored.
        RecyclerView reloaded = Robolectric.buildActivity(TicketsDetails.class, thread.getIntent()).setup().get()
                .findViewById(R.id.rc_TicketsDetails);
        await(() -> text(reloaded).contains("پیام دوم\n"));
    }

    /** Title and message: under 3 characters after trimming. Nothing is sent. */
    @Test
    public void shortTitleAndShortMessageAreRefused() throws Exception {
        String uid = freshUser();
        Home home = home(uid);
        Tickets tickets = open(home, R.id.drawer_tickets, Tickets.class);
        // "  اب  " trims to 2 characters, under the minimum of 3, so the title is refused.
        Dialog dialog = fillNewTicket(tickets, "  اب  ");
        dialog.findViewById(R.id.bt_submit).performClick();
        assertEquals(tickets.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        // A refused title keeps the dialog open, so the user can correct it.
        assertTrue(dialog.isShowing());
        // Reopening the list still shows the empty-list message, which proves no ticket was
        // created.
        awaitNoTickets(open(home, R.id.drawer_tickets, Tickets.class));

        newTicket(uid, "عنوان", "پیام اول");
        TicketsDetails thread = openFirstTicket(uid);
        RecyclerView list = thread.findViewById(R.id.rc_TicketsDetails);
        await(() -> text(list).contains("پیام اول"));
        EditText field = thread.findViewById(R.id.et_ticket_message);
        field.setText("اب");
        thread.findViewById(R.id.bt_send_ticket_message).performClick();
        assertEquals(thread.getString(R.string.short_message_length), ShadowToast.getTextOfLatestToast());
        // A refused message stays in the field, unlike a sent one.
        assertEquals("اب", field.getText().toString());
        // The adapter holds only the first message, so nothing was added locally either.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A thread whose messages failed to load still sends a message and shows it. */
    @Test
    public void messageIsSentInAThreadThatFailedToLoad() throws Exception {
        String uid = freshUser();
        newTicket(uid, "پرسش " + uid, "پیام اول");
        Tickets tickets = open(home(uid), R.id.drawer_tickets, Tickets.class);
        RecyclerView rows = tickets.findViewById(R.id.rc_Tickets);
        await(() -> !text(rows).isEmpty());
        // The first row is the newest ticket, and tapping it starts TicketsDetails.
        rows.getChildAt(0).performClick();
        // The thread is built while the server fails, so loading its messages fails with the
        // problem toast; whileFailing clears the flag before returning, so the send that follows
        // reaches the server.
        TicketsDetails thread = whileFailing(() -> follow(tickets, TicketsDetails.class), R.string.problem);
        ((EditText) thread.findViewById(R.id.et_ticket_message)).setText("پیام دوم");
        thread.findViewById(R.id.bt_send_ticket_message).performClick();
        RecyclerView list = thread.findViewById(R.id.rc_TicketsDetails);
        // The adapter may still be null because the load failed, so it is checked before text()
        // reads the list.
        await(() -> list.getAdapter() != null && text(list).contains("پیام دوم\n"));
    }

    /** Page size 20: only scrolling near the end asks for page=01, which appends the 21st ticket. */
    @Test
    public void nextPageIsAppendedWhenScrolledToTheEnd() throws Exception {
        String uid = freshUser();
        // Tickets are filed 1 to 21, with empty bodies.
        for (int i = 1; i <= 21; i++) newTicket(uid, "ticket " + i, "");
        RecyclerView list = open(home(uid), R.id.drawer_tickets, Tickets.class).findViewById(R.id.rc_Tickets);
        pagesAtItsEnd(list);
        // "ticket 1" is the oldest and so the 21st row; the trailing newline keeps it from
        // matching "ticket 10" to "ticket 19".
        assertTrue(text(list).contains("ticket 1\n"));
    }

    static String freshUser() {
        // nanoTime gives a user id no earlier run has used, so the server holds no data for it.
        return "u" + System.nanoTime();
    }

    static void awaitNoTickets(Tickets tickets) throws Exception {
        TextView empty = tickets.findViewById(R.id.loading);
        // Tickets shows support_message_not_recorded in R.id.loading only when its list came back
        // empty, so this also waits for the load to finish.
        await(() -> empty.getText().toString().equals(tickets.getString(R.string.support_message_not_recorded)));
    }

    static Dialog fillNewTicket(Tickets tickets, String title) throws Exception {
        // The list must be loaded and empty first; for a user who has tickets this wait times out.
        awaitNoTickets(tickets);
        tickets.findViewById(R.id.bt_new_ticket).performClick();
        // The new-ticket tap opens a dialog, and the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_onvan)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_message)).setText("متن تیکت");
        return dialog;
    }

    static TicketsDetails openFirstTicket(String uid) throws Exception {
        Tickets tickets = open(home(uid), R.id.drawer_tickets, Tickets.class);
        RecyclerView list = tickets.findViewById(R.id.rc_Tickets);
        await(() -> !text(list).isEmpty());
        // Child 0 is the newest ticket, which is the only one for a fresh user.
        list.getChildAt(0).performClick();
        return follow(tickets, TicketsDetails.class);
    }

    /** Opens a screen while the backend can't be reached, until the screen shows this message as a toast. */
    static <T extends Activity> T whileFailing(Supplier<T> opening, int message) throws Exception {
        // failing is a static flag on the server shared by every test, so it must always be reset.
        ShopServer.failing = true;
        try {
            T screen = opening.get();
            // The screen is returned only once its failure toast shows, so the failed load is
            // complete when the flag is cleared.
            await(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
            return screen;
        } finally {
            // finally clears the flag even when the wait times out, so later tests are not left
            // with a failing server.
            ShopServer.failing = false;
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the looper and checks the condition, then sleeps 20 ms so that
        // background threads can deliver their replies; 10 000 ms at 20 ms a round gives at most
        // about 500 rounds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Once the deadline passes the assertion fails with "timed out" instead of looping
            // forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Home with the given user's session, as MainActivity loads it from the "settings" prefs. */
    static Home home(String uid) {
        // Home is built directly rather than through MainActivity, so both places it can read the
        // user from are set here.
        AppConfig.userId = uid;
        // commit() writes synchronously, so the id is in the prefs before Home is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("uid", uid).commit();
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** Opens the drawer, taps the entry and builds the screen that it starts. */
    static <T extends Activity> T open(Home home, int entry, Class<T> screen) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // R.id.drawer is the view whose tap opens the drawer.
        home.findViewById(R.id.drawer).performClick();
        // Robolectric draws no frames, so the drawer's slide is stepped as a frame would step it.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // If the drawer never opened, the entry tap would miss, so the test fails here.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(entry).performClick();
        return follow(home, screen);
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is checked before the activity is built, so a wrong screen fails with a clear
        // message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lays a list out on a short screen, where only its first rows show. */
    static void shortScreen(RecyclerView list) {
        // A 600 px tall list lays out only its first rows, so it is not already at its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
    }

    /** A first page of 20 stays at 20 on a short screen until the list is scrolled to its end, which appends the 21st row. */
    static void pagesAtItsEnd(RecyclerView list) throws Exception {
        // The first page holds 20 tickets; the adapter may be null until the first load completes.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        shortScreen(list);
        // The sleep and idle give any load that the layout might start time to run, so a count
        // still at 20 shows that a short layout alone asks for no second page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
        endOf(list);
        await(() -> list.getAdapter().getItemCount() == 21);
    }

    /** Lays the list out on a short screen and scrolls it to its end. */
    static void endOf(RecyclerView list) {
        shortScreen(list);
        // 100 000 px is far past the end of 21 rows; the scroll stops at the last row, which is
        // what triggers the next page.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a list shows, after laying it out on a tall screen. */
    static String text(RecyclerView v) {
        // A 4000 px tall layout binds every row of the lists these tests read; rows below it are
        // not bound and would not appear in the text.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return visible(v);
    }

    static String visible(View v) {
        // A hidden view and all of its children give "".
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, EditText and Button included, gives its own text and a newline, and its
        // children are not searched.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        // Groups are read depth-first in child order; a view that is neither a TextView nor a
        // group gives "".
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(visible(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Only rows that are laid out are children, so the list must be laid out first, as text()
     * does.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (visible(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // A missing row fails the test at once rather than returning null.
        throw new AssertionError("no row shows " + text);
    }

    /** Files a ticket through the app's endpoint (newTicket.php), to make data cheaply. */
    static void newTicket(String uid, String title, String body) throws Exception {
        // The ticket is posted as a form; setDoOutput makes the request a POST.
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8089/newTicket.php").openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            // Title and body are URL-encoded as UTF-8 so that Persian text and spaces reach the
            // server intact.
            out.write(("submit=true&uid=" + uid + "&title=" + URLEncoder.encode(title, "UTF-8")
                    + "&tozih=" + URLEncoder.encode(body, "UTF-8")).getBytes("UTF-8"));
        }
        // getResponseCode sends the request and reads the status; anything but 200 fails the test.
        assertEquals(200, con.getResponseCode());
    }
}
