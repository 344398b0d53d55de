package app.cart;

public interface SortListener {
    /**
     * label is the chosen sort's text, query the request url rebuilt with it.
     */
    void onSortSelected(String label, String query);
}
