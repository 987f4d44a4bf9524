/*
 * Shows the stops of one line either as a list or on a Google map, with floating buttons switching
 * between the two. setupContentView attaches the layout, collects the buttons and containers into
 * a StopViews holder, wires the information button and starts a StopsLoader. populateList builds
 * the adapter for the current stops and sets up the toggle buttons. Pressing the map button adds
 * the map fragment on first use with a ready callback. Once a map is available, onMapReady draws a
 * marker per stop and a polyline through them, and frames them with the camera. List clicks and
 * the information button both broadcast ActionRequests carrying the shared informationRequest.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import app.adapter.StopsAdapter;
import loader.StopsLoader;
import constants.MapConstants;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.StringUtils;
import view.StopViews;

import camera.CameraUpdateProvider;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import mapmodel.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melnykov.fab.ScrollDirectionListener;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fragment que muestra la lista de paradas de una linea concreta junto con un mapa
 * en el que se reflejan cada una de las paradas
 */
public class FragmentLineStops extends FragmentMap {

    private static final long serialVersionUID = 6647304508404184686L;

    /**
     * Created anew by each loadStops call.
     */
    protected StopsLoader stopsTask;
     AsyncListView listView;
    public View contentView;
    /**
     * Stops in route order: index 0 is coloured as the first stop and the last index as the last.
     * The list is nulled in onDestroy.
     */
    public ArrayList<ItemGroup> stops = new ArrayList<ItemGroup>();
    public StopsAdapter adapter;

    /**
     * Holder for the views found in setupContentView; every method that uses it needs
     * setupContentView to have run first.
     */
    private StopViews stopViews;

    /**
     * Set by the toggle buttons; true while the map is the visible view.
     */
    private boolean showingMap=false;

    /**
     * Método para mostrar las parada en el mapa
     */
    private void showMarkers() {
        // The polyline and bounds are built in the same pass as the markers, so only stops that
        // get a marker shape the line and the camera.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng latLng = null;
        PolylineOptions polylineOptions = new PolylineOptions();
        Marker marker = null;

        // check if map is created successfully or not
        if (googleMap != null && stops.size() > 0) {

            // clear removes earlier markers and lines from the map before the stops are drawn.
            googleMap.clear();

            for (int i = 0; i < stops.size(); i++) {
                ItemGroup stop = stops.get(i);

                // A stop whose id (stop.stopId as a string) is already in markerIds is skipped
                // completely: no marker, no polyline point and no bounds entry. This keeps
                // repeated calls from duplicating markers.
                if (!markerIds.contains(StringUtils.intToString(stop.stopId))) {
                    // LatLng takes latitude first, so stop.y is used as latitude and stop.x as
                    // longitude.
                    latLng = new LatLng(stop.y, stop.x);

                    polylineOptions.add(latLng);

                    MarkerOptions markerOptions = new MarkerOptions();
                    // Hue example with 5 stops: index 0 gets 120 (green), indexes 1 to 3 get 210
                    // (azure) and index 4 gets 0 (red). With a single stop the i == 0 test wins,
                    // so it is green.
                    markerOptions.position(latLng);

                    // first stop, last stop and the ones in between get different hues
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(
                                    i == 0 ? 120.0f : (i == stops.size() - 1 ? 0.0f : 210.0f)
                            )
                    );

                    marker = googleMap.addMarker(markerOptions);

                    // Keyed by marker id, so a marker can be resolved back to its ItemGroup.
                    markers.put(marker.getId(), stop);

                    // Recording the id here is what the check above relies on to skip this stop on
                    // a later call.
                    markerIds.add(StringUtils.intToString(stop.stopId));

                    builder.include(latLng);
                }
            }

            // One polyline joins the added stops in list order, coloured with colorSecondary.
            googleMap.addPolyline(polylineOptions)
                    .setColor(getContext().getResources().getColor(R.color.colorSecondary));

            LatLngBounds bounds = builder.build();

            if (bounds != null) {
                // The default display's width and height and MapConstants.PADDING are passed with
                // the bounds to CameraUpdateProvider.newLatLngBounds.
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                googleMap.animateCamera(CameraUpdateProvider.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), MapConstants.PADDING));
            }
        }
    }

    /**
     * Método para cargar las paradas
     */
    private void loadStops() {
        // Both toggle buttons stay hidden while stops load; setupToggleButtons later shows the map
        // button and onMapReady the list button. stopViews must already exist, so this needs
        // setupContentView to have run.
        stopViews.listButton.setVisibility(View.INVISIBLE);
        stopViews.mapButton.setVisibility(View.INVISIBLE);

        stopsTask = new StopsLoader(this);

        AppUtils.executeParallel(stopsTask, new String[0]);
    }

    /**
     * Método para crear un nuevo fragment y pasarle por parámetro la información de la sección a mostrar
     *
     * @param informationRequest la información
     * @return un nuevo fragment identificado por FragmentLineStops
     */
    public static FragmentLineStops newInstance(WorkspaceSection informationRequest) {
        // The request is stored under informationRequest, the key onCreate reads it back from.
        FragmentLineStops fragment = new FragmentLineStops();
        Bundle args = new Bundle();
        args.putSerializable("informationRequest", informationRequest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onMapReady() {
        // onDestroy nulls contentView and stops, so a map callback that arrives after it does nothing.
        if (contentView != null && stops != null && googleMap != null) {
            // The list button appears only once the map is ready, so the user can get back to the
            // list.
            stopViews.listButton.setVisibility(View.VISIBLE);

            // The camera first moves to its default, then showMarkers animates it to the stops'
            // bounds.
            moveCameraToDefault(false);

            showMarkers();

            googleMap.setInfoWindowAdapter(createInfoWindowAdapter());

            googleMap.setOnInfoWindowClickListener(createMarkerClickListener());
        }
    }

    /**
     * Shows the map, adding the map fragment the first time
     */
    protected void showMap()
    {
        // The child fragment manager nests the map fragment inside this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();

        if (stopViews.mapContainer != null) {
            stopViews.listView.setVisibility(View.GONE);
            stopViews.mapContainer.setVisibility(View.VISIBLE);
            stopViews.mapButtons.setVisibility(View.VISIBLE);

            // Looks for a map fragment already in the container, so one is created and added only
            // on first use.
            supportMap=(FragmentSupportMap) fragmentManager.findFragmentById(R.id.workspace_stops_map);

            if(supportMap==null)
            {
                supportMap = FragmentSupportMap.newInstance();
                supportMap.setOnMapReadyCallback(createMapReadyCallback());

                // replace puts the new map into the container; the list button waits for
                // onMapReady.
                fragmentManager.beginTransaction().replace(R.id.workspace_stops_map, supportMap).commit();
            }
            else
            {
                // With a map already present, the list button is shown here directly instead of in
                // onMapReady.
                stopViews.listButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method used to setup the buttons that switch between the list and the map
     */
    private void setupToggleButtons() {
        // The initial state shows only the map button. The two click handlers swap which of list,
        // map and buttons are visible and set showingMap.
        if (stopViews.mapButton != null && stopViews.listButton != null) {
            stopViews.mapButton.setVisibility(View.VISIBLE);
            stopViews.listButton.setVisibility(View.GONE);

            stopViews.mapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showingMap = true;

                    stopViews.mapButton.setVisibility(View.GONE);
                    stopViews.informationButton.setVisibility(View.GONE);
                    stopViews.listView.setVisibility(View.GONE);

                    showMap();
                }
            });

            stopViews.listButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showingMap = false;

                    stopViews.listButton.setVisibility(View.GONE);
                    stopViews.mapContainer.setVisibility(View.GONE);
                    stopViews.mapButtons.setVisibility(View.GONE);
                    stopViews.listView.setVisibility(View.VISIBLE);
                    stopViews.mapButton.setVisibility(View.VISIBLE);
                    stopViews.informationButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Method used to attach the information button to the list scroll and open the information on click
     */
    private void setupScrollButton() {
        if (stopViews.informationButton != null && stopViews.listView != null) {
            // The information button is tied to the list's scrolling; the listener only logs each
            // direction.
            stopViews.informationButton.attachToListView(stopViews.listView, new ScrollDirectionListener() {
                @Override
                public void onScrollDown() {
                    AppLog.logDebug("onScrollDown()");
                }

                @Override
                public void onScrollUp() {
                    AppLog.logDebug("onScrollUp()");
                }
            });

            stopViews.informationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openInformation();
                }
            });
        }
    }

    /**
     * Broadcasts only when informationRequest exists, passing it under the key informationRequest
     * with the action showLineStopsInformation.
     */
    private void openInformation()
    {
        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

        if (informationRequest != null) {
            hashtable.put("informationRequest", informationRequest);

            ActionRequest actionRequest = new ActionRequest("showLineStopsInformation", hashtable);

            AppUtils.broadcastMessage(getActivity(), actionRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the rows on return to the screen, but only once populateList has created the
        // list and adapter.
        if (listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getSubtitle() {
        // informationRequest, info and workspace must all be set, otherwise the subtitle is empty.
        // Example: workspace value " 27 " and info value "A " give the subtitle text followed by "
        // 27 - A".
        if (informationRequest != null && informationRequest.info != null && informationRequest.workspace != null) {
            return AppResources.getInstance().getStringByName("workspace_stops_subtitle") + " " + informationRequest.workspace.value.trim() + " - " + informationRequest.info.value.trim();
        }

        return "";
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_line_stops_title");
    }

    @Override
    protected void setupAds() {
        addAdView("YOUR_AD_UNIT_ID_LINE_STOPS");
    }

    @Override
    protected void setupContentView() {
        contentView = inflater.inflate(R.layout.workspace_line_stops_route, null);

        // Views are found through layout after contentView has been added to it, and the holder is
        // also kept as contentView's tag.
        RelativeLayout layout = rootView.findViewById(R.id.workspace_base_content_components);

        if(contentView!=null && layout!=null)
        {
        layout.addView(contentView);

        stopViews = new StopViews();

        stopViews.listView = layout.findViewById(R.id.workspace_stops_listview);
        stopViews.listButton = layout.findViewById(R.id.workspace_stops_listview_floatingbutton_list);
        stopViews.mapButton = layout.findViewById(R.id.workspace_stops_listview_floatingbutton_map);
        stopViews.informationButton = layout.findViewById(R.id.workspace_stops_listview_floatingbutton_information);
        stopViews.mapContainer = layout.findViewById(R.id.workspace_stops_map);
        stopViews.mapButtons=layout.findViewById(R.id.workspace_stops_map_btns);

        contentView.setTag(stopViews);

        // Only the information button is wired here; the toggle buttons wait for populateList.
        setupScrollButton();

        loadStops();
        }
    }

    /**
     * Método que pinta en la listview las paradas obtenidas
     */
    public void populateList() {
        if (contentView != null) {
            // listView is looked up again from contentView; stopViews.listView holds the same view
            // id found through layout.
            listView = contentView.findViewById(R.id.workspace_stops_listview);

            if (listView != null) {
                // A new adapter per call, over the current stops list.
                adapter = new StopsAdapter(getActivity(), R.layout.workspace_line_stops_route_item, stops);

                listView.setAdapter(adapter);

                setupToggleButtons();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        ItemGroup item = (ItemGroup) adapter.getItem(position);

                        if (item != null) {
                            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();

                            // The tapped stop is written into the shared informationRequest before
                            // the showStop broadcast, so the request carries the line and the
                            // chosen stop together.
                            informationRequest.group = item;

                            hashtable.put("informationRequest", informationRequest);

                            ActionRequest actionRequest = new ActionRequest("showStop", hashtable);

                            AppUtils.broadcastMessage(getActivity(), actionRequest);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(getClass().getName() + " onCreate");

        // A fresh Bundle is used when none is given, so layoutResId can be written before
        // super.onCreate receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle bundle = getArguments();

        if (bundle != null) {
            informationRequest = (WorkspaceSection) bundle.getSerializable("informationRequest");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the request and reloads the stops at once. This needs stopViews, which
     * setupContentView creates.
     */
    public void setRequest(WorkspaceSection request) {
        this.informationRequest = request;

        loadStops();
    }

    @Override
    public void onDestroy() {
        // With contentView and stops null, a later onMapReady does nothing and populateList
        // returns early; stopViews is kept.
        contentView = null;
        listView = null;
        stops = null;
        adapter = null;

        super.onDestroy();
    }
}
