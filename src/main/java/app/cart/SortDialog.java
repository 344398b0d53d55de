/*
 * Lets the user pick a product sort order from a radio list. It rewrites currentQuery with the
 * chosen sort key and a reset page, then reports the result through SortListener. It reuses the
 * "positon" layout, hiding its progress views and showing its list. Callers set currentQuery and
 * the listener before the user picks. The selection lives in the adapter and starts at index 5.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import telbevik.net.app.R;

public class SortDialog {

    private Activity activity;
    private Dialog dialog;
    private ListView list;
    private ArrayAdapter<String> adapter;
    private SortListener listener;
    /**
     * Must be non-null when a row is clicked. It is rewritten in place, so after a choice it holds
     * the new query.
     */
    public String currentQuery;

    public SortDialog(Activity activity) {
        this.activity = activity;
        setup();
    }

    private void setup() {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.positon);
        ProgressBar bar = dialog.findViewById(R.id.progress);
        TextView labelProgress = dialog.findViewById(R.id.tvpos);
        labelProgress.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        list = dialog.findViewById(R.id.poslist);
        list.setVisibility(View.VISIBLE);
        setupAdapter();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    private void setupAdapter() {
        // Six labels; their indexes 0 to 5 match switch cases 0 to 5 in applySort.
        final String[] KINDS =
                {
                        activity.getString(R.string.sort_alphabet),
                        activity.getString(R.string.sort_top_visit),
                        activity.getString(R.string.sort_top_sold),
                        activity.getString(R.string.sort_price_asc),
                        activity.getString(R.string.sort_price_desc),
                        activity.getString(R.string.sort_newest)
                };


        // setupAdapter runs once, from setup, so this creates the adapter on that first call.
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(activity, R.layout.item_radiobutton, R.id.ch_checkboxadapter, KINDS) {
                // Starts at 5, so the newest option shows as checked when the dialog first opens.
                int selectedIndex = 5;

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates only when the list has no row to recycle.
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.item_radiobutton, null);
                    }

                    AppCompatRadioButton radioButton = convertView.findViewById(R.id.ch_checkboxadapter);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {


                        // Gray tint when unchecked and green when checked.
                        radioButton.setSupportButtonTintList(new ColorStateList(
                                new int[][]
                                        {
                                                new int[]{-android.R.attr.state_checked},
                                                new int[]{android.R.attr.state_checked},
                                        },
                                new int[]
                                        {
                                                Color.parseColor("#676767"),
                                                Color.parseColor("#4EAA62")
                                        }
                        ));


                        radioButton.invalidate();
                    }


                    // Checked state is set again on every bind, so a recycled row never keeps a
                    // stale check.
                    radioButton.setChecked(position == selectedIndex);
                    // The tag carries the row's position to the click handler, which uses it as
                    // the new selectedIndex.
                    radioButton.setTag(position);
                    radioButton.setText(KINDS[position]);

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            selectedIndex = (Integer) v.getTag();


                            // Redraws the rows so the previously checked radio button clears.
                            notifyDataSetChanged();
                            applySort();

                        }
                    });

                    return convertView;

                }

                // rebuilds the query with the chosen sort and the first page
                private void applySort() {

                    String kindName = "";
                    // Removes any previous sort and whatever follows it. For example,
                    // "cat=3&sort=alpha&page=2" becomes "cat=3", and choosing index 3 then yields
                    // "cat=3&sort=price_asc&page=0".
                    if (currentQuery.contains("&sort")) {
                        currentQuery = currentQuery.substring(0, currentQuery.indexOf("&sort"));
                    }

                    // Handles a query that has a page but no sort, for example "cat=3&page=1"
                    // becomes "cat=3".
                    if (currentQuery.contains("page")) {
                        currentQuery = currentQuery.substring(0, currentQuery.indexOf("&page"));
                    }

                    switch (selectedIndex) {
                        case 0:
                            currentQuery += "&sort=alpha";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 1:
                            currentQuery += "&sort=numvisit";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 2:
                            currentQuery += "&sort=numforush";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 3:
                            currentQuery += "&sort=price_asc";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 4:
                            currentQuery += "&sort=price_desc";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 5:
                            currentQuery += "&sort=id_desc";
                            kindName = KINDS[selectedIndex];
                            break;
                        case 6:
                            currentQuery += "&sort=takhfif";
                            kindName = KINDS[selectedIndex];
                            break;
                        default:
                            break;
                    }


                    // Every new sort starts again from the first page.
                    currentQuery += "&page=0";

                    // kindName is the label of the chosen row, and the query is the rebuilt one.
                    listener.onSortSelected(kindName, currentQuery);
                    dialog.dismiss();
                    dialog.dismiss();
                }
            };
        }
        list.setAdapter(adapter);

    }


    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    /**
     * The size was already applied in setup, so this only shows the dialog.
     */
    public void show() {
        dialog.show();
    }
}
