/*
 * Shows the user's favorite stops either as a drag-and-drop list or as markers on a map, with
 * floating buttons that switch between the two. The stops live in favoriteStops, and the same
 * table backs FavoritesAdapter, so list edits and the map both read it. onCreate supplies the base
 * layout id. setupContentView inflates the favorites layout, fills the view holder and starts a
 * LocationTask. setupListView wires drag, remove, click and long-click handling and builds the
 * adapter. Showing the map adds a child map fragment, and onMapReady places one marker per stop.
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

import camera.CameraUpdateProvider;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import mapmodel.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobeta.android.dslv.DragSortListView;

import app.adapter.FavoritesAdapter;
import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.AppResources;

import es.melvono.busmadridclassic.apk.R;

import java.util.Enumeration;
import java.util.Hashtable;

import app.listener.OnFavoriteSavedListener;

import constants.MapConstants;

import app.task.LocationTask;

import app.holder.FavoritesViewHolder;

public class FragmentFavoriteStops extends FragmentMap {
    private static final long serialVersionUID = 4774435138566902294L;
    public View contentView;
    /**
     * Keys are the stop id as text, as removeListener shows. Hashtable enumeration follows no set
     * order, so markers are not placed in list order.
     */
    public Hashtable<String, ItemGroup> favoriteStops = new Hashtable<>();
    public FavoritesAdapter stopsAdapter;
    public LocationTask locationListener;
    public DragSortListView listView;
    public View emptyView;
    private FavoritesViewHolder viewHolder;
    private boolean mapVisible = false;
    /**
     * Moves a dragged stop from index from to index to by clearing it from the adapter and
     * inserting it again at the new position.
     */
    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            ItemGroup item = (ItemGroup) stopsAdapter.getItem(from);
            stopsAdapter.notifyDataSetChanged();
            stopsAdapter.resetFavorite(item);
            stopsAdapter.addFavoriteAt(item, to);
        }
    };
    private final DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            ItemGroup item = (ItemGroup) stopsAdapter.getItem(which);
            stopsAdapter.resetFavorite(item);
            // The table is what the adapter counts, so the stop leaves it too.
            favoriteStops.remove(String.valueOf(item.stopId));
            stopsAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Above a w of 0.8 the speed jumps to the item count times 1000, so 12 stops give 12000. At or
     * below 0.8 it is 10 times w, so 0.5 gives 5.
     */
    private final DragSortListView.DragScrollProfile dragScrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) {
                return stopsAdapter.getCount() / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    /**
     * Does nothing unless googleMap is set and there is at least one stop. Otherwise it clears the
     * map, adds a marker per stop and fits the camera to them all.
     */
    private void addMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (googleMap != null
                && favoriteStops.size() > 0) {
            googleMap.clear();
            Enumeration<String> enumKey = favoriteStops.keys();
            while (enumKey.hasMoreElements()) {
                String key = enumKey.nextElement();
                ItemGroup item = favoriteStops.get(key);
                if (item != null) {
                    // LatLng takes latitude first, so y is used as latitude and x as longitude.
                    LatLng point = new LatLng(item.y, item.x);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(point);
                    // Hue 210 is the library's azure marker color.
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210.0f));
                    Marker marker = googleMap.addMarker(markerOptions);
                    // Each marker id is mapped to its stop in the inherited markers table.
                    markers.put(marker.getId(), item);

                    builder.include(point);
                }
            }
            LatLngBounds bounds = builder.build();
            if (bounds != null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // The bounds cover every placed stop and are fitted to the full display size, with
                // MapConstants.PADDING as edge padding, in an animated move.
                googleMap.animateCamera(CameraUpdateProvider.newLatLngBounds(bounds, display.getWidth(), display.getHeight(), MapConstants.PADDING));
            }
        }
    }

    /**
     * Each call makes a new LocationTask bound to this fragment and runs it through
     * AppUtils.executeParallel with no parameters. The field keeps only the latest task.
     */
    private void startLocationUpdates() {
        String[] params = new String[0];
        locationListener = new LocationTask(this);
        AppUtils.executeParallel(locationListener, params);
    }

    /**
     * Needs viewHolder from setupContentView. The starting buttons follow the map container: if it
     * is already showing, the list button is offered and the map is shown again; otherwise the map
     * button is offered.
     */
    private void setupToggleButtons() {
        if (viewHolder.mapButton == null || viewHolder.listButton == null)
            return;

        if (viewHolder.mapLayout.getVisibility() == View.VISIBLE) {
            viewHolder.mapButton.setVisibility(View.GONE);
            viewHolder.listButton.setVisibility(View.VISIBLE);
            showMapFragment();
        } else {
            viewHolder.mapButton.setVisibility(View.VISIBLE);
            viewHolder.listButton.setVisibility(View.GONE);
        }

        viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to the map hides the list and the map button. showMapFragment then
                // reveals the map and its buttons, and also the list button when the map fragment
                // already exists.
                mapVisible = true;
                viewHolder.mapButton.setVisibility(View.GONE);
                viewHolder.favoritesList.setVisibility(View.GONE);
                showMapFragment();
            }

        });

        viewHolder.listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching back hides the map, its buttons and the list button, then shows the
                // list with the map button.
                mapVisible = false;
                viewHolder.listButton.setVisibility(View.GONE);
                viewHolder.mapLayout.setVisibility(View.GONE);
                viewHolder.mapButtonsLayout.setVisibility(View.GONE);
                viewHolder.favoritesList.setVisibility(View.VISIBLE);
                viewHolder.mapButton.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * With no stops, or a null table after onDestroy, the empty view appears and the map button
     * becomes invisible but keeps its space. With stops, the list and map button are shown. A
     * missing view makes it return early.
     */
    private void updateEmptyState() {
        if (favoriteStops == null || favoriteStops.size() == 0) {
            if (emptyView == null)
                return;
            emptyView.setVisibility(View.VISIBLE);
            viewHolder.mapButton.setVisibility(View.INVISIBLE);
        } else {
            if (listView == null) {
                return;
            }
            listView.setVisibility(View.VISIBLE);
            viewHolder.mapButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // super runs first so the title is set. The adapter refresh and a new location task only
        // happen once setupListView has built the list.
        if (listView != null && stopsAdapter != null) {
            stopsAdapter.notifyDataSetChanged();
            startLocationUpdates();
        }
    }

    @Override
    public String getSubtitle() {
        return AppResources.getInstance().getStringByName("workspace_favorites_subtitle");
    }

    @Override
    public String getTitle() {
        return AppResources.getInstance().getStringByName("workspace_favorites_title");
    }

    @Override
    protected void setupAds() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        addAdView(adUnitId);
    }

    @Override
    protected void setupContentView() {
        // The favorites layout is inflated without a parent and then added to the base layout's
        // content container. Nothing below runs if either is missing.
        contentView = inflater.inflate(
                R.layout.workspace_favoritestops, null);
        RelativeLayout layoutContent = rootView.findViewById(R.id.workspace_base_content_components);
        if (contentView != null && layoutContent != null) {
            layoutContent.addView(contentView);
            // The view holder is only created here, and the toggle, empty-state and map code all
            // read it.
            viewHolder = new FavoritesViewHolder();

            // MAIN LIST
            viewHolder.favoritesList = layoutContent.findViewById(R.id.workspace_stopsfavorites_listview);

            // FAVORITES
            viewHolder.listButton = layoutContent.findViewById(R.id.workspace_stopsfavorites_listview_floatingbutton_list);
            viewHolder.mapButton = layoutContent.findViewById(R.id.workspace_stopsfavorites_listview_floatingbutton_map);
            viewHolder.mapLayout = layoutContent.findViewById(R.id.workspace_stopsfavorites_listview_map);
            viewHolder.mapButtonsLayout = layoutContent.findViewById(R.id.workspace_stopsfavorites_listview_map_btns);

            contentView.setTag(viewHolder);

            startLocationUpdates();
        }
    }

    @Override
    protected void onMapReady() {
        if (contentView != null
                && favoriteStops != null
                && googleMap != null) {

            viewHolder.listButton.setVisibility(View.VISIBLE);

            // The camera first goes to the default position, then addMarkers animates it to fit
            // the stops. The list button appears once the map is ready.
            moveCameraToDefault(false);
            addMarkers();
            // Info window content and clicks come from the inherited factory methods.
            googleMap.setInfoWindowAdapter(createInfoWindowAdapter());
            googleMap.setOnInfoWindowClickListener(createMarkerClickListener());
        }
    }

    /**
     * Returns early without a map container. A map fragment already in the container is reused,
     * and because no ready callback is registered for it here, the list button is shown directly.
     * Otherwise a new one is created, given the ready callback and committed into the container.
     */
    protected void showMapFragment() {

        FragmentManager manager = getChildFragmentManager();
        if (viewHolder.mapLayout == null)
            return;

        viewHolder.favoritesList.setVisibility(View.GONE);
        viewHolder.mapLayout.setVisibility(View.VISIBLE);
        viewHolder.mapButtonsLayout.setVisibility(View.VISIBLE);

        supportMap = (FragmentSupportMap) manager.findFragmentById(R.id.workspace_stopsfavorites_listview_map);

        if (supportMap == null) {
            supportMap = FragmentSupportMap.newInstance();

            supportMap.setOnMapReadyCallback(createMapReadyCallback());

            manager.beginTransaction()
                    .replace(R.id.workspace_stopsfavorites_listview_map, supportMap).commit();
        } else {
            viewHolder.listButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * listView must already be assigned before this runs, since it is not looked up here. A null
     * contentView means setupContentView did not finish, and nothing is wired.
     */
    public void setupListView() {
        if (contentView == null) {
            return;
        }

        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setDragScrollProfile(dragScrollProfile);

        setupToggleButtons();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tapped stop is sent to the activity as a showStop action carrying a
                // WorkspaceSection with the stop group and type +++.
                ItemGroup group = (ItemGroup) stopsAdapter.getItem(position);

                if (group != null) {
                    Hashtable<String, Object> params = new Hashtable<>();
                    informationRequest = new WorkspaceSection();
                    informationRequest.group = group;
                    informationRequest.type = "+++";
                    params.put("informationRequest", informationRequest);
                    ActionRequest explore = new ActionRequest("showStop", params);
                    AppUtils.broadcastMessage(getActivity(), explore);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                ItemGroup stop = (ItemGroup) stopsAdapter.getItem(position);
                OnFavoriteSavedListener listener = new OnFavoriteSavedListener() {
                    @Override
                    public void onFavoriteSaved() {
                        if (listView != null && stopsAdapter != null) {
                            stopsAdapter.notifyDataSetChanged();
                            startLocationUpdates();
                        }
                    }
                };
                // A long press opens the stop's detail dialog. Once it saves, the list redraws and
                // location is requested again, unless the fragment has been destroyed.
                FavoriteStopDetailDialog dialog = new FavoriteStopDetailDialog(getActivity(), stop, listener);
                dialog.show();
                // Returning true consumes the long press so the item click does not also run.
                return true;
            }
        });

        // The adapter is built last, over the same table the handlers above edit, and the empty
        // state is then set from it.
        stopsAdapter = new FavoritesAdapter(getActivity(),
                R.layout.workspace_favoritestops_item, favoriteStops);
        listView.setAdapter(stopsAdapter);

        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(getClass().getName() + " onCreate");

        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // FragmentBase.onCreate reads layoutResId from this bundle, so the bundle is created when
        // null and filled before super is called.
        savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);

        Bundle args = getArguments();
        if (args != null) {
            // A request passed in the arguments under informationRequest is kept in the inherited
            // field.
            informationRequest = (WorkspaceSection) args
                    .getSerializable("informationRequest");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Views, adapter and table are cleared before super releases the banner. The null checks
        // in onResume, updateEmptyState and the favorite-saved listener guard against these
        // cleared fields.
        contentView = null;
        listView = null;
        favoriteStops = null;
        stopsAdapter = null;
        super.onDestroy();
    }
}
