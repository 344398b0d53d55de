/*
 * Shows a paged history for either the club or the wallet, chosen by the "for" extra, under a
 * header with the current points or balance. loadHistory fetches one page for the current page
 * counter, and its callback passes the reply to showHistory. showHistory sets the header, fills
 * the prize list on the first club page, and then either creates the list adapter or appends to
 * it. A scroll listener raises the page counter and calls loadHistory near the list's end, gated
 * by isLoading and hasMore. A payment return link in the intent data reloads from page 0 and shows
 * a success dialog.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;

import app.lists.ClubPrizeAdapter;
import app.lists.HistoryAdapter;
import app.lists.AccountItem;

import app.cart.HttpGetTask;
import app.cart.ToastHelper;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;

public class Act_BashgahHistory extends AppCompatActivity {

    /**
     * isLoading stays null until the first loadHistory call, and onCreate uses that to tell
     * whether a load has already started. hasMore stays false until a full page arrives.
     */
    private Boolean isLoading, hasMore = false;
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private int page = 0;
    private int maxTotalItemCount = 0;
    /**
     * How many items from the end of the list the next page is requested.
     */
    private int loadThreshold = 5;
    /**
     * Extra "for"="club": the club's points and prizes; otherwise the wallet's balance and turnover.
     */
    private boolean isClub;

    private RecyclerView historyList;
    private LinearLayoutManager layoutManager;
    private HistoryAdapter adapter;
    private TextView tv_kifmojudi;
    private ProgressBar pg_kifpul;

    private void initViews() {
        ShopUtils.getAppTypeface(this);
        pg_kifpul = findViewById(R.id.pg_kifpul);
        tv_kifmojudi = findViewById(R.id.tv_kifmojudi);
        tv_kifmojudi.setText("");
        historyList = findViewById(R.id.rc_kifpul);
        layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyList.setNestedScrollingEnabled(true);
        // Raised so the progress bar and header card draw above the list.
        pg_kifpul.bringToFront();
        findViewById(R.id.cardView2).bringToFront();
        // Club mode hides the wallet-only cv_addmojudi card.
        if (isClub) {
            findViewById(R.id.cv_addmojudi).setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        TextView tvKifPulStat = findViewById(R.id.tv_kifpul_stat);
        tvKifPulStat.setVisibility(View.VISIBLE);
        tvKifPulStat.setText(R.string.not_transaction_has_been_made);
        historyList.setVisibility(View.GONE);
    }

    private void loadHistory() {
        // Page 0 means a fresh list. Dropping the adapter makes showHistory build a new one
        // instead of appending, so a reload after payment does not duplicate rows.
        if (page == 0) {
            adapter = null;
            historyList.setAdapter(null);
        }
        isLoading = true;

        // A ten-digit value between 1000000000 and 9999999999, sent as "n" so each request URL
        // differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Act_BashgahHistory.this, getString(R.string.problem));
                    // The page is asked for again on the next scroll.
                    if (page > 0)
                        page--;
                    isLoading = false;
                    pg_kifpul.setVisibility(View.GONE);
                } else {
                    showHistory(result);
                    // isLoading is cleared only after the rows are added, so the scroll listener
                    // cannot ask for the next page while this one is still being applied.
                    isLoading = false;
                    pg_kifpul.setVisibility(View.GONE);
                }
            }
        }, false, Act_BashgahHistory.this, "").execute(getString(R.string.url) + (isClub ? "/bashgah.php?what=history&uid=" : "/getGardeshHesab.php?uid=") + ShopUtils.getUserId(Act_BashgahHistory.this) + "&n=" + n + "&page=0" + page);
    }

    /**
     * The payment result is the text after the last '=' in the intent's data URI; with no '=',
     * lastIndexOf gives -1 and the whole string is used. "false" means the payment failed; an
     * empty value does nothing. Any other value is shown as the tracking code, after a reload from
     * page 0 because the balance has changed.
     */
    private void handlePaymentResult() {
        String rahgiriChars = getIntent().getDataString();
        if (rahgiriChars != null) {
            try {
                rahgiriChars = rahgiriChars.substring(rahgiriChars.lastIndexOf("=") + 1);
                if (rahgiriChars.equals("false")) {
                    ToastHelper.showToast(this, getString(R.string.payment_unsuccessful));
                } else if (rahgiriChars.length() > 0) {
                    page = 0;
                    loadHistory();
                    MessageDialog dialog = new MessageDialog(this, getString(R.string.kifpul_sharj), getString(R.string.payment_success_rahgiri) + rahgiriChars + getString(R.string.ast));
                    dialog.setStyle(MessageDialog.COLOR_SUCCESS);
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int action) {
                            if (action == 1) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A JSON failure here only skips the header; the same reply is still parsed for list rows
     * below.
     */
    private void showHistory(String res) {
        try {
            JSONObject obj = new JSONObject(res);
            if (isClub) {
                tv_kifmojudi.setText("امتیاز فعلی " + ShopUtils.formatThousands(obj.optString("emtiaz")));
                // Prizes are built only on the first page, so later pages do not rebuild that
                // list.
                if (page == 0) {
                    showPrizes(res, Integer.valueOf(obj.optString("emtiaz")));
                }
            } else {
                tv_kifmojudi.setText(getString(R.string.kifpul_mojudi) + " " + ShopUtils.formatThousands(obj.optString("mojudi")) + " " + getString(R.string.toman));
            }
            tv_kifmojudi.bringToFront();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<AccountItem> accountItems = ShopUtils.parseAccountItems(res);
        if (accountItems != null) {
            // A page of 50 rows means more may exist, while anything shorter ends paging. For
            // example, 50 rows sets hasMore to true and 37 sets it to false.
            if (accountItems.size() < 50) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            if (adapter == null) {
                adapter = new HistoryAdapter(this, accountItems);
                historyList.setAdapter(adapter);
                if (accountItems.size() == 0) {
                    showEmptyState();
                } else {
                    historyList.setVisibility(View.VISIBLE);
                }
            } else {
                // A later page with no rows adds nothing and leaves the list as it is.
                if (accountItems.size() > 0) {
                    adapter.addItems(accountItems);
                }
            }
        } else {
            // When parsing returns null, the empty state replaces the list.
            showEmptyState();
        }
    }

    /**
     * The club's prizes, with the points the user has to spend on them.
     */
    private void showPrizes(String res, int points) {
        RecyclerView prizeList = findViewById(R.id.rc_prizes);
        prizeList.setVisibility(View.VISIBLE);
        prizeList.setLayoutManager(new LinearLayoutManager(this));
        ClubPrizeAdapter prizeAdapter = new ClubPrizeAdapter(this, ShopUtils.parseClubItems(res));
        prizeAdapter.points = points;
        prizeList.setAdapter(prizeAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, and the flag makes the
        // screen full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kifpul);
        // Set before initViews, which reads it to hide the wallet-only card.
        isClub = "club".equals(getIntent().getStringExtra("for"));
        initViews();
        handlePaymentResult();
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = historyList.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMore && totalItemCount > maxTotalItemCount) {
                    maxTotalItemCount = totalItemCount;
                }

                // request the next page when the list is scrolled close to its end
                if (totalItemCount - visibleItemCount <= firstVisibleItem + loadThreshold) {
                    // The null check covers scrolling before any request has started.
                    if (isLoading != null && !isLoading && hasMore) {
                        page += 1;
                        loadHistory();
                    }
                }
            }
        });
        // A payment return link has already asked for the first page.
        if (isLoading == null)
            loadHistory();
    }

    /**
     * Takes a View so it can serve as a layout onClick handler.
     */
    public void shajrKif(View view) {
        ShopUtils.showWalletChargeDialog(this);
    }
}
