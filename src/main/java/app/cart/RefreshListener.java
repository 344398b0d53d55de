package app.cart;

public interface RefreshListener {
    /**
     * A category row was chosen; catId is its id.
     */
    void selectCategory(String catId);

    void onItemAction(String subCat, String chooseId);
}
