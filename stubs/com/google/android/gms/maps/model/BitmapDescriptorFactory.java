// Stand-in for the Maps SDK's BitmapDescriptorFactory (Google Maps cannot run here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    /** The default marker pin coloured with the hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
