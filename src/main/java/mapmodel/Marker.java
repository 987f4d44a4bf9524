package mapmodel;

import android.os.RemoteException;

import common.Checks;
import mapinternal.MarkerDelegate;

/**
 * A marker on the map, wrapping the renderer's marker.
 */
public final class Marker {

    private final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = Checks.checkNotNull(delegate);
    }

    /**
     * The marker's id, unique on its map; the screens key their stops by it.
     */
    public String getId() {
        try {
            return delegate.getId();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
