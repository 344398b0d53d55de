/*
 * Shows a full-screen dialog with a text field and a submit button, and the constructor opens it
 * at once. A text watcher enables the button only while the text has at least three characters. A
 * click checks the same rule again: it either passes the text to the StringCallback and closes the
 * dialog, or shows a toast. setListener must be called before the user can submit, because submit
 * calls the listener directly.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import telbevik.net.app.R;

/**
 * نمایش دیالوگ کامنت
 */

public class DescriptionDialog {

    private Activity activity;
    private Dialog dialog;
    private EditText commentInput;
    private Button submitButton;
    private StringCallback listener;

    public DescriptionDialog(Activity ac) {
        activity = ac;

        dialog = new Dialog(activity, R.style.MaterialDialogSheet);

        dialog.setContentView(R.layout.dialog_sabadtozihat);
        // Resizes the window when the keyboard opens, so the keyboard does not cover the field and
        // the button.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bindViews();
        // The dialog is visible as soon as it is constructed, so callers only attach the listener
        // afterwards.
        show();
    }

    private void bindViews() {
        submitButton = dialog.findViewById(R.id.bt_dialogtizhat_submit);

        commentInput = dialog.findViewById(R.id.et_dialogtihat_tozihat);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, "ab" disables the button and "abc" enables it; the button's state
                // before any typing comes from the layout.
                if (commentInput.getText().toString().length() >= 3) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same three-character rule as the watcher; with a shorter text the user gets the
                // toast and the dialog stays open.
                if (commentInput.getText().toString().length() >= 3) {
                    submit();
                } else {
                    ToastHelper.showToast(activity, "توضیحات را وارد کنید");
                }
            }
        });

        dialog.findViewById(R.id.img_dialogtozihat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void submit() {


        // The callback receives the text before the dialog closes.
        listener.onResult(commentInput.getText().toString());
        dialog.dismiss();
    }

    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        // The MATCH_PARENT size is applied after show, to the window the dialog now has.
        dialog.getWindow().setAttributes(lp);
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }
}
