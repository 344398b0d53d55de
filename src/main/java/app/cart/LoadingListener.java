package app.cart;

public interface LoadingListener {
    /**
     * A search or category load started.
     */
    void onLoadStart(String catId);
}
