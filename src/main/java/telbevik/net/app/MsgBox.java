/*
 * Shows the current user's notifications in a vertical list. onCreate sets up the views, starts a
 * GET request to the getNotifications endpoint keyed by the user id, and then configures the
 * toolbar. The request's callback hides the loading label and then either shows a problem toast or
 * passes the response to showMessages. showMessages parses the response into MessageItem objects
 * and builds or extends the adapter. The adapter field is null until the first successful result
 * arrives.
 */
package telbevik.net.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;
import app.shop.MessageAdapter;

import app.cart.HttpGetTask;
import app.cart.MessageItem;
import app.cart.ToastHelper;
import app.cart.StringCallback;

public class MsgBox extends AppCompatActivity {

    RecyclerView recyclerView;
    MessageAdapter adapter;
    LinearLayoutManager layoutManager;
    Boolean isLoading;
    Typeface typeface;
    TextView loadingText,loadMoreText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// The status bar is tinted before super.onCreate and before the layout is applied.
		ShopUtils.setLightStatusBar(this,ContextCompat.getColor(this, R.color.gray));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.msgbox);

        // The views must be looked up before the request starts, because its callback writes to
        // loadingText and loadMoreText.
        initViews();

        fetchNotifications();

        setupToolbar();

	}

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getString(R.string.message_box));
		ShopUtils.updateCartBadge(this);
    }

    private void initViews() {
        typeface = ShopUtils.getAppTypeface(this);

        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);

        loadMoreText = findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);

        recyclerView = findViewById(R.id.rc_msgbox);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void fetchNotifications() {
        double bignum = 9000000000L * Math.random();
        bignum = Math.floor(bignum);

        String link = getString(R.string.url) + "/getNotifications.php?uid="+ShopUtils.getUserId(this);

        HttpGetTask getTask = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                loadingText.setVisibility(View.GONE);

                // A response equal to this marker string is treated as a failure and is not
                // parsed; any other string goes to showMessages.
                if (result.equals("errordade")) {
					ToastHelper.showToast(MsgBox.this, getString(R.string.problem));
                } else {
                    showMessages(result);
                    isLoading = false;
                }
            }
        }, false, this, "");

        getTask.execute(link);
    }

    private void showMessages(String result) {
        List<MessageItem> messages = ShopUtils.parseMessages(result);
        if (messages != null) {
            int itemcount = messages.size();
            // The first result creates and attaches the adapter, and later calls append to it. An
            // empty later list therefore does not bring back the no-data label.
            if (adapter == null) {
                adapter = new MessageAdapter(MsgBox.this, messages);
                recyclerView.setAdapter(adapter);

                if (messages.size() == 0) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getString(R.string.no_data));
                }
            } else {
                adapter.addMessages(messages);
            }
        } else {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.no_data));
        }

        // This label is hidden on every path, whether or not data arrived.
        loadMoreText.setVisibility(View.GONE);
    }

}
