/*
 * Shows a titled dialog that lists the given strings, with an optional icon, and reports a tap as
 * the row's position. The constructor stores its arguments and opens the dialog right away.
 * LocationAdapter renders the rows. On a tap the callback gets the zero-based index as a string,
 * for example "0" for the first row, and the dialog then closes.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class ListDialog {

    private Activity activity;
    private StringCallback callback;
    private String[] items;
    private String title;
    private Drawable icon;
    private Typeface typeface;
    private String selectedId;

    public ListDialog(StringCallback callback,Context context, String[] items, Drawable icon, String title, String selectedId) {
        this.callback = callback;
        this.items = items;
        this.icon = icon;
        // The context must be an Activity; any other Context fails this cast.
        this.activity = (Activity) context;
        this.title = title;
        this.selectedId = selectedId;
        typeface = ShopUtils.getAppTypeface(activity);
        show();
    }

    private void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_list_ln);
        TextView textView = dialog.findViewById(R.id.ostan_shahrestan);
        textView.setTypeface(typeface);
        textView.setText(title);
        ImageView pic = dialog.findViewById(R.id.dialoglist_icon);
        // A null icon hides the image view, leaving only the title.
        if (icon == null)
            pic.setVisibility(View.GONE);
        else
            pic.setImageDrawable(icon);
        ListView listView = dialog.findViewById(R.id.lv);
        LocationAdapter adapter = new LocationAdapter(activity, items);
        // The row showing selectedId gets the tick.
        adapter.selectedValue = selectedId;
        listView.setAdapter(adapter);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        // Removes the default window background behind the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Callers map the index back to their own list; CityPicker does this with
                // Integer.parseInt.
                callback.onResult(String.valueOf(position));
                dialog.dismiss();
            }
        });
    }
}
