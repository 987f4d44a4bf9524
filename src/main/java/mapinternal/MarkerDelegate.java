package mapinternal;

import android.os.RemoteException;

/**
 * A marker as held by the map renderer.
 */
public interface MarkerDelegate {

    String getId() throws RemoteException;
}
