/*
 * Extends the Maps SupportMapFragment so its host can receive the map through MapReadyCallback.
 * FragmentStopMap's setupMapFragment sets the callback right after creating or finding this
 * fragment. onActivityCreated then requests the map asynchronously and passes it on.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;

import camera.GoogleMap;
import camera.OnMapReadyCallback;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The callback must be set before onActivityCreated runs. If it is set later, it is never invoked for this
 * fragment.
 */
public class FragmentSupportMap extends SupportMapFragment {
    public interface MapReadyCallback {
        void onMapReady(GoogleMap map);
    }

    /**
     * Null until setOnMapReadyCallback is called; while it is null, the map is never requested.
     */
    private MapReadyCallback mapReadyCallback;

    public static FragmentSupportMap newInstance() {
        return new FragmentSupportMap();
    }

    public void setOnMapReadyCallback(MapReadyCallback callback) {
        this.mapReadyCallback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mapReadyCallback != null) {
            this.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mapReadyCallback.onMapReady(googleMap);
                }
            });
        }
    }
}
