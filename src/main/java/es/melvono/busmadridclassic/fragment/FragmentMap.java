/*
 * Abstract base for map screens. It wires the floating zoom and location buttons to the host
 * activity and provides factories for an info-window adapter, an info-window click listener and a
 * map-ready callback, plus a default camera setup. Markers are tied to their stop groups through
 * the markers table keyed by marker id, which both the info window and the click listener read.
 * The ready callback stores the map and its UI settings, hides the progress bar and then calls the
 * subclass's onMapReady, so moveCameraToDefault only acts after that point. The buttons and
 * moveCameraToDefault cast the host activity to ActivityBase, so the host must be one.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import app.priribex.util.AppUtils;
import app.priribex.util.StringUtils;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.FavoriteStops;

import camera.CameraUpdateProvider;
import camera.GoogleMap;
import camera.UiSettingsWrapper;

import mapmodel.Marker;

import constants.MapConstants;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class FragmentMap extends FragmentBase
{
	private static final long serialVersionUID = -919192980167475319L;
	protected FragmentSupportMap supportMap;
	public GoogleMap googleMap;
    protected UiSettingsWrapper uiSettings;

	protected FloatingActionButton zoomInButton;
	protected FloatingActionButton zoomOutButton;
	public FloatingActionButton locationButton;
	public FloatingActionButton locationNoGpsButton;

    public ProgressBar progressBar;

	/**
	 * Keyed by marker.getId(). Both the info window and the click listener find a marker's group
	 * through this table, so a marker with no entry shows an empty window and ignores clicks.
	 */
	protected Hashtable<String, ItemGroup> markers = new Hashtable<String, ItemGroup>();
	protected ArrayList<String> markerIds = new ArrayList<String>();

    /**
     * This is called from the ready callback only after a non-null map has been stored and
     * uiSettings set, so implementations can use both.
     */
    protected abstract void onMapReady();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		zoomInButton = view.findViewById(R.id.zoom_in_button);
		zoomOutButton = view.findViewById(R.id.zoom_out_button);
		locationButton = view.findViewById(R.id.location_button);
		locationNoGpsButton = view.findViewById(R.id.location_no_gps_button);

		// Each button is optional: if the layout lacks it, the field stays null and no listener is
		// set.
		if (zoomInButton != null)
		{
			zoomInButton.setOnClickListener(new View.OnClickListener()
			{
				// Both zoom buttons call the same onZoom, so the clicked view passed in is the
				// only thing that tells zoom-in from zoom-out.
				public void onClick(View view)
				{
					((ActivityBase) getActivity()).onZoom(view);
				}
			});
		}

		if (zoomOutButton != null)
		{
			zoomOutButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					((ActivityBase) getActivity()).onZoom(view);
				}
			});
		}

		if (locationButton != null)
		{
			locationButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					((ActivityBase) getActivity()).moveToLocation();
				}
			});
		}

		if (locationNoGpsButton != null)
		{
			locationNoGpsButton.setOnClickListener(new View.OnClickListener()
			{
				// Unlike locationButton, the no-GPS button goes through checkLocationAndMove
				// instead of moving straight to the location.
				public void onClick(View view)
				{
					((ActivityBase) getActivity()).checkLocationAndMove();
				}
			});
		}

		// The progress bar is looked up in rootView, not in the view passed in, so it comes from
		// the base content layout.
		progressBar = rootView.findViewById(R.id.workspace_base_content_components_progressBar);
	}

    protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
    {
        return new GoogleMap.InfoWindowAdapter()
        {
            @Override
            public View getInfoContents(Marker marker)
            {
                // A fresh view is inflated on every call. When the marker has no group, the empty
                // layout is returned as it is.
                View view = inflater.inflate(R.layout.maps_info_marker, null);
                view.setClickable(true);

                ItemGroup group = markers.get(marker.getId());
                if (group != null)
                {
                    // group.stopId serves as the stop number both for the alias lookup and for the
                    // label. Example: size 72 shows the "map_marker_stop" text followed by " 72".
                    String alias = FavoriteStops.getAlias(group.stopId);

                    TextView stopText = view.findViewById(R.id.maps_info_marker_idStop);
                    TextView markerText = view.findViewById(R.id.maps_info_marker_name);
                    TextView linesText = view.findViewById(R.id.maps_info_marker_lines);
                    TextView aliasText = view.findViewById(R.id.maps_info_marker_alias);

                    // Text is filled only when all three required text views exist. The alias view
                    // is optional, and it is hidden when the alias is null or empty.
                    if ((stopText != null) && (markerText != null) && (linesText != null))
                    {
                        stopText.setText(AppResources.getInstance().getStringByName("map_marker_stop") + " " + StringUtils.intToString(group.stopId));
                        markerText.setText(group.label);
                        linesText.setText(AppResources.getInstance().getStringByName("map_marker_stop_lines") + " " + group.getNames());

                        if (aliasText != null)
                        {
                            if ((alias != null) && !alias.equals(""))
                            {
                                aliasText.setVisibility(View.VISIBLE);
                                aliasText.setText(alias);
                            }
                            else
                                aliasText.setVisibility(View.GONE);
                        }
                    }
                }

                return view;
            }

            @Override
            public View getInfoWindow(Marker marker)
            {
                return null;
            }
        };
    }

    protected GoogleMap.OnInfoWindowClickListener createMarkerClickListener()
    {
        return new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                ItemGroup group = markers.get(marker.getId());
                if (group != null)
                {
                    Hashtable<String, Object> parameters = new Hashtable<String, Object>();

                    // This overwrites the fragment's own informationRequest field with a new
                    // request that holds only the group, and then broadcasts it as "showStop".
                    informationRequest = new WorkspaceSection();
                    informationRequest.group = group;

                    parameters.put("informationRequest", informationRequest);

                    ActionRequest action = new ActionRequest("showStop", parameters);
                    AppUtils.broadcastMessage(getActivity(), action);
                }
            }
        };
    }

    protected FragmentSupportMap.MapReadyCallback createMapReadyCallback()
    {
        return new FragmentSupportMap.MapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                // The map is stored even when it is null. The UI settings, hiding the progress bar
                // and the subclass hook run only for a non-null map.
                FragmentMap.this.googleMap = googleMap;
                if (FragmentMap.this.googleMap != null)
                {
                    uiSettings = googleMap.getUiSettings();
                    if (progressBar != null)
                    {
                        // INVISIBLE keeps the bar's space in the layout, which GONE would not.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    FragmentMap.this.onMapReady();
                }
            }
        };
    }

    protected void moveCameraToDefault(boolean showLocation)
    {
        // Does nothing until the ready callback has set both googleMap and uiSettings.
        if ((googleMap != null) && (uiSettings != null))
        {
            // Scroll gestures are turned off while zoom and rotate gestures stay on.
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setMapToolbarEnabled(true);
            uiSettings.setIndoorLevelPickerEnabled(false);

            // The camera is centred on the default point from MapConstants at zoom level 15.
            googleMap.moveCamera(CameraUpdateProvider.newLatLngZoom(new LatLng(MapConstants.DEFAULT_LATITUDE, MapConstants.DEFAULT_LONGITUDE), 15.0F));

            ((ActivityBase)getActivity()).requestLocationPermission();
            ((ActivityBase)getActivity()).updateMyLocationLayer();

			((ActivityBase)getActivity()).requestLocationUpdate(showLocation);
        }
    }

}
