/*
 * Shows a long toast whose view is a custom TextView: white text in the app's number font,
 * right-aligned, on a rounded background drawable, and padded. The message is passed to makeText
 * and set again on the custom view, which setView puts in place of the default view before show().
 */
package app.cart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import telbevik.net.app.R;

public class ToastHelper {
    public static void showToast(Context context, String msg) {
        Typeface typeface = ResourcesCompat.getFont(context, R.font.iransans_number);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

        TextView textView = new TextView(context);
        textView.setBackgroundColor(Color.parseColor("#cc273D74"));
        textView.setBackgroundResource(R.drawable.tags_rounded_corners);
        textView.setTextColor(Color.WHITE);
        // getDimension returns pixels, so the size is given in pixel units to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toast));
        textView.setTypeface(typeface);
        textView.setPadding(10, 10, 10, 12);
        textView.setText(msg);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.RIGHT);
        toast.setView(textView);

        toast.show();
    }
}
