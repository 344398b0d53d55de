/*
 * Lists the user's wallet withdrawal requests and lets them file a new one for an amount typed
 * into a dialog. loadWithdraws fetches the list, and on any reply other than the error marker it
 * drops the current adapter and rebuilds the list through showWithdraws. submitWithdraw posts the
 * amount and calls loadWithdraws again on "ok", so the new request appears. The amount dialog is
 * built afresh on each tap of cv_withdraw.
 */
package telbevik.net.app;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;

import app.lists.WithdrawAdapter;
import app.lists.PaymentItem;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.AppConfig;
import app.cart.ToastHelper;
import app.cart.StringCallback;

public class Act_WithDrawKifPul extends AppCompatActivity {

    private RecyclerView withdrawList;
    private WithdrawAdapter adapter;

    /**
     * A null parse result leaves the screen unchanged. An empty list still gets an adapter, but
     * the list's visibility is not changed here.
     */
    private void showWithdraws(String result) {
        List<PaymentItem> withdraws = ShopUtils.parseWithdrawals(result);
        if (withdraws != null) {
            if (adapter == null) {
                adapter = new WithdrawAdapter(this, withdraws);
                withdrawList.setAdapter(adapter);
                if (withdraws.size() != 0) {
                    withdrawList.setVisibility(View.VISIBLE);
                }
            } else {
                if (withdraws.size() > 0) {
                    adapter.addItems(withdraws);
                }
            }
        }
    }


    private void initViews() {
        withdrawList = findViewById(R.id.rc_withdraw);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        withdrawList.setLayoutManager(layoutManager);
        withdrawList.setNestedScrollingEnabled(true);
    }

    private void loadWithdraws() {
        // A ten-digit value between 1000000000 and 9999999999, sent as "n".
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Act_WithDrawKifPul.this, getString(R.string.problem));
                } else {
                    // Clearing the adapter first makes each reply replace the list instead of
                    // adding to it, for example after a new request.
                    withdrawList.setAdapter(null);
                    adapter = null;
                    // The progress bar is hidden only after a successful fetch; on an error it
                    // stays visible.
                    findViewById(R.id.pg_kifpul).setVisibility(View.GONE);
                    findViewById(R.id.rc_withdraw).setVisibility(View.VISIBLE);
                    showWithdraws(result);
                }
            }
        }, false, Act_WithDrawKifPul.this, "").execute(getString(R.string.url) + "/getKifWithdraw.php?uid=" + AppConfig.userId + "&n=" + n);
    }

    private void submitWithdraw(String amount) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        // The amount is sent as the raw digits typed into the dialog.
        Uri requestBody = new Uri.Builder().appendQueryParameter("mablagh", amount)
                .appendQueryParameter("uid", AppConfig.userId)
                .appendQueryParameter("submitBarsasht", "true")
                .appendQueryParameter("app", "true").build();
        String query = requestBody.getEncodedQuery();
        new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                } else if (result.equals("ok")) {
                    loadWithdraws();
                } else {
                    // Any reply other than "ok" or the error marker is shown as-is, so the
                    // server's own message reaches the user.
                    ToastHelper.showToast(Act_WithDrawKifPul.this, result);
                }
            }
        }, true, Act_WithDrawKifPul.this, "", query).execute(getString(R.string.url) + "/kifpul_req.php?n=" + n);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawkifpul);

        initViews();
        loadWithdraws();

        // Loaded once and reused by the EditText of every dialog opened below.
        final Typeface typeface = ShopUtils.getAppTypeface(this);
        findViewById(R.id.cv_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText edittext = new EditText(Act_WithDrawKifPul.this);
                edittext.setGravity(Gravity.RIGHT);
                edittext.setTypeface(typeface);
                // Limits the dialog's field to a numeric keyboard.
                edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                edittext.setHint("تومان");

                AlertDialog.Builder alert = new AlertDialog.Builder(Act_WithDrawKifPul.this);
                alert.setTitle("")
                        .setMessage("مبلغ درخواستی جهت برداشت از کیف پول را وارد کنید");
                alert.setView(edittext);
                alert.setPositiveButton("ثبت درخواست", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String mablagh = edittext.getText().toString();
                        // Accepts only input longer than three characters. For example, "5000" is
                        // submitted and "999" shows a toast.
                        if (mablagh.length() > 3) {
                            submitWithdraw(mablagh);
                        } else {
                            ToastHelper.showToast(Act_WithDrawKifPul.this, "مبلغ صحیح وارد کنید");
                        }
                    }
                });

                alert.setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Hides the soft keyboard that the numeric field may have left open.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                alert.show();
            }
        });

    }
}
