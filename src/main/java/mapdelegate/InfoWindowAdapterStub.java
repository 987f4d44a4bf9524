package mapdelegate;

import mapinternal.MarkerDelegate;
import wrapper.RemoteObject;

/**
 * Supplies the renderer with the view of a marker's info window (a wrapped View, or a wrapped null
 * for the default).
 */
public abstract class InfoWindowAdapterStub {

    public abstract RemoteObject getInfoWindow(MarkerDelegate marker);

    public abstract RemoteObject getInfoContents(MarkerDelegate marker);
}
