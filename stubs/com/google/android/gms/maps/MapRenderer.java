// Stand-in for the Google Maps renderer (the map delegates of the Maps SDK, which cannot run here):
// a plain in-memory map that implements the app's mapdelegate interfaces. It keeps the markers,
// polylines, camera position, settings and listeners it is given, applies camera updates, reports
// camera-idle after the camera moves (once the main looper has run what it holds), and asks the
// info-window adapter for a marker's view. Tests reach it through SupportMapFragment.getRenderer().
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapdelegate.CameraUpdateFactoryDelegate;
import mapdelegate.EventCallbackStub;
import mapdelegate.InfoWindowAdapterStub;
import mapdelegate.InfoWindowClickStub;
import mapdelegate.MapDelegate;
import mapdelegate.UiSettingsDelegate;
import mapinternal.MarkerDelegate;
import wrapper.RemoteObject;
import wrapper.RemoteObjectWrapper;

public final class MapRenderer implements MapDelegate {

    public static final float MIN_ZOOM = 2f;
    public static final float MAX_ZOOM = 21f;

    /** The camera update factory handed to camera.CameraUpdateProvider. */
    public static final CameraUpdateFactoryDelegate CAMERA_UPDATES = new CameraUpdates();

    /** A marker on this map. */
    public static final class RenderedMarker implements MarkerDelegate {
        private final String id;
        public final LatLng position;
        public final float hue;

        RenderedMarker(String id, MarkerOptions options) {
            this.id = id;
            this.position = options.getPosition();
            this.hue = options.getIcon() != null ? options.getIcon().getHue() : 0f;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    /** A camera update: kind 'z' = to a point and zoom, 'b' = fit bounds, '+' = zoom by delta. */
    static final class CameraMove {
        final char kind;
        final LatLng target;
        final float zoom;
        final LatLngBounds bounds;
        final int width, height, padding;

        CameraMove(char kind, LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
            this.kind = kind;
            this.target = target;
            this.zoom = zoom;
            this.bounds = bounds;
            this.width = width;
            this.height = height;
            this.padding = padding;
        }
    }

    static final class CameraUpdates implements CameraUpdateFactoryDelegate {
        @Override
        public RemoteObject newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
            return RemoteObjectWrapper.wrap(new CameraMove('b', null, 0, bounds, width, height, padding));
        }

        @Override
        public RemoteObject newLatLngZoom(LatLng latLng, float zoom) {
            return RemoteObjectWrapper.wrap(new CameraMove('z', latLng, zoom, null, 0, 0, 0));
        }

        @Override
        public RemoteObject zoomIn() {
            return RemoteObjectWrapper.wrap(new CameraMove('+', null, 1, null, 0, 0, 0));
        }

        @Override
        public RemoteObject zoomOut() {
            return RemoteObjectWrapper.wrap(new CameraMove('+', null, -1, null, 0, 0, 0));
        }
    }

    /** The user interface switches, kept as given. */
    public static final class Settings implements UiSettingsDelegate {
        public boolean compass, myLocationButton, indoorLevelPicker, mapToolbar, zoomGestures = true,
                scrollGestures = true, rotateGestures = true;

        @Override public void setCompassEnabled(boolean enabled) { compass = enabled; }
        @Override public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
        @Override public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
        @Override public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
        @Override public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
        @Override public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
        @Override public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RenderedMarker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Settings settings = new Settings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int nextMarkerId;
    private boolean myLocationEnabled;
    private boolean idlePending;
    private EventCallbackStub idleListener;
    private InfoWindowClickStub infoWindowClickListener;
    private InfoWindowAdapterStub infoWindowAdapter;

    @Override
    public MarkerDelegate addMarker(MarkerOptions options) {
        RenderedMarker marker = new RenderedMarker("m" + (nextMarkerId++), options);
        markers.add(marker);
        return marker;
    }

    @Override
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints());
        polylines.add(polyline);
        return polyline;
    }

    @Override
    public void animateCamera(RemoteObject update) {
        moveCamera(update);
    }

    @Override
    public void moveCamera(RemoteObject update) {
        CameraMove move = RemoteObjectWrapper.unwrap(update);
        if (move.kind == 'z') {
            camera = new CameraPosition(move.target, clampZoom(move.zoom));
        } else if (move.kind == 'b') {
            camera = new CameraPosition(move.bounds.getCenter(),
                    fitZoom(move.bounds, move.width - 2 * move.padding, move.height - 2 * move.padding));
        } else {
            camera = new CameraPosition(camera.target, clampZoom(camera.zoom + move.zoom));
        }
        // As a real map, idle is reported once what the main looper already has queued has run, so
        // the moves made until then settle into one idle event.
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            idlePending = false;
                            if (idleListener != null) {
                                idleListener.onEvent();
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    /** Largest zoom (256-pixel Mercator tiles) at which the bounds fit in width x height pixels. */
    private static float fitZoom(LatLngBounds bounds, int width, int height) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = lngFraction > 0 ? Math.log(Math.max(width, 1) / 256.0 / lngFraction) / Math.log(2) : MAX_ZOOM;
        double zoomY = latFraction > 0 ? Math.log(Math.max(height, 1) / 256.0 / latFraction) / Math.log(2) : MAX_ZOOM;
        return clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    @Override
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public UiSettingsDelegate getUiSettings() {
        return settings;
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapterStub adapter) {
        infoWindowAdapter = adapter;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    @Override
    public void setOnCameraIdleListener(EventCallbackStub listener) {
        idleListener = listener;
    }

    @Override
    public void setOnInfoWindowClickListener(InfoWindowClickStub listener) {
        infoWindowClickListener = listener;
    }

    // Test access: what the map shows, and the user's taps.

    public List<RenderedMarker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The view the info window of the marker shows: the adapter's window, else its contents. */
    public View getInfoWindowView(RenderedMarker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = RemoteObjectWrapper.unwrap(infoWindowAdapter.getInfoWindow(marker));
        return window != null ? window : RemoteObjectWrapper.<View>unwrap(infoWindowAdapter.getInfoContents(marker));
    }

    /** A tap on the marker's info window. */
    public void performInfoWindowClick(RenderedMarker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
