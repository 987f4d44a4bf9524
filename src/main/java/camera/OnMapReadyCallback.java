package camera;

/**
 * Called once the map of a map fragment is ready to be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
