package camera;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import common.Checks;
import mapdelegate.MapDelegate;
import mapinternal.MarkerDelegate;
import mapmodel.Marker;
import mapmodel.RemoteCallException;

/**
 * The map the screens draw on. Each call is handed to the map delegate (the renderer); a
 * RemoteException from it is rethrown as the unchecked RemoteCallException.
 */
public final class GoogleMap {

    /** Called when the camera has stopped moving. */
    public interface EventCallback {
        void onEvent();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * getInfoWindow gives the whole window; when it returns null, getInfoContents gives the
     * contents of the default window.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapDelegate delegate;

    private UiSettingsWrapper uiSettings;

    public GoogleMap(MapDelegate delegate) {
        this.delegate = Checks.checkNotNullWithMessage(delegate, "delegate");
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            MarkerDelegate marker = delegate.addMarker(options);
            return marker != null ? new Marker(marker) : null;
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final Polyline addPolyline(PolylineOptions options) {
        try {
            return delegate.addPolyline(options);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final void animateCamera(CameraUpdateHolder update) {
        try {
            delegate.animateCamera(update.getUpdate());
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final void moveCamera(CameraUpdateHolder update) {
        try {
            delegate.moveCamera(update.getUpdate());
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        try {
            delegate.clear();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final CameraPosition getCameraPosition() {
        try {
            return delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /** The same settings object on every call. */
    public final UiSettingsWrapper getUiSettings() {
        try {
            if (uiSettings == null) {
                uiSettings = new UiSettingsWrapper(delegate.getUiSettings());
            }
            return uiSettings;
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /** A null adapter restores the default info window. */
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        try {
            delegate.setInfoWindowAdapter(adapter == null ? null : new IconProviderAdapter(this, adapter));
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    public final void setMyLocationEnabled(boolean enabled) {
        try {
            delegate.setMyLocationEnabled(enabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /** A null listener removes the current one. */
    public final void setOnCameraIdleListener(EventCallback listener) {
        try {
            delegate.setOnCameraIdleListener(listener == null ? null : new ActionAdapter(this, listener));
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /** A null listener removes the current one. */
    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        try {
            delegate.setOnInfoWindowClickListener(listener == null ? null : new CallbackAdapter(this, listener));
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
