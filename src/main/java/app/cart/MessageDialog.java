/*
 * Builds a titled message dialog with up to three buttons and reports each click to an
 * ActionListener as 1, 2 or 3. The constructor inflates and fills the views but does not show the
 * dialog. Callers set the button texts, style and listener, then call show. Button clicks do not
 * close the dialog, so callers decide when to call dismiss. A body containing the marker "HTML" is
 * rendered as HTML with the marker removed.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import telbevik.net.app.R;

public class MessageDialog {

    /**
     * These colors also select the style in setStyle, which compares them by value.
     */
    public final static int COLOR_WARNING = Color.parseColor("#E83751");
    public final static int COLOR_ERROR = Color.parseColor("#365863");
    public final static int COLOR_SUCCESS = Color.parseColor("#008E2F");

    private Activity activity;
    private Dialog dialog;
    private String bodyText, titleText;
    private TextView bodyView, titleView, okButton, cancelButton, thirdButton;
    private CardView cardTop;
    private ImageView iconView;
    /**
     * Package-private and set only through setListener; it must be set before any button is
     * clicked, since each click calls it directly.
     */
    ActionListener listener;

    public MessageDialog(Activity activity, String title, String body) {
        this.activity = activity;
        this.titleText = title;
        this.bodyText = body;
        initViews();
    }

    private void initViews() {
        dialog = new Dialog(activity, R.style.dialog_navid);

        dialog.setContentView(R.layout.dialog_navid);

        iconView = dialog.findViewById(R.id.dialognavid_img_icon);
        titleView = dialog.findViewById(R.id.dialognavid_tv_title);
        bodyView = dialog.findViewById(R.id.dialognavid_tv_body);
        okButton = dialog.findViewById(R.id.dialognavid_bt_ok);
        cancelButton = dialog.findViewById(R.id.dialognavid_bt_cancel);
        thirdButton = dialog.findViewById(R.id.dialognavid_bt_third);
        cardTop = dialog.findViewById(R.id.dialognavid_cv_top);


        titleView.setText(titleText);

        // For example, "HTML<b>Hi</b>" shows a bold "Hi"; replace removes every occurrence of the
        // marker, wherever it appears.
        if (bodyText.contains("HTML")) {
            bodyView.setText(Html.fromHtml(bodyText.replace("HTML", "")));
        } else {
            bodyView.setText(bodyText);
        }



        setButtonListeners();

    }

    // buttons report 1 (ok), 2 (cancel) and 3 (third) to the listener
    private void setButtonListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onAction(1);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(2);
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(3);
            }
        });

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;

    }

    public void setCancelText(String cancelText) {
        // Setting a cancel text is also what makes the cancel button visible; before that, its
        // visibility is whatever the layout declares.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(cancelText);
    }

    public void setOkText(String okText) {
        okButton.setText(okText);


    }

    public void setStyle(int styleConstant) {

        // Only the three color constants change the card color and icon; any other value leaves
        // both as the layout has them.
        if (styleConstant == COLOR_ERROR) {
            cardTop.setCardBackgroundColor(styleConstant);
            iconView.setBackgroundResource(R.drawable.ic_dialog_error);
        }

        if (styleConstant == COLOR_SUCCESS) {
            cardTop.setCardBackgroundColor(styleConstant);
            iconView.setBackgroundResource(R.drawable.ic_dialog_ok);
        }

        if (styleConstant == COLOR_WARNING) {
            cardTop.setCardBackgroundColor(styleConstant);
            iconView.setBackgroundResource(R.drawable.ic_dialog_warning);
        }


    }

    public void show() {
        // A transparent window background means only the layout's own views are drawn, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // WRAP_CONTENT is applied after show, so the window fits the layout's content.
        dialog.getWindow().setAttributes(lp);

    }


}
