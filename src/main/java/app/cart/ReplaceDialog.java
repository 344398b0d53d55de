/*
 * Shows a dialog with three replacement choices, each a row holding a checkbox and a label.
 * Tapping a row marks only that option, sends the row's label text to the StringCallback and
 * closes the dialog. The constructor inflates, wires and shows the dialog, so setListener must be
 * called right after it, before the user taps. The codes 562, 563 and 564 only link each row's
 * click handler to its case in onOptionSelected.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import telbevik.net.app.R;

public class ReplaceDialog {

    private Activity activity;
    private Dialog dialog;
    private StringCallback listener;
    private CheckBox callCheck, bestCheck, removeCheck;
    private TextView callText, bestText, removeText;

    public ReplaceDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity, R.style.DialogStyler);
        this.dialog.setContentView(R.layout.dialog_sabad_replacement);
        setupListeners();
        show();
    }

    private void setupListeners() {
        // Clicks are caught on the whole row, not only on the checkbox; best is 564, remove is 563
        // and call is 562.
        this.dialog.findViewById(R.id.ln_replace_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionSelected(564);
            }
        });

        this.dialog.findViewById(R.id.ln_replace_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionSelected(563);
            }
        });

        this.dialog.findViewById(R.id.ln_replace_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionSelected(562);
            }
        });

        // These lookups happen after the click handlers are attached, which works because clicks
        // only arrive once the dialog is shown.
        bestText = dialog.findViewById(R.id.tv_replace_best);
        removeText = dialog.findViewById(R.id.tv_replace_remove);
        callText = dialog.findViewById(R.id.tv_replace_call);
        bestCheck = dialog.findViewById(R.id.ch_replace_best);
        removeCheck = dialog.findViewById(R.id.ch_replace_remove);
        callCheck = dialog.findViewById(R.id.ch_replace_call);
    }


    /**
     * Clearing all options first means at most one row is highlighted and checked. The listener
     * gets the visible label text, not the numeric code.
     */
    private void onOptionSelected(int optionCode) {

        resetOptions();
        int selectedColor = ContextCompat.getColor(this.activity, R.color.tab_selected_color);
        switch (optionCode) {
            case 562:
                callText.setTextColor(selectedColor);
                callCheck.setChecked(true);
                listener.onResult(callText.getText().toString());
                break;
            case 563:
                removeText.setTextColor(selectedColor);
                removeCheck.setChecked(true);
                listener.onResult(removeText.getText().toString());
                break;
            case 564:
                bestText.setTextColor(selectedColor);
                bestCheck.setChecked(true);
                listener.onResult(bestText.getText().toString());
                break;
            default:
                break;
        }
        // The dialog closes after every selection, including an unknown code.
        dialog.dismiss();


    }

    private void resetOptions() {
        int color = ContextCompat.getColor(activity, R.color.tint_color);
        bestText.setTextColor(color);
        removeText.setTextColor(color);
        callText.setTextColor(color);

        bestCheck.setChecked(false);
        removeCheck.setChecked(false);
        callCheck.setChecked(false);

    }

    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full screen width, with the height fitted to the three rows.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
