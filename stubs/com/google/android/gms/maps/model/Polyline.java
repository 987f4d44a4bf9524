// Stand-in for the Maps SDK's Polyline (Google Maps cannot run here): a line drawn by the stand-in
// renderer (com.google.android.gms.maps.MapRenderer).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private int color = 0xff000000;

    public Polyline(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
