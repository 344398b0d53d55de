/*
 * Shows referrals as two lists built from one getMoarefHa.php reply: referred users in the first
 * list and commission entries in rc_list2. It reuses ListKharid's setupList, load, show and
 * RowsAdapter, so the loading text and error toast behave as on the purchase list.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cart.StringCallback;
import app.lists.RecommenderItem;
import app.lists.RecommenderUser;
import app.shop.ShopUtils;

/**
 * Referrals (getMoarefHa.php): the users this user brought in, with their purchases and the
 * commission on them (ShopUtils.parseRecommenderUsers), and each commission earned
 * (ShopUtils.parseRecommenders).
 */
public class MoarefHa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RecyclerView usersList = ListKharid.setupList(this, getString(R.string.subsidiaries_and_commissions));
        // setupList prepares only rc_list, so the second list gets its own layout manager here.
        final RecyclerView commissionsList = findViewById(R.id.rc_list2);
        commissionsList.setLayoutManager(new LinearLayoutManager(this));
        ListKharid.load(this, "/getMoarefHa.php?uid=" + ShopUtils.getUserId(this), new StringCallback() {
            @Override
            public void onResult(String result) {
                List<String> users = new ArrayList<>(), commissions = new ArrayList<>();
                for (RecommenderUser user : ShopUtils.parseRecommenderUsers(result)) {
                    // moaref_purchases is a format string filled with the purchase count and the
                    // two formatted amounts.
                    users.add(user.getName() + "\n" + getString(R.string.moaref_purchases, user.getTotalPurchases(),
                            ShopUtils.formatThousands(user.getPurchaseAmount()), ShopUtils.formatThousands(user.getCommission())));
                }
                for (RecommenderItem item : ShopUtils.parseRecommenders(result)) {
                    commissions.add(item.getName() + " - " + item.getBabate() + "\n" + ShopUtils.formatThousands(item.getAmount())
                            + " " + getString(R.string.toman) + " - " + item.getDate());
                }
                // Only the users list controls the loading text; an empty users list keeps "no
                // data" visible even when commissions exist.
                ListKharid.show(MoarefHa.this, usersList, users);
                // The commissions list becomes visible only after a reply other than the error
                // word.
                commissionsList.setVisibility(View.VISIBLE);
                commissionsList.setAdapter(new ListKharid.RowsAdapter(commissions));
            }
        });
    }
}
