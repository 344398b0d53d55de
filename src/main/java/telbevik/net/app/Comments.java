/*
 * Fetches a shop's comments from getComments.php using the "admins" and "id" extras. Each comment
 * is shown as one line of text in a ListView, and a no-data message appears when there are none.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.ShopInfo2;
import app.shop.ShopUtils;

/**
 * The comments on a shop (extras admins, id, onvan): each one's text, date and rating.
 */
public class Comments extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comments);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.comments) + " " + getIntent().getStringExtra("onvan"));
        // A random whole number from 1000000000 to 9999999999 goes into the n parameter, so
        // repeated requests use differing URLs; a random value of 0.5 gives 4500000000 +
        // 1000000000 = 5500000000.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Comments.this, getString(R.string.problemload));
                    return;
                }
                List<ShopInfo2> comments = ShopUtils.parseComments(result);
                String[] rows = new String[comments.size()];
                for (int i = 0; i < rows.length; i++) {
                    // Each row is the comment text, a line break, then the date, " - " and the
                    // rate_of_5 string filled with the rating.
                    rows[i] = comments.get(i).getText() + "\n" + comments.get(i).getDate() + " - " + getString(R.string.rate_of_5, comments.get(i).getRating());
                }
                ((ListView) findViewById(R.id.lv_comments)).setAdapter(new ArrayAdapter<String>(Comments.this, R.layout.simple_spinner, rows));
                TextView loadingView = findViewById(R.id.loading);
                // The loading view doubles as the empty-list message: it shows no_data only when
                // no rows were parsed, and is hidden otherwise. After an error it keeps its
                // original text and stays visible.
                loadingView.setText(getString(R.string.no_data));
                loadingView.setVisibility(rows.length == 0 ? View.VISIBLE : View.GONE);
            }
        }, false, this, "").execute(getString(R.string.url) + "/getComments.php?n=" + n + "&admins=" + getIntent().getStringExtra("admins")
                + "&id=" + getIntent().getIntExtra("id", 0));
    }
}
