/*
 * Callback for one string, such as DescriptionDialog's text or ReplaceDialog's label.
 */
package app.cart;

public interface StringCallback {
    void onResult(String result);
}
