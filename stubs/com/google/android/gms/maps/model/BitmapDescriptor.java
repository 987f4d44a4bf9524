// Stand-in for the Maps SDK's BitmapDescriptor (Google Maps cannot run here): a default marker of
// the given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
