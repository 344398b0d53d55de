/*
 * Builds a feedback form for an order. The constructor fetches the form's options from the server.
 * showFeedbackDialog turns the JSON reply into a dialog with five mood icons, two groups of toggle
 * rows taken from the "zaf" and "ghovat" arrays, and a comment box. The chosen mood is kept in the
 * emoji field and the ticked row ids in two lists, which SubmitListener reads when the user
 * submits. The callback field, set through setCallback, is what DeleteResponseCallback finally
 * calls with the order code.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class FeedbackDialog {
    Context context;
    private Typeface typeface;
    /**
     * Label of the chosen mood, sent as the emoji parameter. It is empty until an icon is tapped
     * and is reset to empty each time the dialog is built.
     */
    String emoji="";
    private ImageView angryIcon,unhappyIcon,pokerfaceIcon,happyIcon,veryHappyIcon;

    private void initTypeface() {
        typeface = ShopUtils.getDefaultTypeface(context);
    }
    /**
     * Makes all five icons fully opaque (255), so each click handler can then dim the four it did
     * not pick.
     */
    private void resetEmojiAlpha() {
                            happyIcon.setAlpha(255);
                            unhappyIcon.setAlpha(255);
                            pokerfaceIcon.setAlpha(255);
                            angryIcon.setAlpha(255);
                            veryHappyIcon.setAlpha(255);
    }

    /**
     * Only starts the download; the dialog appears later from the reply callback. n is
     * floor(random × 9000000000) + 1000000000, so it always has ten digits, from 1000000000 up to
     * 9999999999.
     */
    public FeedbackDialog(final Context context, String order_code) {

        //random value appended to the request URL
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
       new HttpGetTask(new StringCallback() {
           @Override
           public void onResult(String res) {
               if (res.equals("errordade"))
                   ToastHelper.showToast(context, context.getString(R.string.error_dade));
               else {
                   showFeedbackDialog(res, order_code);
               }
                   }
       }, Boolean.TRUE, (Activity) context, context.getString(R.string.loading))
                .execute(context.getString(R.string.url) + "getNazarSanji.php?n=" + n);
    // This field, not the constructor parameter, is what showFeedbackDialog, SubmitListener and
    // the response callbacks read.
    this.context=context;
    initTypeface();
    }

    /**
     * Parses res and fills the dialog. If the JSON cannot be parsed, an error toast is shown and
     * the dialog never opens.
     */
    public void showFeedbackDialog(String res, final String order_code){
        final Dialog dialog = new Dialog(context,R.style.DialogStyler);
        dialog.setContentView(R.layout.checkbox_dialog);
        TextView tv1 = dialog.findViewById(R.id.tv1);
        tv1.setTypeface(typeface);
        TextView tv2 = dialog.findViewById(R.id.tv2);
        tv2.setTypeface(typeface);
        TextView tv3 = dialog.findViewById(R.id.tv3);
        tv3.setTypeface(typeface);
        emoji="";
        angryIcon=dialog.findViewById(R.id.e_angry);

        unhappyIcon=dialog.findViewById(R.id.e_unhappy);
        pokerfaceIcon=dialog.findViewById(R.id.e_pokerface);
        happyIcon=dialog.findViewById(R.id.e_happy);
        veryHappyIcon=dialog.findViewById(R.id.e_veryhappy);
            // Each icon handler first restores all alphas, then stores its own label and dims the
            // other four to 80. Only the latest pick stays fully visible, and tapping a second
            // icon replaces the first label.
            angryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetEmojiAlpha();
                    emoji="عصبانی";
                    unhappyIcon.setAlpha(80);
                    pokerfaceIcon.setAlpha(80);
                    happyIcon.setAlpha(80);
                    veryHappyIcon.setAlpha(80);
                }
            });
            unhappyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetEmojiAlpha();
                    emoji="ناراحت";
                    angryIcon.setAlpha(80);
                    pokerfaceIcon.setAlpha(80);
                    happyIcon.setAlpha(80);
                    veryHappyIcon.setAlpha(80);
                }
            });
            pokerfaceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetEmojiAlpha();
                    emoji="پوکرفیس";
                    unhappyIcon.setAlpha(80);
                    angryIcon.setAlpha(80);
                    happyIcon.setAlpha(80);
                    veryHappyIcon.setAlpha(80);
                }
            });
            happyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetEmojiAlpha();
                    emoji="خوشحال";
                    unhappyIcon.setAlpha(80);
                    pokerfaceIcon.setAlpha(80);
                    angryIcon.setAlpha(80);
                    veryHappyIcon.setAlpha(80);
                }
            });
            veryHappyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetEmojiAlpha();
                    emoji="خیلی خوشحال";
                    unhappyIcon.setAlpha(80);
                    pokerfaceIcon.setAlpha(80);
                    happyIcon.setAlpha(80);
                    angryIcon.setAlpha(80);
                }
            });
        LinearLayout zafLn = dialog.findViewById(R.id.zafLn);

        // Holds the ids of ticked "zaf" rows, each taken from the row's tag. It is a raw List, so
        // SubmitListener casts each entry back to String.
        final List checkedIds = new ArrayList<>();

        float scale = context.getResources().getDisplayMetrics().density;
        // Converts a row height of 35 dp to pixels; for example, density 2.0 gives 70 px. The
        // margins below are plain pixels, not scaled.
        int dpAsPixels = (int) (35 * scale);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpAsPixels);
        lp.setMargins(0, 5, 0, 5);
        // A transparent drawable replaces the checkbox mark, so a row shows no box, only the
        // rdstat background.
        ColorDrawable tra = new ColorDrawable(Color.TRANSPARENT);

        try {
            // optJSONArray gives null when "zaf" is absent, which lists no rows.
            JSONArray jsonArray = new JSONObject(res).optJSONArray("zaf");
            for (int i = 0; jsonArray != null && i < jsonArray.length();i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                // optString returns an empty string when "id" or "val" is missing from the entry.
                String zaf_id = item.optString("id");
                String zaf_val = item.optString("val");
                View row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkboxrows, null);
                final CheckBox cb = row.findViewById(R.id.check);
                cb.setTypeface(typeface);

                // The tag carries the row's id, so the listener below can add or remove it without
                // a separate lookup.
                cb.setTag(zaf_id);
                cb.setText(zaf_val);
                cb.setGravity(Gravity.CENTER);
                cb.setLayoutParams(lp);
                cb.setButtonDrawable(tra);
                cb.setBackgroundResource(R.drawable.rdstat);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Ticking adds the id and unticking removes its first matching copy.
                            // The list therefore matches the ticked rows as long as ids are
                            // distinct, in the order they were ticked.
                            if (b)
                                checkedIds.add(cb.getTag().toString());
                            else
                                checkedIds.remove(cb.getTag().toString());
                        }
                    });
                zafLn.addView(row);
            }

            LinearLayout ghovatLn = dialog.findViewById(R.id.ghovatLn);

            // Uses the same scheme as checkedIds, for the "ghovat" array. Both lists are handed to
            // SubmitListener below.
            final List checkedGhovatIds = new ArrayList<>();
            // The reply is parsed a second time to read "ghovat"; if that array is missing,
            // ghovatLn stays empty.
            jsonArray = new JSONObject(res).optJSONArray("ghovat");
            for (int i = 0; jsonArray != null && i < jsonArray.length();i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                String ghovat_id = item.optString("id");
                String ghovat_val = item.optString("val");
                View row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkboxrows, null);
                final CheckBox cb = row.findViewById(R.id.check);

                cb.setTypeface(typeface);
                cb.setTag(ghovat_id);
                cb.setBackgroundResource(R.drawable.rdstat);
                cb.setText(ghovat_val);
                cb.setLayoutParams(lp);
                cb.setGravity(Gravity.CENTER);
                cb.setButtonDrawable(tra);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b)
                            checkedGhovatIds.add(cb.getTag().toString());
                        else
                            checkedGhovatIds.remove(cb.getTag().toString());
                    }
                });

                ghovatLn.addView(row);
            }

            final EditText comment = dialog.findViewById(R.id.nazarman);
            comment.setTypeface(typeface);
            Button submitBtn = dialog.findViewById(R.id.submit);
            submitBtn.setTypeface(typeface);
            // The submit button is wired only when the reply parses. After a JSONException the
            // problem is told and no dialog is shown.
            submitBtn.setOnClickListener(new SubmitListener(this,checkedIds, checkedGhovatIds,comment,order_code,dialog));
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast is the only outcome of an unparseable reply. return skips show(), so the
            // partly built dialog is dropped.
            ToastHelper.showToast(context, context.getString(R.string.error_dade));
            return;
        }

        // Starts from a copy of the window's current attributes and widens it to MATCH_PARENT. The
        // result is applied only after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Receives the order code once the feedback is saved and the removal request answers "ok". It
     * is assigned only through setCallback.
     */
    public ResultCallback callback;
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
