package app.cart;

public interface CategoryListener {
    /**
     * The cart changed: the host refreshes its badge and lists.
     */
    void onCartChanged();
}
