package camera;

import mapdelegate.InfoWindowClickStub;
import mapinternal.MarkerDelegate;
import mapmodel.Marker;

final class CallbackAdapter extends InfoWindowClickStub {
    final GoogleMap.OnInfoWindowClickListener callback;

    CallbackAdapter(GoogleMap map, GoogleMap.OnInfoWindowClickListener callback) {
        this.callback = callback;
    }

    /**
     * Forwards a click on the info window of a marker to the listener.
     *
     * @param marker The marker whose info window was clicked.
     */
    @Override
    public final void onInfoWindowClick(MarkerDelegate marker) {
        // Each click gets a fresh Marker wrapper around the delegate, so listeners should not
        // compare markers by identity.
        this.callback.onInfoWindowClick(new Marker(marker));
    }
}
