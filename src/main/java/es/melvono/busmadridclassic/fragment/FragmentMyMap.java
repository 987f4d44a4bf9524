package es.melvono.busmadridclassic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import java.util.ArrayList;

import camera.CameraUpdateProvider;
import camera.GoogleMap;

import app.navigation.AppResources;
import app.navigation.BusArriveRepository;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import mapmodel.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.priribex.util.AppLog;
import app.priribex.util.StringUtils;

import app.model.ItemGroup;

import constants.MapConstants;

import app.callback.ResultCallback;

import holder.MapViewHolder;

/**
 * Map screen that marks the stops near the camera centre and loads them again each time the camera
 * settles. Markers only accumulate: a stop is drawn once and kept, keyed in markerIds by its size
 * value as a string.
 */
public class FragmentMyMap extends FragmentMap {
	private static final long serialVersionUID = 6647304508404184686L;
	/** The container for the map view. */
	public View mapContainer;
	/** The map components. */
	public MapViewHolder mapHolder;
    /** The stops marked in the map. */
    public ArrayList<ItemGroup> stops = new ArrayList<>();

    /**
     * Instantiates a new fragment my map.
     */
    public FragmentMyMap () {}

	/**
	 * Only stops whose key is not yet in markerIds get a marker, so repeated reloads never stack
	 * duplicates. The camera is fitted only when the map had no markers before this call.
	 */
	final void addStopMarkers() {
		/* Initializes the bounds builder. */
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

	    // This must be read before the loop adds keys. Checked afterwards, it would be false
	    // whenever this call added a marker, and the first fit would never happen.
	    boolean isMapEmpty = markerIds.size() == 0;
	    /* If there is a map. */
		if ((googleMap != null) && (stops.size() > 0)) {
			/* Create markers for each location not yet marked. */
			for (int i = 0; i < stops.size(); i++) {
				/* Gets marker information. */
				ItemGroup stop = stops.get(i);
                // Null entries are skipped. The key here must match the one added below, or every
                // idle reload would draw the same stop again.
                if (stop != null && !(markerIds.contains(StringUtils.intToString(stop.stopId)))) {
                    LatLng position = new LatLng(stop.y, stop.x);
                    /* Create marker. */
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(position);
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
                    Marker marker = googleMap.addMarker(markerOptions);
                    // Both records are written together: markers links the marker back to its
                    // stop, and markerIds holds the key tested above.
                    markers.put(marker.getId(), stop);
                    markerIds.add(StringUtils.intToString(stop.stopId));
                    /* Sets the builder. */
                    boundsBuilder.include(position);
                }
			}

			/* Fit the camera to the markers only on the first load. */
			if (isMapEmpty) {
				// build() throws when no point was included, so this relies on the first batch
				// adding at least one non-null stop.
				LatLngBounds bounds = boundsBuilder.build();
				if (bounds != null) {
					if (getActivity() != null) {
						WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
				        if (wm != null) {
					        Display display = wm.getDefaultDisplay();
					        if (display != null) {
						        // The bounds are fitted to the whole display size, not the map
						        // view's size, with MapConstants.PADDING kept around them.
						        googleMap.animateCamera(CameraUpdateProvider.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), MapConstants.PADDING));
					        }
				        }
					}
				}
			}


		}
	}

    /**
     * Registered from onMapReady. Every camera stop triggers a new nearby-stops request, and its
     * result reaches addStopMarkers through MapLoadCallback.
     */
    private void setMapIdleListener() {
        googleMap.setOnCameraIdleListener(new GoogleMap.EventCallback() {
            @Override
            public void onEvent() {
                LatLng newCenter = googleMap.getCameraPosition().target;
                // With no centre there is nothing to search around, so no request is made.
                if (newCenter != null) {
                    loadNearbyStops(newCenter);
                }
            }
        });
    }

    /**
     * The progress bar is shown before the request, and both callback paths hide it again. The
     * activity is captured now, and the callback discards results if it was null.
     */
    private void loadNearbyStops(LatLng center) {
        ActivityBase activity = (ActivityBase) getActivity();
        mapHolder.progressBar.setVisibility(View.VISIBLE);
        BusArriveRepository.getInstance().fetchNearbyStopsWithFallback(
                getActivity(),
                center.longitude,
                center.latitude,
                MapConstants.RADIUS,
                "",
                "",
                new FragmentMyMap.MapLoadCallback(this, activity)
        );
    }

    /**
     * A static nested class with explicit references. Results may arrive off the UI thread, so
     * both paths post to it, and only while activity and fragment.getActivity() are both non-null.
     */
    private static class MapLoadCallback implements ResultCallback
    {
        final FragmentMyMap fragment;
        final ActivityBase activity;

        MapLoadCallback(FragmentMyMap fragment, ActivityBase activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onSuccess(final Object result) {
            if ((activity != null) && (fragment.getActivity() != null)) {
                /* Allows to change the interface from a non-UI thread. */
                fragment.getActivity().runOnUiThread(new SetStopsRunnable(this, result));
            }
        }

        @Override
        public void onError(final Object error) {
            // Rechecked on the UI thread in HideProgressRunnable, because the fragment state can
            // change before the runnable runs.
            if ((activity != null) && (fragment.getActivity() != null)) {
                fragment.getActivity().runOnUiThread(new HideProgressRunnable(this));
            }
        }

        /**
         * Swaps in the fetched stop list and adds its markers. A null result leaves the stops and
         * the markers untouched.
         */
        static class SetStopsRunnable implements Runnable {

            final FragmentMyMap.MapLoadCallback callback;
            final Object result;

            SetStopsRunnable(MapLoadCallback callback, Object result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void run() {
                if ((result != null)) {
                    // The cast throws if result is not an ArrayList. The list is replaced rather
                    // than appended to, but markers from earlier loads stay on the map.
                    callback.fragment.stops = (ArrayList<ItemGroup>)result;
                    callback.fragment.addStopMarkers();
                }
                // Runs whether or not a result arrived, so the bar never stays visible after a
                // finished load.
                callback.fragment.mapHolder.progressBar.setVisibility(View.GONE);
            }
        }

        static class HideProgressRunnable implements Runnable {

            final FragmentMyMap.MapLoadCallback callback;

            HideProgressRunnable(MapLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if((callback.activity != null) && (callback.fragment.getActivity() != null)) {
                    callback.fragment.mapHolder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
	public String getSubtitle() {
		return AppResources.getInstance().getStringByName("workspace_map_subtitle");
	}

	@Override
	public String getTitle() {
		return AppResources.getInstance().getStringByName("workspace_map_title");
	}

	@Override
	protected void setupAds() {
		addAdView("ca-app-pub-0000000000000000/1111111111");
	}

	/**
	 * mapHolder is created only when both the container and its parent exist.
	 */
	@Override
	protected void setupContentView() {
		/* Load the layout of the service section. */
		mapContainer = inflater.inflate(R.layout.workspace_map, null);
		ViewGroup parentView = rootView.findViewById(R.id.workspace_base_content_components);
		if ((mapContainer != null) && (parentView != null)) {
			parentView.addView(mapContainer);

		   /* Set the holder. */
			mapHolder = new MapViewHolder();
			mapHolder.mapLayout = parentView.findViewById(R.id.workspace_map);
			mapHolder.progressBar = parentView.findViewById(R.id.workspace_map_progressBar);

			mapContainer.setTag(mapHolder);



			// Must follow the mapHolder setup, since addMapFragment reads mapHolder.mapLayout.
			addMapFragment();				
		}
	}

	/**
	 * The stops check matters because onDestroy sets stops to null, so a ready signal arriving after onDestroy
	 * configures nothing.
	 */
	@Override
	public void onMapReady() {
		/* Set up the map once the views and the stops list exist. */
		if ((mapContainer != null) && (stops != null) && (googleMap != null)) {
            /* Address the camera to the point indicated by the user or
             * to the initial position. */
            moveCameraToDefault(true);
			/* Reload the nearby stops whenever the camera stops. */
            setMapIdleListener();
			googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
			googleMap.setOnInfoWindowClickListener(createMarkerClickListener());
		}
	}

	/**
	 * Adds the map fragment to the view.
	 */
	protected void addMapFragment() {
		// supportMap is assigned from fm.findFragmentById before the null test. A new map fragment and ready
		// callback are created only when that yields null, so an existing one is reused.
		FragmentManager fm = getChildFragmentManager();
		if ((mapHolder.mapLayout != null) && (supportMap = (FragmentSupportMap)fm.findFragmentById(R.id.workspace_map)) == null) {
			supportMap = FragmentSupportMap.newInstance();
			supportMap.setOnMapReadyCallback(createMapReadyCallback());

			fm.beginTransaction().replace(R.id.workspace_map, supportMap).commit();
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	AppLog.logDebug(this.getClass().getName() + " onCreate");
        // A null state bundle is replaced so that layoutResId can always be written before
        // super.onCreate receives it.
        if (savedInstanceState == null) {
        	savedInstanceState = new Bundle();
        } 
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);
				
		super.onCreate(savedInstanceState);
	}

    @Override
	public void onDestroy() {
    	/* Clean views. */
    	mapContainer = null;
        // A null stops list makes onMapReady skip all setup from here on.
        stops = null;
        /* Destroy. */
		super.onDestroy();
    }
}
