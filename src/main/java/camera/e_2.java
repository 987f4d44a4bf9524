package camera;

/**
 * Called once the map of a map fragment is ready to be used.
 */
public interface e_2 {

    void onMapReady(GoogleMap googleMap);
}
