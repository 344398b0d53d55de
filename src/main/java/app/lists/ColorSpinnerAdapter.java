/*
 * Builds spinner rows from a list of strings, using the same layout for the closed spinner and its
 * drop-down. An entry containing "#" is drawn as a color swatch, and any other entry as plain
 * black text on a transparent background.
 */
package app.lists;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import telbevik.net.app.R;

public class ColorSpinnerAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final List<String> items;

    public ColorSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.propertiesadapter_spineritem,R.id.text, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position,parent);
    }

    // Items containing "#" are treated as color codes and shown as a color swatch
    private View buildView(final int position, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so every row starts
        // from the layout's default look before the color settings below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.propertiesadapter_spineritem, parent, false);
        TextView t = v.findViewById(R.id.text);
        // The whole entry goes to Color.parseColor, which accepts forms such as "#FF0000" or
        // "#80FF0000" and throws IllegalArgumentException otherwise, so an entry like "red #1"
        // fails. The text color matches the background, which hides the text and leaves only a
        // 100-pixel-wide block of color.
        if (items.get(position).contains("#")) {
            t.setText(items.get(position));
            t.setBackgroundColor(Color.parseColor(items.get(position)));
            t.setTextColor(Color.parseColor(items.get(position)));
            t.setWidth(100);
        }else{
            t.setText(items.get(position));
            t.setTextColor(Color.BLACK);
            t.setBackgroundColor(Color.TRANSPARENT);
        }

        return v;
    }

}
