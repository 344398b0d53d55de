/*
 * Fetches FAQ entries as JSON over HTTP GET from faq.php, turns them into FaqItem objects and
 * lists them in a RecyclerView whose rows expand to show each answer. onCreate runs initViews
 * before loadFaqs because the network callback touches loadingView and faqList. The callback hides
 * the loading text, then either shows a toast for the "errordade" result or hands the body to
 * showFaqs. showFaqs creates the FaqAdapter on its first call and appends through addItems after
 * that. Each row keeps its open or closed state as a tag on its header layout.
 */
package telbevik.net.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class FaqAct extends AppCompatActivity {
    private TextView loadingView;
    private RecyclerView faqList;
    private LinearLayoutManager layoutManager;
    private FaqAdapter adapter;

    /**
     * Reads the "FaqActItems" array and maps each element's "id", "question" and "answer" fields;
     * optString turns a missing key into an empty string. A body without that array gives an empty
     * list, and null comes back only when the text is not a JSON object. For example,
     * {"FaqActItems":[{"question":"Q"}]} yields one item with question "Q" and answer "".
     */
    public static List<FaqItem> parseFaqs(String result) {
        try {
            List<FaqItem> list = null;
            JSONObject data = new JSONObject(result);
            JSONArray jsonFaqs = data.optJSONArray("FaqActItems");
            list = new ArrayList<FaqItem>();
            if (jsonFaqs != null) {
                for (int i = 0;
                     i < jsonFaqs.length();
                     i++) {
                    JSONObject jsonFaq = jsonFaqs.optJSONObject(i);
                    FaqItem faqItem = new FaqItem();
                    faqItem.setId(jsonFaq.optString("id"));
                    faqItem.setQuestion(jsonFaq.optString("question"));
                    faqItem.setAnswer(jsonFaq.optString("answer"));
                    list.add(faqItem);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
        return null;
    }

    /**
     * There are three outcomes: a first non-null list installs the adapter, a later non-empty list
     * is appended, and a null list (unparseable body) shows the fixed message.
     */
    private void showFaqs(String result) {
        List<FaqItem> faqs = parseFaqs(result);
        if (faqs != null) {
            if (adapter == null) {
                adapter = new FaqAdapter(this, faqs);
                this.faqList.setAdapter(adapter);
                // An empty first list still installs the adapter, but the list stays hidden and
                // the loading view shows the fixed message instead.
                if (faqs.size() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setText("\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f....");
                } else {
                    this.faqList.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                // Once the adapter exists, an empty list changes nothing on screen.
                if (faqs.size() > 0) {
                    adapter.addItems(faqs);
                }
            }

        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText("\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f....");
        }
    }

    private void setupToolbar() {
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getString(R.string.faq));
        ShopUtils.updateCartBadge(this);

    }

    /**
     * The list is vertical; these views must be bound before loadFaqs, whose callback uses them.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading);
        faqList = findViewById(R.id.rc_faq);
        layoutManager = new LinearLayoutManager(this);
        faqList.setLayoutManager(layoutManager);
        faqList.setNestedScrollingEnabled(true);
    }

    private void loadFaqs() {

        Math.floor(Math.random() * 9000000000.0);

        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String result) {
                // The loading view is hidden before branching; showFaqs may make it visible again
                // to show the fixed message.
                loadingView.setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(FaqAct.this, getString(R.string.problem));
                } else {
                    showFaqs(result);
                }
            }
        };

        // The callback runs when the request finishes; the address is the R.string.url base plus
        // "/faq.php?app=true".
        new HttpGetTask(callback, false, this, "").execute(getString(R.string.url) + "/faq.php?app=true");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_act);
        initViews();
        loadFaqs();
        setupToolbar();

    }

    /**
     * Holds only question and answer text; setId accepts the id field but keeps nothing.
     */
    public static class FaqItem {
        private String question;
        private String answer;

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        // the id is not stored
        public void setId(String id) {

        }
    }

    /**
     * Inner (non-static) adapter; it shows the items of the list it was given and grows that same
     * list when addItems is called.
     */
    public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        private List<FaqItem> items;
        private LayoutInflater inflater;
        private Context context;

        public FaqAdapter(Context context, List<FaqItem> items) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
                this.items = items;
                this.context = context;
            }
        }

        /**
         * The incoming list is appended to the current one with addAll, so the list passed to the
         * constructor is modified in place; a null argument is ignored.
         */
        public void addItems(List<FaqItem> items) {
            if (items != null) {
                if (this.items == null) {
                    this.items = items;
                } else {
                    this.items.addAll(items);
                }
                notifyDataSetChanged();
                notifyItemInserted(this.items.size());
            }
        }

        @Override
        public void onBindViewHolder(final FaqViewHolder holder, int position) {
            FaqItem item = items.get(position);
            holder.questionView.setText(item.getQuestion());
            holder.answerView.setText(item.getAnswer());
            // Holders are reused, so every bind resets the row to closed: tag "close", answer
            // hidden, plus icon.
            holder.headerLayout.setTag("close");
            // A recycled row may have shown another item's answer open.
            holder.answerView.setVisibility(View.GONE);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_plus_icon));
            // toggles the answer between shown and hidden
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag reflects only what this row last showed; tapping swaps it between
                    // "open" and "close" and switches both the answer visibility and the icon.
                    if (holder.headerLayout.getTag().toString().equals("close")) {
                        holder.headerLayout.setTag("open");
                        holder.answerView.setVisibility(View.VISIBLE);
                        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.minus));
                    } else {
                        holder.headerLayout.setTag("close");
                        holder.answerView.setVisibility(View.GONE);
                        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_plus_icon));
                    }
                }
            });
        }


        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = inflater.inflate(R.layout.item_faq, parent, false);
            return new FaqViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when no list is held, so the RecyclerView never indexes a null
            // list.
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }

        /**
         * Caches the four views of one row so binding does not repeat the findViewById lookups.
         */
        class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView questionView;
            TextView answerView;
            ImageView iconView;
            LinearLayout headerLayout;

            public FaqViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                questionView = itemView.findViewById(R.id.tv_faq_question);
                answerView = itemView.findViewById(R.id.tv_faq_answer);
                iconView = itemView.findViewById(R.id.img_itemfaq);
                headerLayout = itemView.findViewById(R.id.ln_faq);
            }


            @Override
            public void onClick(View view) {
                FaqItem faqItem = FaqAdapter.this.items.get(this.getAdapterPosition());
            }


        }
    }
}
