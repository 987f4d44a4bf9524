/*
 * Creates camera updates as opaque RemoteObjects, which are passed on to MapDelegate's moveCamera
 * or animateCamera.
 */
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import wrapper.RemoteObject;

/**
 * Builds the camera updates the renderer applies.
 */
public interface CameraUpdateFactoryDelegate {

    /**
     * Fits the bounds into a width by height area in pixels, inset by padding on every side.
     */
    RemoteObject newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) throws RemoteException;

    RemoteObject newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    RemoteObject zoomIn() throws RemoteException;

    RemoteObject zoomOut() throws RemoteException;
}
