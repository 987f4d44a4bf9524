/*
 * Switches individual map controls and gestures on or off; like the other delegates, every call
 * can fail with RemoteException.
 */
package mapdelegate;

import android.os.RemoteException;

/**
 * The renderer's user interface switches.
 */
public interface UiSettingsDelegate {

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void setIndoorLevelPickerEnabled(boolean enabled) throws RemoteException;

    void setMapToolbarEnabled(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;
}
