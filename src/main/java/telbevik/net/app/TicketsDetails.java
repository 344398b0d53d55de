/*
 * Shows the message thread of one ticket and lets the user post a reply to it. onCreate reads the
 * ticket id and title from the intent extras and sets up a reverse-ordered list. loadMessages
 * fetches a page by GET, and showMessages parses it and either creates the adapter or appends to
 * it. A scroll listener shares the loading, hasMore and page fields with these methods, so it asks
 * for the next page only when no request is pending and the last page was full. submit posts a
 * reply and adds it to the list once the server accepts it.
 */
package telbevik.net.app;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.shop.ShopUtils;

import app.lists.TicketDetailsAdapter;
import app.lists.TicketMessage;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class TicketsDetails extends androidx.appcompat.app.AppCompatActivity {

    private TicketDetailsAdapter adapter;
    private Bundle extras;
    private int page = 0;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Only hasMore is initialised; loading stays null until the first loadMessages call, and the
     * scroll listener checks for null before unboxing it.
     */
    private Boolean loading, hasMore = false;
    private TextView loadingView, loadMoreView;
    private String id, onvan, uid;
    /**
     * prefetchThreshold is how many rows from the end of the list a next-page request is
     * triggered.
     */
    private int visibleItemCount = 0, totalItemCount = 0, firstVisibleItem = 0, maxTotalItemCount = 0, prefetchThreshold = 5;
    private Toolbar toolbar;
    private Typeface typeface;

    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Uses onvan as the header text, so this only works after initViews has read it from the
        // extras.
        new ShopUtils(TicketsDetails.this).setupHeader(onvan);
        ShopUtils.updateCartBadge(TicketsDetails.this);
    }

    private void initViews() {
        id = extras.getString("id");
        onvan = extras.getString("onvan");
        uid = ShopUtils.getUserId(this);
        typeface = ShopUtils.getAppTypeface(this);
        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(typeface);
        loadMoreView = findViewById(R.id.loadmoretv);
        loadMoreView.setTypeface(typeface);
        recyclerView = findViewById(R.id.rc_TicketsDetails);
        layoutManager = new LinearLayoutManager(this);
        // Reverse layout draws adapter position 0 at the bottom, so moving toward the end of the
        // list means scrolling up.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
    }

    private void loadMessages() {
        // Set before the request so the scroll listener cannot start a second fetch while this one
        // is in flight; the callback clears it on success and failure alike.
        loading = true;
        if (page > 0)
            loadMoreView.setVisibility(View.VISIBLE);
        else
            loadingView.setVisibility(View.VISIBLE);
        // A random value from 1,000,000,000 to 9,999,999,999, sent as n so repeated requests for
        // the same page get different URLs.
        long n = (long) (1000000000 + Math.floor(Math.random() * 9000000000L));
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                loadingView.setVisibility(View.GONE);
                // The literal "errordade" is treated as the server's failure reply; any other text
                // goes to the parser.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(TicketsDetails.this, getString(R.string.problem));
                    // The page is asked for again on the next scroll.
                    if (page > 0)
                        page--;
                    loadMoreView.setVisibility(View.GONE);
                } else {
                    showMessages(result);
                }
                loading = false;
            }
        }, false, TicketsDetails.this, "").
                execute(getString(R.string.url) + "/getTicketsDetails.php?id=" + id + "&n=" + n + "&page=0" + page);
    }

    private void showMessages(String result) {
        List<TicketMessage> messages = ShopUtils.parseTicketDetails(result);
        if (messages != null) {
            // A page of fewer than 20 messages is taken as the last one: 20 rows sets hasMore,
            // while 19 clears it and stops further scroll loads.
            if (messages.size() < 20)
                hasMore = false;
            else
                hasMore = true;
            // The first successful response creates the adapter; later pages are appended to it
            // rather than replacing it.
            if (adapter == null) {
                adapter = new TicketDetailsAdapter(TicketsDetails.this, messages);
                recyclerView.setAdapter(adapter);
                if (messages.size() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setText(getString(R.string.no_data));
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                }
            } else {
                if (messages.size() > 0) {
                    adapter.appendDetails(messages);
                }
                loadMoreView.setVisibility(View.GONE);
            }
        } else {
            // A null parse result is shown the same way as an empty thread.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.no_data));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, androidx.core.content.ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        // Extras must be read before initViews, which takes the ticket id and title from them.
        extras = this.getIntent().getExtras();
        setContentView(R.layout.act_ticket_details);
        initViews();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = TicketsDetails.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMore && totalItemCount > maxTotalItemCount)
                    maxTotalItemCount = totalItemCount;
                // load the next page when the list gets close to its end
                if (totalItemCount - visibleItemCount <= (firstVisibleItem + prefetchThreshold) && loading != null) {
                    if (!loading && hasMore) {
                        page++;
                        loadMessages();
                    }
                }
            }
        });
        // The first call makes loading non-null, which lets later scroll events act.
        loadMessages();
        setupToolbar();
    }

    public void submit(View view) {
        final EditText et_ticket_message = findViewById(R.id.et_ticket_message);
        final String message = et_ticket_message.getText().toString().trim();
        // The trimmed text must be at least 3 characters long; shorter input only shows a toast
        // and sends nothing.
        if (message.length() < 3) {
            ToastHelper.showToast(TicketsDetails.this, getString(R.string.short_message_length));
        } else {
            long n = (long) (1000000000 + Math.floor(Math.random() * 9000000000L));
            // The reply text, user id and ticket id go in a URL-encoded POST body; only the random
            // n is in the URL.
            String encodedParams = new Uri.Builder()
                    .appendQueryParameter("commentTxt", message)
                    .appendQueryParameter("uid", uid)
                    .appendQueryParameter("submit", "true")
                    .appendQueryParameter("app", "true")
                    .appendQueryParameter("rowid", id)
                    .build().getEncodedQuery();
            new HttpPostTask(new StringCallback() {
                @Override
                public void onResult(String result) {
                    if (result.equals("errordade")) {
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    } else {

                        // The server reply is not parsed; the posted text is shown at once as a
                        // new row with an empty date and state 0.
                        TicketMessage ticketMessage = new TicketMessage();
                        ticketMessage.doNothing("0");
                        ticketMessage.setText(message);
                        ticketMessage.setDate("");
                        ticketMessage.setState(0);
                        // After a failed first load there is no adapter yet; an empty thread still
                        // shows its no-data text.
                        if (adapter == null) {
                            adapter = new TicketDetailsAdapter(TicketsDetails.this, new ArrayList<TicketMessage>());
                            recyclerView.setAdapter(adapter);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.prependDetail(ticketMessage);
                        // The input is cleared only after a successful post, so a failed send
                        // leaves the text for another try.
                        et_ticket_message.setText("");
                    }
                }
            }, true, TicketsDetails.this, "", encodedParams).
                    execute(getString(R.string.url) + "/sendMsgTicket.php?n=" + n);
        }
    }

}
