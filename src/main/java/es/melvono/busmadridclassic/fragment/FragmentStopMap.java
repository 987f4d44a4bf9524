/*
 * Shows the chosen stop on a map and fills the surrounding area with nearby stops as the user
 * moves the camera. setupContentView inflates the layout and setupMapFragment attaches a
 * FragmentSupportMap. Once the map is ready, onMapReady draws the stop in green, animates the
 * camera to it and registers a camera-idle listener. Each time the camera settles, fetchStopsNear
 * asks BusArriveRepository for stops within MapConstants.RADIUS of the centre. StopMapCallback
 * hands the result to MapDataLoadedTask, which stores it in stops and calls addStopMarkers, and
 * the shared markerIds keeps that method from drawing a stop already on the map.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import app.priribex.util.AppLog;
import app.priribex.util.StringUtils;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.BusArriveRepository;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import camera.CameraUpdateProvider;
import camera.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import mapmodel.Marker;

import constants.MapConstants;

import holder.MapViewHolder;

import java.util.ArrayList;

public class FragmentStopMap extends FragmentMap {

    private static final long serialVersionUID = -2487447018727502031L;

    public View mapView;

    public MapViewHolder mapViews;

    /**
     * Replaced as a whole by MapDataLoadedTask with each nearby-stop result, and read by
     * addStopMarkers.
     */
    public ArrayList<ItemGroup> stops = new ArrayList<ItemGroup>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(this.getClass().getName() + " onCreate");

        Bundle state = savedInstanceState;
        if (state == null) {
            state = new Bundle();
        }
        state.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle args = getArguments();
        if (args != null) {
            // Assigned before super.onCreate is called, under the key that newInstance writes.
            this.informationRequest = (WorkspaceSection) args.getSerializable("informationRequest");
        }
        super.onCreate(state);
    }

    @Override
    protected void setupContentView() {
        mapView = this.inflater.inflate(R.layout.workspace_stop_map, null);

        RelativeLayout mainView = this.rootView.findViewById(R.id.workspace_base_content_components);

        if (mapView == null || mainView == null) {
            return;
        }

        // ViewHolder setup
        mainView.addView(mapView);

        mapViews = new MapViewHolder();
        mapViews.mapLayout = mainView.findViewById(R.id.workspace_stop_map);
        mapViews.progressBar = mainView.findViewById(R.id.workspace_stop_map_progressBar);

        setupMapFragment();
    }

    protected void setupMapFragment() {
        FragmentManager fm = getChildFragmentManager();

        // A map fragment already in the container, as after a recreation, is reused. Both get the
        // ready callback; only a newly created one gets a commit.
        supportMap = (FragmentSupportMap) fm.findFragmentById(R.id.workspace_stop_map);

        if (supportMap == null) {
            supportMap = FragmentSupportMap.newInstance();

            fm.beginTransaction().replace(R.id.workspace_stop_map, supportMap).commit();
        }
        supportMap.setOnMapReadyCallback(createMapReadyCallback());
    }

    @Override
    public void onMapReady() {
        if (mapView == null) { return; }
        if (informationRequest == null) { return; }
        if (this.googleMap == null) return;
        if (this.informationRequest.group == null) {
            return;
        }

        // The order matters. The current stop's marker and id go in before the idle listener is
        // set, so the first nearby batch already finds that stop in markerIds and does not add it
        // again.
        moveCameraToDefault(false);
        addCurrentStopMarker();
        setupCameraIdleListener();
        googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
        googleMap.setOnInfoWindowClickListener(createMarkerClickListener());
    }

    /**
     * Clears the map, then adds the request's stop with hue 120. It animates the camera to bounds
     * built from that single point, sized to the screen in pixels. A stop with x or y equal to 0
     * gets no marker and no camera move.
     */
    private void addCurrentStopMarker() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (this.googleMap == null) { return; }
        if (this.informationRequest == null || this.informationRequest.group == null) return;

        // clear removes the drawn markers, but the markers and markerIds collections are not
        // emptied here.
        this.googleMap.clear();

        ItemGroup stop = this.informationRequest.group;

        if (stop != null && stop.x != 0 && stop.y != 0) {
            // y is used as the latitude and x as the longitude.
            LatLng point = new LatLng(stop.y, stop.x);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(point);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0F));

            Marker marker = this.googleMap.addMarker(markerOptions);
            // markers maps each marker to its stop. markerIds, keyed by stop.stopId as text, is the
            // duplicate check in addStopMarkers.
            this.markers.put(marker.getId(), stop);
            this.markerIds.add(StringUtils.intToString(stop.stopId));

            builder.include(point);

            LatLngBounds bounds = builder.build();
            if (bounds != null) {
                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                this.googleMap.animateCamera(CameraUpdateProvider.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), MapConstants.PADDING));
            }
        }
    }

    /**
     * Adds a hue-210 marker for each stop in stops whose stopId text is not yet in markerIds, and
     * records it in both collections. Stops already drawn, here or by addCurrentStopMarker, are
     * skipped, so repeated fetches over the same area add nothing. The camera moves only when
     * markerIds was empty at the start, for example when the selected stop had a zero coordinate
     * and the first batch arrives. After that the view follows the user.
     */
    final void addStopMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Si están vacíos los markers se centra la vista una vez
        boolean doCenter = (this.markerIds.size() == 0);

        if (this.googleMap != null && this.stops.size() > 0) {
            for (int i = 0; i < this.stops.size(); i++) {
                ItemGroup stop = this.stops.get(i);

                if (stop != null) {
                    if (!this.markerIds.contains(StringUtils.intToString(stop.stopId))) {
                        LatLng point = new LatLng(stop.y, stop.x);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(point);
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0F));

                        Marker marker = this.googleMap.addMarker(markerOptions);
                        this.markers.put(marker.getId(), stop);
                        this.markerIds.add(StringUtils.intToString(stop.stopId));

                        builder.include(point);
                    }
                }
            }

            if (doCenter) {
                LatLngBounds bounds = builder.build();
                if (bounds != null) {
                    Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    this.googleMap.animateCamera(CameraUpdateProvider.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), MapConstants.PADDING));
                }
            }
        }
    }

    private void setupCameraIdleListener() {
        // Fires after every camera movement, including the animations started in this class, so
        // the first view also gets its nearby stops. Once markerIds has entries, addStopMarkers
        // does not recentre, which stops a chain of further moves.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.EventCallback() {
            @Override
            public void onEvent() {
                LatLng targetPoint = googleMap.getCameraPosition().target;
                if (targetPoint != null) {
                    fetchStopsNear(targetPoint);
                }
            }
        });
    }

    /**
     * Shows the progress bar, which MapDataLoadedTask or MapDataFailedTask hides again. Longitude
     * is passed before latitude. The activity is captured now so StopMapCallback can post its
     * result to it later.
     */
    private void fetchStopsNear(LatLng target) {
        final ActivityBase activity = (ActivityBase) getActivity();

        this.mapViews.progressBar.setVisibility(View.VISIBLE);

        BusArriveRepository.getInstance().fetchNearbyStopsWithFallback(
                this.getActivity(),
                target.longitude,
                target.latitude,
                MapConstants.RADIUS,
                "",
                "",
                new StopMapCallback(this, activity));
    }

    // region Get

    @Override
    public String getSubtitle() {
        String text = "";
        if (informationRequest != null) {
            if (informationRequest.group != null) {
                text =
                        AppResources.getInstance().getStringByName("workspace_stop_map_subtitle")
                                + " " + informationRequest.group.stopId
                                + " " + informationRequest.group.label.trim();
            }
        }
        return text;
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_stop_map_title");
    }

    // endregion

    // region Set

    public void setInformationRequest(WorkspaceSection informationRequest) {
        // Only stores the request; nothing is redrawn here.
        this.informationRequest = informationRequest;
    }

    // endregion

    @Override
    protected void setupAds() {
        // Banner only; this screen loads no interstitial.
        addAdView("YOUR_BANNER_AD_UNIT_ID");
    }

    @Override
    public void onDestroy() {
        this.mapView = null;

        // The inherited banner view is destroyed and released before the base class tears down.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    public static FragmentStopMap newInstance(WorkspaceSection informationRequest) {
        FragmentStopMap fragment = new FragmentStopMap();

        // Supply arguments as an argument.
        Bundle args = new Bundle();
        // Uses the same key that onCreate reads back.
        args.putSerializable("informationRequest", informationRequest);
        fragment.setArguments(args);

        return fragment;
    }
}
