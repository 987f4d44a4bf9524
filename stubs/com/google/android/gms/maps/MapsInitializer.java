// Stand-in for the Maps SDK's MapsInitializer (Google Maps cannot run here): sets up the
// stand-in renderer's camera updates and reports the renderer in use.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import camera.CameraUpdateProvider;

public final class MapsInitializer {

    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {}

    /** Returns 0 (success); the callback, if any, is told the renderer later on the main thread. */
    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              final OnMapsSdkInitializedCallback callback) {
        CameraUpdateProvider.initialize(MapRenderer.CAMERA_UPDATES);
        if (callback != null) {
            final Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapsSdkInitialized(renderer);
                }
            });
        }
        return 0;
    }
}
