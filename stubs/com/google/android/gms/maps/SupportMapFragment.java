// Stand-in for the Maps SDK's SupportMapFragment (Google Maps cannot run here): a plain fragment
// whose map is a camera.GoogleMap over the stand-in renderer MapRenderer.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import camera.CameraUpdateProvider;
import camera.GoogleMap;
import camera.OnMapReadyCallback;

public class SupportMapFragment extends Fragment {

    private MapRenderer renderer;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Hands the map to the callback on the main thread, later (never inside this call). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            CameraUpdateProvider.initialize(MapRenderer.CAMERA_UPDATES);
            renderer = new MapRenderer();
            map = new GoogleMap(renderer);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Test access to the stand-in renderer; null before getMapAsync. */
    public MapRenderer getRenderer() {
        return renderer;
    }
}
