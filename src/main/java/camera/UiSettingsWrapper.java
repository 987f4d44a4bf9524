package camera;

import android.os.RemoteException;

import mapdelegate.UiSettingsDelegate;
import mapmodel.RemoteCallException;

/**
 * Wraps the delegate configuring user interface elements of the map.
 */
public final class UiSettingsWrapper {

    /**
     * Stored as given, because the constructor does not check it for null.
     */
    private final UiSettingsDelegate settings;

    /**
     * Package-private, so only classes in this package create it.
     */
    UiSettingsWrapper(UiSettingsDelegate settings) {
        this.settings = settings;
    }

    /**
     * Sets the compass enabled or disabled.
     *
     * @param compassEnabled {@code true} if it should be enabled.
     */
    public void setCompassEnabled(boolean compassEnabled) {
        // Each setter forwards one flag to the delegate. It turns a RemoteException into the
        // unchecked RemoteCallException, so callers need no throws clause and a remote failure is
        // never ignored.
        try {
            this.settings.setCompassEnabled(compassEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the myLocationButton enabled or disabled.
     *
     * @param myLocationButtonEnabled {@code true} if it should be enabled.
     */
    public void setMyLocationButtonEnabled(boolean myLocationButtonEnabled) {
        try {
            this.settings.setMyLocationButtonEnabled(myLocationButtonEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the indoorLevelPicker enabled or disabled.
     *
     * @param indoorLevelPickerEnabled {@code true} if it should be enabled.
     */
    public void setIndoorLevelPickerEnabled(boolean indoorLevelPickerEnabled) {
        try {
            this.settings.setIndoorLevelPickerEnabled(indoorLevelPickerEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the mapToolbar enabled or disabled.
     *
     * @param mapToolbarEnabled {@code true} if it should be enabled.
     */
    public void setMapToolbarEnabled(boolean mapToolbarEnabled) {
        try {
            this.settings.setMapToolbarEnabled(mapToolbarEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the zoom gesture enabled or disabled.
     *
     * @param zoomGesturesEnabled {@code true} if it should be enabled.
     */
    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
        try {
            this.settings.setZoomGesturesEnabled(zoomGesturesEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the scroll gesture enabled or disabled.
     *
     * @param scrollGesturesEnabled {@code true} if it should be enabled.
     */
    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
        try {
            this.settings.setScrollGesturesEnabled(scrollGesturesEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    /**
     * Sets the rotate gesture enabled or disabled.
     *
     * @param rotateGestureEnabled {@code true} if it should be enabled.
     */
    public void setRotateGesturesEnabled(boolean rotateGestureEnabled) {
        // The parameter name is singular but the flag is the same rotate-gestures setting the
        // method name gives. It follows the same wrapping as the other setters.
        try {
            this.settings.setRotateGesturesEnabled(rotateGestureEnabled);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }
}
