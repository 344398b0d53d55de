/*
 * Builds a two-field input dialog and shows it from the constructor, so the dialog is already on
 * screen when the caller gets the object. setHints, setInputType and setListener then adjust the
 * views bound in buildDialog. Tapping submit passes both field texts to the listener, which must
 * be set before the user taps, but does not close the dialog: the caller decides when to call
 * dismiss().
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.shop.ShopUtils;
import telbevik.net.app.R;

public class InputDialog {
    Activity activity;
    String title;

    public void dismiss() {
        dialog.dismiss();
    }

    Dialog dialog;
    EditText field1Input;
    EditText field2Input;
    String label1;
    String label2;
    String submitText;
    OnSubmitListener listener;

    public void setHints(String s1, String s2) {
        // Only the second hint is kept in a field; the first goes straight to its view.
        this.hint2 = s2;
        field1Input.setHint(s1);
        field2Input.setHint(hint2);
    }

    String hint2;
    Typeface regularFont;
    Typeface titleFont;

    public InputDialog(Activity context, String title, String field1_label, String field2_label, String submit_label) {
        activity = context;
        this.title = title;
        this.label1 = field1_label;
        this.label2 = field2_label;
        this.submitText = submit_label;
        buildDialog();
    }

    private void buildDialog() {
        regularFont = ShopUtils.getTypefaceForContext(activity);
        titleFont = ShopUtils.getAppTypeface(activity);

        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialig2input);

        field1Input = dialog.findViewById(R.id.dg_field1);
        field1Input.setTypeface(regularFont);
        field2Input = dialog.findViewById(R.id.dg_field2);
        field2Input.setTypeface(regularFont);
        // The title view appears only for a non-empty title; otherwise it keeps its layout
        // visibility.
        if (title.length() > 0) {
            TextView titleView = dialog.findViewById(R.id.dialog_tv_title);
            titleView.setTypeface(titleFont);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        }
        TextView field1 = dialog.findViewById(R.id.dg_tv_field1);
        field1.setTypeface(regularFont);
        field1.setText(label1);
        TextView field2 = dialog.findViewById(R.id.dg_tv_field2);
        field2.setTypeface(titleFont);
        field2.setText(label2);
        TextView submit = dialog.findViewById(R.id.dg_tv_submit);
        submit.setText(submitText);
        submit.setTypeface(regularFont);
        // The listener is read when the tap happens, not at build time, so setting it after
        // construction works.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(field1Input.getText().toString(), field2Input.getText().toString());
            }
        });

        // The window is set to full width and content height, and these attributes are applied
        // after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }

    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }


    public void setInputType(int type, boolean thousandSeparator) {
        field1Input.setRawInputType(type);
        field2Input.setRawInputType(type);
        // Thousands formatting is added to the first field only; the second gets the input type
        // alone.
        if (thousandSeparator) {
            field1Input.addTextChangedListener(new ThousandsTextWatcher(field1Input));
        }
    }

    public interface OnSubmitListener {
        public void onSubmit(String value, String value2);
    }
}
