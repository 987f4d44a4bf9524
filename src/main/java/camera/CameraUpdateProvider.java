package camera;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import common.Checks;
import mapdelegate.CameraUpdateFactoryDelegate;
import mapmodel.RemoteCallException;

/**
 * Static entry point. initialize must run before any factory method, because each one looks up the
 * delegate through requireFactory.
 */
public final class CameraUpdateProvider {

    /**
     * Shared by all callers. Each call to initialize replaces it.
     */
    private static CameraUpdateFactoryDelegate factory;

    /**
     * Returns a camera update showing the specified {@link LatLngBounds}.
     *
     * @param bounds the region to fit in the map's view.
     * @param width  the width of the view showing the map.
     * @param height the height of the view showing the map.
     * @param padding space in pixels left between the bounds and the view's edges.
     * @return a {@link CameraUpdateHolder} with the update.
     */
    public static CameraUpdateHolder newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // Checked before the factory lookup, so a null bounds fails the same way whether or not
        // initialize has run.
        Checks.checkNotNullWithMessage(bounds, "bounds must not be null");
        try {
            return new CameraUpdateHolder(requireFactory().newLatLngBounds(bounds, width, height, padding));
        } catch (RemoteException e) {
            // RemoteException is a checked exception, so it is rethrown as RemoteCallException,
            // which these methods do not declare.
            throw new RemoteCallException(e);
        }
    }

    /**
     * Returns a camera update centered on the given coordinates with the given zoom level.
     *
     * @param coords the coordinates to center the screen on.
     * @param zoom   the zoom level to display the location.
     * @return a {@link CameraUpdateHolder} with the update.
     */
    public static CameraUpdateHolder newLatLngZoom(LatLng coords, float zoom) {
        // Like bounds above, a null coords is rejected before the factory is looked up.
        Checks.checkNotNullWithMessage(coords, "latLng must not be null");
        try {
            return new CameraUpdateHolder(requireFactory().newLatLngZoom(coords, zoom));
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Creates a {@link CameraUpdateHolder} that zooms in.
     *
     * @return The new CameraUpdateHolder.
     */
    public static CameraUpdateHolder zoomIn() {
        try {
            return new CameraUpdateHolder(requireFactory().zoomIn());
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Creates a {@link CameraUpdateHolder} that zooms out.
     *
     * @return The new CameraUpdateHolder.
     */
    public static CameraUpdateHolder zoomOut() {
        try {
            return new CameraUpdateHolder(requireFactory().zoomOut());
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the factory delegate used to create camera updates.
     *
     * @param delegate the factory delegate, must not be null.
     */
    public static void initialize(CameraUpdateFactoryDelegate delegate) {
        CameraUpdateProvider.factory = Checks.checkNotNull(delegate);
    }

    /**
     * Checks that the factory delegate has been set.
     * <p>Otherwise an exception is thrown.
     *
     * @return the factory delegate.
     */
    private static CameraUpdateFactoryDelegate requireFactory() {
        // Fails with this message when initialize has not yet run.
        return Checks.checkNotNullWithMessage(factory, "CameraUpdateFactory is not initialized");
    }
}
