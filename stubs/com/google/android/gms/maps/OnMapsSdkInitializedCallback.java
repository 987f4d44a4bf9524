// Stand-in for the Maps SDK's OnMapsSdkInitializedCallback (Google Maps cannot run here).
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
