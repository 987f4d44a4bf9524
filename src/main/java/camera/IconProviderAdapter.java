package camera;

import mapdelegate.InfoWindowAdapterStub;
import mapinternal.MarkerDelegate;
import mapmodel.Marker;
import wrapper.RemoteObject;
import wrapper.RemoteObjectWrapper;

final class IconProviderAdapter extends InfoWindowAdapterStub {
    final GoogleMap.InfoWindowAdapter provider;

    IconProviderAdapter(GoogleMap googleMap, GoogleMap.InfoWindowAdapter provider) {
        this.provider = provider;
    }

    /**
     * Wraps the info window provided for the marker.
     *
     * @param marker The marker to display the info for.
     * @return The wrapped result of the adapter.
     */
    @Override
    public final RemoteObject getInfoWindow(MarkerDelegate marker) {
        // A fresh Marker wraps the delegate on every call. The adapter's result is wrapped into a
        // RemoteObject for the delegate side.
        return RemoteObjectWrapper.wrap(this.provider.getInfoWindow(new Marker(marker)));
    }

    /**
     * Wraps the info contents provided for the marker.
     *
     * @param marker The marker to display the info for.
     * @return The wrapped result of the adapter.
     */
    @Override
    public final RemoteObject getInfoContents(MarkerDelegate marker) {
        // Same wrapping as getInfoWindow, applied to the contents.
        return RemoteObjectWrapper.wrap(this.provider.getInfoContents(new Marker(marker)));
    }
}
