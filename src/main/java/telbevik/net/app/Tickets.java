/*
 * Shows a paged list of the user's support tickets and lets the user submit new ones. loadTickets
 * requests one page by user id and page number, and bindTickets either creates the adapter for a
 * first page or appends later pages. A scroll listener raises page and calls loadTickets when the
 * end of the list is near. The fields isLoading, hasMore, page and adapter carry the state shared
 * between these steps. After a successful submission, submitTicket clears page and adapter so the
 * list reloads from the first page.
 */
package telbevik.net.app;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;

import app.lists.TicketListItem;
import app.lists.TicketsAdapter;

import app.shop.ShopUtils;

public class Tickets extends AppCompatActivity {
    private TextView loadMoreText;
    private LinearLayoutManager layoutManager;
    private RecyclerView ticketList;
    private TextView loadingText;
    private int firstVisibleItem, visibleItems, totalItems;
    /**
     * Null until loadTickets first runs; the scroll listener treats null the same as a load in
     * progress.
     */
    private Boolean isLoading;
    private TicketsAdapter adapter;
    /**
     * Records the largest item count seen while more pages remain.
     */
    private int lastTotal = 0;
    /**
     * A new page is requested once the first visible item is within this many items of the last
     * fully visible stretch.
     */
    private int threshold = 5;
    /**
     * Stays false until a full page of 20 tickets arrives, which keeps scrolling from requesting
     * pages before the first result.
     */
    private Boolean hasMore = false;
    /**
     * Zero-based page index. It is incremented by the scroll listener, decremented on a failed
     * later page, and reset by a successful submission.
     */
    private int page = 0;
    private Typeface typeface;

    private void setupToolbar() {
        Toolbar appbar = findViewById(R.id.appbar);
        setSupportActionBar(appbar);
        new ShopUtils(this).setupHeader(getString(R.string.message_box));
        ShopUtils.updateCartBadge(Tickets.this);
        findViewById(R.id.img_sabad).setVisibility(View.GONE);
        findViewById(R.id.text_numkharid).setVisibility(View.GONE);
    }

    private void initViews() {
        typeface = ShopUtils.getAppTypeface(Tickets.this);
        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);
        loadMoreText = findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);
        ticketList = findViewById(R.id.rc_Tickets);
        layoutManager = new LinearLayoutManager(this);
        ticketList.setLayoutManager(layoutManager);
        ticketList.setNestedScrollingEnabled(true);
    }

    private void loadTickets() {
        // Set before the request so that scroll events during it cannot start a second load.
        isLoading = Boolean.TRUE;
        // Later pages show the small load-more text, while the first page shows the full loading
        // text.
        if (page > 0) {
            loadMoreText.setVisibility(View.VISIBLE);
        } else
            loadingText.setVisibility(View.VISIBLE);

        // random value sent as the "n" query parameter
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // The loading text is hidden on every result; bindTickets may show it again for an
                // empty list.
                loadingText.setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Tickets.this, getString(R.string.problem));
                    // The page is asked for again on the next scroll.
                    if (page > 0)
                        page--;
                    loadMoreText.setVisibility(View.GONE);
                } else {
                    bindTickets(result);
                }
                // Cleared after either outcome, so the next scroll can retry or continue.
                isLoading = Boolean.FALSE;
            }
        }, false, this, "");
        final String param = "/getTickets.php?uid=" + ShopUtils.getUserId(this) + "&n=" + n + "&page=0" + page;
        task.execute(getString(R.string.url) + param);
    }

    /**
     * Sends the form as a URL-encoded POST body built by Uri.Builder; the subject goes into both
     * "title" and "app", and only n is placed in the URL.
     */
    private void submitTicket(String subject, String tozih) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("submit", "true")
                .appendQueryParameter("title", subject)
                .appendQueryParameter("tozih", tozih)
                .appendQueryParameter("app", subject)
                .appendQueryParameter("uid", ShopUtils.getUserId(this));
        String param = builder.build().getEncodedQuery();
        HttpPostTask task = new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));

                } else if (result.contains("@@")) {
                    ToastHelper.showToast(Tickets.this, result.replace("@@", ""));
                } else {
                    ToastHelper.showToast(Tickets.this, getString(R.string.ticked_created));
                    // Nulling the adapter makes bindTickets build a fresh one instead of
                    // appending, so the new ticket appears in a reloaded first page.
                    page = 0;
                    adapter = null;
                    ticketList.setAdapter(null);
                    loadTickets();
                }
            }
        }, true, this, "", param);
        task.execute(getString(R.string.url) + "/newTicket.php?n=" + n);
    }

    private void bindTickets(String result) {
        List<TicketListItem> tickets = ShopUtils.parseTickets(result);
        if (tickets != null) {
            // A full page is 20 items, so fewer than 20 marks the last page. If exactly 20 arrive
            // and the next page is empty, hasMore becomes false and nothing is appended.
            if (tickets.size() < 20)
                hasMore = Boolean.FALSE;
            else hasMore = Boolean.TRUE;
            // A null adapter means this is the first page, either at startup or after a submission
            // reset.
            if (adapter == null) {
                adapter = new TicketsAdapter(Tickets.this, tickets);
                ticketList.setAdapter(adapter);
                // An empty first page shows the no-messages text in the loading view.
                if (tickets.size() == 0) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getString(R.string.support_message_not_recorded));
                } else {
                    ticketList.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                }
            } else {
                if (tickets.size() > 0) {
                    adapter.addTickets(tickets);
                }
                loadMoreText.setVisibility(View.GONE);
            }
        } else {
            // A null parse result gets the same no-messages text as an empty list.
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.support_message_not_recorded));
        }
    }

    /**
     * Opens a full-width dialog. The title must have at least 3 characters after trimming, and the
     * message is sent trimmed without a check.
     */
    public void newTicket(final View v) {
        final Dialog dialog = new Dialog(Tickets.this, R.style.DialogStyler);
        dialog.setContentView(R.layout.ticket_new);
        final EditText titleInput = dialog.findViewById(R.id.et_onvan);
        final EditText messageInput = dialog.findViewById(R.id.et_message);
        Button bt_submit = dialog.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleInput.getText().toString().trim();
                String message = messageInput.getText().toString().trim();
                if (title.length() < 3) {
                    ToastHelper.showToast(Tickets.this, getString(R.string.enter_title));
                } else if (title.length() < 3) {
                    ToastHelper.showToast(Tickets.this, getString(R.string.enter_title));
                } else {
                    submitTicket(title, message);
                    dialog.dismiss();
                }
            }
        });
        // The window's current attributes are copied and widened, then applied after show() so
        // that the dialog spans the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, androidx.core.content.ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tickets);
        initViews();
        ticketList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counts the attached child views, meaning the rows currently laid out rather than
                // all items.
                visibleItems = ticketList.getChildCount();
                totalItems = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMore) {
                    if (totalItems > lastTotal) {
                        lastTotal = totalItems;
                    }
                }
                // load the next page when the end of the list is near
                if ((totalItems - visibleItems) <= (firstVisibleItem + threshold)) {
                    // Skips the load while a request is running, and also before the first load
                    // has set isLoading.
                    if (isLoading != null && !isLoading) {
                        if (hasMore) {
                            page++;
                            loadTickets();
                        }
                    }
                }
            }
        });
        // Starts the first-page request; the header and cart badge are set up after it.
        loadTickets();
        setupToolbar();
    }
}
