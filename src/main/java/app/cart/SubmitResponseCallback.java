/*
 * Handles the reply to the feedback POST. "errordade" shows an error toast. "ok" shows a
 * confirmation toast, closes the feedback dialog, then sends a GET to confrimDelOrder.php with the
 * order code and user id; DeleteResponseCallback handles that reply. Other replies do nothing.
 */
package app.cart;

import android.app.Activity;

import app.shop.ShopUtils;
import telbevik.net.app.R;

class SubmitResponseCallback implements StringCallback {
    final SubmitListener submitListener;

    SubmitResponseCallback(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onResult(String res) {
        if (res.equals("errordade"))
            ToastHelper.showToast(submitListener.feedbackDialog.context, submitListener.feedbackDialog.context
                    .getString(R.string.problem));
        else if (res.equals("ok")) {
            ToastHelper.showToast(submitListener.feedbackDialog.context, submitListener.feedbackDialog.context.getString(R.string.comment_submit_succ));
            submitListener.dialog.dismiss();
            // The removal request is sent only after the feedback has been accepted.
            new HttpGetTask(new DeleteResponseCallback(this), Boolean.FALSE, (Activity) submitListener.feedbackDialog.context, "")
                    .execute(submitListener.feedbackDialog.context.getString(R.string.url) + "/confrimDelOrder.php?id=" + submitListener.orderCode + "&uid=" + ShopUtils.getUserId(submitListener.feedbackDialog.context));
        }
    }
}
