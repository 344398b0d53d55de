/*
 * Single-method callback that delivers one string; FeedbackDialog holds one for the order code.
 */
package app.cart;

public interface ResultCallback {
    void onResult(String res);
}
