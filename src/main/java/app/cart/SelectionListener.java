/*
 * Callback that takes the index of a selected item.
 */
package app.cart;

public interface SelectionListener {
    void onItemSelected(int i);
}
