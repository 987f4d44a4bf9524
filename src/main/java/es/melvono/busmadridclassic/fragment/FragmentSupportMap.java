package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;

import camera.c_2;
import camera.e_2;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The callback must be set before l0 runs. If it is set later, it is never invoked for this
 * fragment.
 */
public class FragmentSupportMap extends SupportMapFragment {
    public interface MapReadyCallback {
        void onMapReady(c_2 map);
    }

    private MapReadyCallback mapReadyCallback;

    public static FragmentSupportMap newInstance() {
        return new FragmentSupportMap();
    }

    public void setOnMapReadyCallback(MapReadyCallback callback) {
        this.mapReadyCallback = callback;
    }

    @Override
    public void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);

        // Without a callback, no map-ready listener is registered.
        if (mapReadyCallback != null) {
            this.P1(new e_2() {
                @Override
                public void a(c_2 googleMap) {
                    mapReadyCallback.onMapReady(googleMap);
                }
            });
        }
    }
}
