/*
 * Callbacks telling the host that the filters were cleared or applied.
 */
package app.cart;

public interface FilterListener {
    void onFiltersCleared();

    void onFiltersApplied();
}
