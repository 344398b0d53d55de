/*
 * Shows a list of strings, drawing every row from a newly inflated layout in the app typeface. The
 * row whose text equals selectedValue gets its image shown.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class LocationAdapter extends ArrayAdapter<String> {
    Context context;
    ArrayList<String> labels;
    String[] items;
    Typeface typeface;
    public String selectedValue;

    public LocationAdapter(@NonNull Context context, String[] items) {

        super(context, R.layout.ostan_shahrestan_ln, R.id.title, items);
        this.context = context;
        this.items = items;
        // The context has to be an Activity because the typeface lookup takes one; any other
        // Context throws ClassCastException here.
        typeface = ShopUtils.getAppTypeface((Activity) context);

    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No convertView is reused, so every call inflates a fresh row.
        View row = inflater.inflate(R.layout.ostan_shahrestan_row, viewGroup, false);
        TextView name = row.findViewById(R.id.onvan);
        name.setTypeface(typeface);
        if (items == null) {
            name.setText(labels.get(i));
        } else {
            name.setText(items[i]);
        }

        // If selectedValue is null, the image keeps its layout default. "-1" hides it on every
        // row. Otherwise only the matching row shows it; for example, "B" over items {"A","B"}
        // hides row 0 and shows row 1.
        if (selectedValue != null) {
            ImageView img = row.findViewById(R.id.img_row_ostanshahrestan);
            if (selectedValue.equals("-1") || !selectedValue.equals(items[i])) {
                img.setVisibility(View.INVISIBLE);
            } else {
                if (selectedValue.equals(items[i])) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        }


        return row;
    }
}
