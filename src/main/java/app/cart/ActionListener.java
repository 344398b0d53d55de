/*
 * Callback for an integer tag; MessageDialog sends 1, 2 or 3.
 */
package app.cart;

public interface ActionListener {
    void onAction(int tag);
}
