package app.cart;

public interface ShopActionListener {
    /**
     * A shop row asked for something: "login", or the id of the shop to open.
     */
    void onAction(String action);
}
