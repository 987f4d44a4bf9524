/*
 * Declares the map operations the app asks the renderer for: adding markers and polylines, moving
 * the camera, clearing the map, and registering listeners and adapters. Every call can fail with
 * RemoteException.
 */
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import mapinternal.MarkerDelegate;
import wrapper.RemoteObject;

/**
 * The map renderer behind camera.GoogleMap. Camera updates arrive as the RemoteObjects built by
 * the CameraUpdateFactoryDelegate.
 */
public interface MapDelegate {

    /**
     * Returns the renderer's own marker; mapmodel.Marker wraps it for callers.
     */
    MarkerDelegate addMarker(MarkerOptions options) throws RemoteException;

    Polyline addPolyline(PolylineOptions options) throws RemoteException;

    /**
     * Moves the camera to the update's target gradually, unlike moveCamera, which jumps there.
     */
    void animateCamera(RemoteObject update) throws RemoteException;

    void moveCamera(RemoteObject update) throws RemoteException;

    void clear() throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;

    /**
     * The adapter's getInfoWindow and getInfoContents supply the views used for marker info
     * windows.
     */
    void setInfoWindowAdapter(InfoWindowAdapterStub adapter) throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    /**
     * The listener's onEvent is called when the camera comes to rest.
     */
    void setOnCameraIdleListener(EventCallbackStub listener) throws RemoteException;

    void setOnInfoWindowClickListener(InfoWindowClickStub listener) throws RemoteException;
}
