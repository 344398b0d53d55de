/*
 * Sends the filled-in feedback form when the submit button is pressed. It reads the ticked ids
 * collected by FeedbackDialog, the comment text and the chosen mood. It encodes these, with the
 * user id and order code, as a form body and POSTs it to shoopingCart.php, and
 * SubmitResponseCallback handles the reply.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import app.shop.ShopUtils;
import telbevik.net.app.R;

class SubmitListener implements View.OnClickListener {
    final FeedbackDialog feedbackDialog;
    final List checkedIds;
    final List checkedGhovatIds;
    final EditText commentInput;
    final String orderCode;
    final Dialog dialog;

    SubmitListener(FeedbackDialog feedbackDialog, List checkedIds, List checkedGhovatIds, EditText commentInput, String orderCode, Dialog dialog) {
        this.feedbackDialog = feedbackDialog;
        this.checkedIds = checkedIds;
        this.checkedGhovatIds = checkedGhovatIds;
        this.commentInput = commentInput;
        this.orderCode = orderCode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        //join the selected ids of both lists with '@'
        String checked = "";
        String checkedGhovat = "";
        // Each id gets a trailing '@'; for example, ids "3" and "7" give "3@7@", and no ticked
        // rows give an empty string.
        for (int i = 0; i < checkedIds.size(); i++) {
            checked += (String) checkedIds.get(i) + "@";
        }
        for (int i = 0; i < checkedGhovatIds.size(); i++) {
            checkedGhovat += (String) checkedGhovatIds.get(i) + "@";
        }
        // Uri.Builder percent-encodes each value, so '@' and spaces in the values are kept intact.
        // getEncodedQuery yields only the a=b&c=d part, which is used as the POST body.
        String feed = new Uri.Builder()
                .appendQueryParameter("uid", ShopUtils.getUserId(feedbackDialog.context))
                .appendQueryParameter("checked", checked)
                .appendQueryParameter("checkedGhovat", checkedGhovat)
                .appendQueryParameter("nazareman", commentInput.getText().toString())
                .appendQueryParameter("submitNazarat", "true")
                .appendQueryParameter("app", "true")
                .appendQueryParameter("emoji", feedbackDialog.emoji)
                .appendQueryParameter("order_codeRahgiri", orderCode)
                .build().getEncodedQuery();
        new HttpPostTask(new SubmitResponseCallback(this), Boolean.TRUE, (Activity) feedbackDialog.context, "", feed).execute(feedbackDialog.context.getString(R.string.url) + "/shoopingCart.php");
    }
}
