/*
 * Handles the reply to the order-removal request sent after feedback is saved. "errordade" shows
 * an error toast, "ok" passes the order code to the FeedbackDialog's callback, and any other reply
 * is ignored.
 */
package app.cart;

import telbevik.net.app.R;

class DeleteResponseCallback implements StringCallback {
    final SubmitResponseCallback submitResponseCallback;

    DeleteResponseCallback(SubmitResponseCallback submitResponseCallback) {
        this.submitResponseCallback = submitResponseCallback;
    }

    @Override
    public void onResult(String res) {
        if (res.equals("errordade"))
            ToastHelper.showToast(submitResponseCallback.submitListener.feedbackDialog.context, submitResponseCallback.submitListener.feedbackDialog.context.getString(R.string.error_dade));
        else if (res.equals("ok"))
            submitResponseCallback.submitListener.feedbackDialog.callback.onResult(submitResponseCallback.submitListener.orderCode);
    }
}
