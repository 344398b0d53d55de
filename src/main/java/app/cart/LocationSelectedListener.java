package app.cart;

public interface LocationSelectedListener {
    /**
     * A point was chosen on the map (MapLocationDialog's OK button).
     */
    void onLocationSelected(Double latitude, Double longitude);
}
