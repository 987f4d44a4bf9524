package mapdelegate;

import mapinternal.MarkerDelegate;

/**
 * Receives a click on a marker's info window from the renderer.
 */
public abstract class InfoWindowClickStub {

    public abstract void onInfoWindowClick(MarkerDelegate marker);
}
