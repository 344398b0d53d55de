/*
 * Lists product questions in a RecyclerView; each row shows the question, its answers and a button
 * for posting a new answer. A tap on that button goes through onAskClicked, which asks a
 * signed-out user to log in and otherwise opens the answer dialog. The dialog posts the text with
 * the user id, productId and question id to the server. On an "ok" reply it shows a success
 * message and closes. productId is a public field the caller sets. The context must be an
 * Activity, because the network task and the message dialog take it cast to one.
 */
package app.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import telbevik.net.app.R;

import app.cart.AppConfig;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private LayoutInflater inflater;
    private List<Question> questions;
    private Context context;
    /**
     * Sent as "pid" with every answer; it must be set before a user submits, since the adapter
     * never assigns it.
     */
    public String productId;

    public QuestionAdapter(Context context, List<Question> questions) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.questions = questions;
            this.context = context;
        }
    }

    /**
     * Each call builds a new dialog; the questionId passed in is captured by the submit listener
     * and sent as "question_id".
     */
    private void showAskDialog(String questionId) {
        Dialog dialog = new Dialog(context, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_ask_question);
        TextView title = dialog.findViewById(R.id.tv_dlg_ask_q_title);
        title.setText("به این سوال پاسخ دهید");
        dialog.findViewById(R.id.img_dlg_ask_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        EditText answerEditText = dialog.findViewById(R.id.et_dlg_ask_question);
        ((TextView) dialog.findViewById(R.id.bt_dlg_ask_submit)).setText("ثبت پاسخ");
        dialog.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = answerEditText.getText().toString();
                // Answers shorter than ten characters are rejected with a toast and no request is
                // made; for example, a 9-character text leaves the dialog open.
                if (text.length() < 10) {
                    ToastHelper.showToast(context, "طول پیام کوتاه است");
                    return;
                }
                // random value sent as the "n" query parameter of the request URL
                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                // "what" is fixed to "QA", and Uri.Builder percent-encodes every value, so spaces
                // and non-ASCII message text survive.
                String encodedParams = new Uri.Builder().appendQueryParameter("uid", AppConfig.userId).
                        appendQueryParameter("pid", productId).
                        appendQueryParameter("question_id", questionId).
                        appendQueryParameter("what", "QA").
                        appendQueryParameter("msg", text).build().getEncodedQuery();
                new HttpPostTask(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The reply is matched exactly. "errordade" shows a connection toast, "ok"
                        // shows the success dialog and closes this one, and "err" shows the
                        // problem string. Any other reply leaves the dialog open with no message.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(context, "اتصال اینترنت را بررسی کنید");
                        } else if (result.equals("ok")) {
                            showSuccessDialog();
                            dialog.dismiss();
                        } else if (result.equals("err")) {
                            ToastHelper.showToast(context, context.getString(R.string.problem));
                        }
                    }
                }, false, (Activity) context, "", encodedParams).execute(context.getString(R.string.url) + "/getQuestionAnswer.php?n=" + n);
            }
        });

        // The window attributes are copied so that only width and height change. They are applied
        // after show(), so the dialog spans the screen width and wraps its content height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    private void showSuccessDialog(){
        MessageDialog dialog = new MessageDialog((Activity) context,"","پاسخ شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد");
        dialog.setStyle(MessageDialog.COLOR_SUCCESS);
        dialog.setListener(new ActionListener() {
            @Override
            public void onAction(int which) {
                // Only action 1 closes the message dialog here.
                if (which == 1){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void onAskClicked(String questionId) {
        // A userId of "0" is treated as signed out, so the login prompt is shown instead of the
        // answer dialog.
        if (AppConfig.userId.equals("0")) {
            ShopUtils.showLoginRequired(context);
            return;
        }
        showAskDialog(questionId);
    }

    /**
     * Null is ignored; the first list is adopted by reference and later lists are appended to it.
     */
    public void addQuestions(List<Question> items) {
        if (items != null) {
            if (this.questions == null) {
                this.questions = items;
            } else {
                this.questions.addAll(items);
            }
            notifyDataSetChanged();
            notifyItemInserted(questions.size());
        }
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, int position) {
        final Question question = questions.get(position);

        holder.questionText.setText(question.getText());

        List<InquiryAnswer> answers = question.getAnswers();
        // A recycled row still holds the answers of the question it showed before.
        holder.answersContainer.removeAllViews();
        for (int j = 0; j < answers.size(); j++) {
            final InquiryAnswer answer = answers.get(j);


            // Each answer row is inflated with a null root, which drops the layout parameters
            // declared on its root view, so the container applies its own default ones on addView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_q_answers, null);

            TextView answerText = v.findViewById(R.id.tv_item_answer);
            answerText.setText(answer.getText());
            TextView personText = v.findViewById(R.id.tv_item_answer_person);
            personText.setText(answer.getName());
            holder.answersContainer.addView(v);
        }

        // A new listener is set on every bind, so the button always acts on the question now shown
        // in this row, not one the holder showed earlier.
        holder.askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAskClicked(question.getId());
            }
        });

    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_questionanswer, parent, false);
        return new QuestionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (questions == null) {
            return 0;
        }
        return questions.size();
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView questionText;
        LinearLayout answersContainer;
        Button askButton;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            questionText = itemView.findViewById(R.id.tv_itemquestion_soal);
            answersContainer = itemView.findViewById(R.id.ln_itemquestion_answers);
            askButton = itemView.findViewById(R.id.bt_dlg_ask_submit);
        }

        @Override
        public void onClick(View view) {
            Question currentQuestion = questions.get(getAdapterPosition());
        }
    }
}
