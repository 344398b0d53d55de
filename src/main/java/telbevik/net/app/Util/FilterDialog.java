/*
 * Builds the filter dialog once in the constructor and keeps two copies of each choice: the live
 * widgets and the applied values that the getters return. Apply copies widget contents into the
 * applied values and calls onFiltersApplied; clear resets both copies and calls onFiltersCleared.
 * setResults fills the attribute checkboxes from a list reply, while the set of chosen value ids
 * lives on across rebuilds.
 */
package telbevik.net.app.Util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

import app.cart.FilterListener;
import telbevik.net.app.R;

/**
 * Filters of a product list: price from/to, attribute values and "in stock only". The attribute
 * choices come from the list reply: "filters":[{"name":s,"items":[{"id":s,"name":s}]}]. The getters
 * give what the last apply chose: the value ids comma-joined, "1" for in stock only.
 */
public class FilterDialog {

    private Activity activity;
    private Dialog dialog;
    /**
     * Must be set through setCallback before apply or clear is tapped, since both handlers call
     * it.
     */
    private FilterListener callback;
    private EditText priceFrom, priceTo;
    private CheckBox stockOnly;
    private LinearLayout attributes;
    /**
     * Ids of checked attribute values, kept in insertion order with duplicates dropped; checking
     * values 7 and then 3 gives 7,3 on apply.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * The applied values change only on apply or clear, so edits left unapplied are not seen by
     * the getters; stock is "1" or "0".
     */
    private String priceFromValue = "", priceToValue = "", stockValue = "0", filtersValue = "";

    public FilterDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_filter);
        priceFrom = dialog.findViewById(R.id.et_filter_price_from);
        priceTo = dialog.findViewById(R.id.et_filter_price_to);
        stockOnly = dialog.findViewById(R.id.ch_filter_mojud);
        attributes = dialog.findViewById(R.id.ln_filter_attrs);
        dialog.findViewById(R.id.tv_filter_apply).setOnClickListener(view -> {
            priceFromValue = priceFrom.getText().toString().trim();
            priceToValue = priceTo.getText().toString().trim();
            stockValue = stockOnly.isChecked() ? "1" : "0";
            // An empty set joins to an empty string.
            filtersValue = TextUtils.join(",", selected);
            dialog.dismiss();
            callback.onFiltersApplied();
        });
        dialog.findViewById(R.id.tv_filter_clear).setOnClickListener(view -> {
            priceFromValue = "";
            priceToValue = "";
            stockValue = "0";
            filtersValue = "";
            priceFrom.setText("");
            priceTo.setText("");
            stockOnly.setChecked(false);
            selected.clear();
            // Only CheckBox children are unchecked; the group titles are TextViews and are
            // skipped.
            for (int i = 0; i < attributes.getChildCount(); i++) {
                if (attributes.getChildAt(i) instanceof CheckBox) {
                    ((CheckBox) attributes.getChildAt(i)).setChecked(false);
                }
            }
            dialog.dismiss();
            callback.onFiltersCleared();
        });

        // Copying the current attributes first keeps the window's other settings; only the width
        // becomes the full screen width and the height fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public void setCallback(FilterListener callback) {
        this.callback = callback;
    }

    public void show() {
        dialog.show();
    }

    public String getPriceFrom() {
        return priceFromValue;
    }

    public String getPriceTo() {
        return priceToValue;
    }

    public String getFilters() {
        return filtersValue;
    }

    public String getStockFilter() {
        return stockValue;
    }

    /**
     * Rebuilds the attribute choices from a reply that carries "filters"; chosen values stay
     * chosen. A reply without it (a later page) leaves them as they are.
     */
    public void setResults(String json) {
        JSONArray groups;
        try {
            // Unparseable JSON or a reply without filters returns early and leaves the current
            // checkboxes.
            groups = new JSONObject(json).optJSONArray("filters");
        } catch (JSONException e) {
            return;
        }
        if (groups == null) {
            return;
        }
        // Every box is rebuilt, so its checked state comes from selected rather than from the old
        // views.
        attributes.removeAllViews();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray values = group == null ? null : group.optJSONArray("items");
            // A group without an items array adds neither a title nor boxes.
            if (values == null) {
                continue;
            }
            TextView title = new TextView(activity);
            title.setText(group.optString("name"));
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(Color.parseColor("#212121"));
            title.setPadding(0, 16, 0, 4);
            attributes.addView(title);
            for (int j = 0; j < values.length(); j++) {
                JSONObject value = values.optJSONObject(j);
                final String id = value.optString("id");
                CheckBox box = new CheckBox(activity);
                box.setText(value.optString("name"));
                box.setTextColor(Color.parseColor("#424242"));
                box.setChecked(selected.contains(id));
                // The listener is set after setChecked, so restoring a box's state doesn't touch
                // selected.
                box.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
                    if (checked) {
                        selected.add(id);
                    } else {
                        selected.remove(id);
                    }
                });
                attributes.addView(box);
            }
        }
        // The section title shows only when at least one title or box was added.
        dialog.findViewById(R.id.tv_filter_attrs_title).setVisibility(attributes.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
