/*
 * Lists the questions and answers for one product, named by the "pid" extra, and lets a signed-in
 * user submit a new question. onCreate reads the id and fetches the list, and showQuestions either
 * builds the adapter or appends to it. askQuestion treats an AppConfig.userId of "0" as not signed
 * in and shows the login prompt. Otherwise it opens a dialog that posts the text to the same
 * endpoint with what=QA. An "ok" reply closes the dialog and shows a success message.
 */
package telbevik.net.app;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.shop.ShopUtils;

import app.lists.Question;
import app.lists.QuestionAdapter;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.AppConfig;
import app.cart.ToastHelper;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;

public class Act_QuestionAnswer extends AppCompatActivity {
    /**
     * The product id is used in both requests and is also handed to the adapter.
     */
    private String pid;
    private RecyclerView questionList;
    private LinearLayoutManager layoutManager;
    private QuestionAdapter adapter;
    private TextView emptyView;
    private Bundle bundle;

    /**
     * A null parse result hides the list and shows the empty message. An empty list on first load
     * keeps the list's own visibility and shows the message.
     */
    private void showQuestions(String res) {
        List<Question> questions = ShopUtils.parseInquiries(res);
        if (questions != null) {
            if (adapter == null) {
                adapter = new QuestionAdapter(this, questions);
                adapter.productId = pid;
                questionList.setAdapter(adapter);
                if (questions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("موردی یافت نشد....");
                } else {
                    questionList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                if (questions.size() > 0) {
                    adapter.addQuestions(questions);
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("موردی یافت نشد....");
            questionList.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader("پرسش و پاسخ");
        shopUtils.hideSearchIcon();
        shopUtils.hideCartViews();
        ShopUtils.updateCartBadge(this);
    }

    private void initViews() {
        bundle = getIntent().getExtras();
        // Needs extras carrying "pid" in the launch intent.
        pid = bundle.getString("pid");
        questionList = findViewById(R.id.rc_QuestionAnswer);
        layoutManager = new LinearLayoutManager(Act_QuestionAnswer.this);
        questionList.setLayoutManager(layoutManager);
        questionList.setNestedScrollingEnabled(true);
        // The loading view doubles as the empty-result message.
        emptyView = findViewById(R.id.loading);
    }

    private void showAskDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_ask_question);

        dialog.findViewById(R.id.img_dlg_ask_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final EditText et_dlg_ask = dialog.findViewById(R.id.et_dlg_ask_question);
        dialog.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String question = et_dlg_ask.getText().toString();
                // Questions shorter than 10 characters are rejected locally and no request is
                // sent. For example, 9 characters only shows a toast.
                if (question.length() < 10) {
                    ToastHelper.showToast(Act_QuestionAnswer.this, "طول پیام کوتاه است");
                } else {
                    long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
                    // The Uri builder is used only to form-encode the fields. getEncodedQuery
                    // below turns them into a percent-encoded a=b&c=d string that is sent as the
                    // POST body.
                    Uri requestBody = new Uri.Builder().appendQueryParameter("uid", AppConfig.userId).appendQueryParameter("pid", pid).appendQueryParameter("question_id", "0").appendQueryParameter("what", "QA").appendQueryParameter("msg", question).build();
                    String query = requestBody.getEncodedQuery();
                    new HttpPostTask(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            if (result.equals("errordade")) {
                                ToastHelper.showToast(getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                            } else {
                                // Replies other than "ok", "err" and the error marker give no
                                // feedback. The ask dialog stays open unless the reply is "ok", so
                                // the text can be sent again.
                                if (result.equals("ok")) {
                                    showSuccessDialog();
                                    dialog.dismiss();
                                } else if (result.equals("err")) {
                                    ToastHelper.showToast(Act_QuestionAnswer.this, getString(R.string.problem));
                                }
                            }
                        }
                    }, false, Act_QuestionAnswer.this, "", query).execute(getString(R.string.url) + "/getQuestionAnswer.php?n=" + n);
                }
            }
        });

        // The copied attributes are widened to full width and applied after show().
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);
    }

    private void loadQuestions() {
        // A ten-digit value between 1000000000 and 9999999999, sent as "n".
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Act_QuestionAnswer.this, getString(R.string.problem));
                } else {
                    showQuestions(result);
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getQuestionAnswer.php?what=getQA&pid=" + pid + "&n=" + n + "&page=0");
    }

    private void showSuccessDialog() {
        MessageDialog dialog = new MessageDialog(Act_QuestionAnswer.this, "", "سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد");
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

    public void askQuestion(View view) {
        if (AppConfig.userId.equals("0")) {
            ShopUtils.showLoginRequired(this);
        } else {
            showAskDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is styled before super.onCreate.
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qa);
        initViews();
        loadQuestions();
        setupToolbar();
    }

}
