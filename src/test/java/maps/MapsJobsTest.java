/*
 * Drives the app's map screens under Robolectric against a BusServer started on the port of the
 * configured API address, with the device placed at Cibeles. setUp resets two process singletons,
 * runs async tasks inline, starts the server, grants location and sets a GPS fix, and loads every
 * stop's position from the database; tearDown stops the server. Each test reaches a screen through
 * the app's own broadcasts and started intents, then finds the map's renderer among the screen's
 * child fragments. Because requests run on other threads, tests poll with settle and rebuild the
 * expected markers from the server log and the database.
 */
package maps;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.MapRenderer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.model.ActionRequest;
import app.model.WorkspaceSection;
import app.navigation.FavoriteStops;
import app.priribex.util.AppUtils;
import busserver.BusServer;
import constants.MapConstants;
import dravinia.BusDatabaseHelper;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.activity.ActivityLineDirections;
import es.melvono.busmadridclassic.activity.ActivityLineStops;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.activity.ActivityStopMap;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map jobs, against the bus service stand-in (in-process, at the app's configured address) and
 * the shipped database. Device location: Cibeles (1005).
 */
@RunWith(RobolectricTestRunner.class)
public class MapsJobsTest {

    /**
     * The device's fixed position: the centre the app asks about first, and the camera target
     * after the location button.
     */
    private static final LatLng CIBELES = new LatLng(40.41932, -3.69318);

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * A new server is started in each setUp; tests add failing paths to its outages and read
     * status lines from its log.
     */
    private BusServer server;
    /** Stop id to its position, from the database. */
    private final Map<Integer, LatLng> stops = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // FavoriteStops is a process singleton: a new one reads this test's preferences.
        Field favorites = FavoriteStops.class.getDeclaredField("instance");
        favorites.setAccessible(true);
        favorites.set(null, null);
        // So is LocalBroadcastManager: a new one drops the receivers of earlier tests' activities.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Async tasks now run at once on the calling thread, and only their results wait on the
        // main looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The port comes from the API base URL resource, so the app's requests reach this server.
        server = BusServer.start(URI.create(app.getString(R.string.bus_api_base_url)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(CIBELES.latitude);
        here.setLongitude(CIBELES.longitude);
        here.setTime(System.currentTimeMillis());
        // The permission, an enabled GPS provider and this last known fix, stamped with the
        // current time, give the map a position for the user.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        try (Cursor c = BusDatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT idStop, coordinateY, coordinateX FROM stop", null)) {
            while (c.moveToNext()) {
                // Columns are read as coordinateY then coordinateX, so each LatLng holds
                // coordinateY as latitude and coordinateX as longitude.
                stops.put(c.getInt(0), new LatLng(c.getDouble(1), c.getDouble(2)));
            }
        }
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's setUp.
        server.stop();
    }

    @Test
    public void stopsAroundMeShowTheServersStopsForEachCameraStop() {
        ActivityMain main = startMain();
        // The drawer's showMap action, broadcast by hand, opens the nearby-stops map inside the
        // main screen.
        AppUtils.broadcastMessage(main, new ActionRequest("showMap", new Hashtable<String, Object>()));
        idle();
        MapRenderer map = renderer(main.getCurrentFragment());

        // Each camera stop asks the service for the stops around the camera's centre.
        settle(() -> !centres().isEmpty() && markedStops(map).equals(around(centres())));
        // The default move and the move to the user settle into one camera stop: the first stops
        // asked for are the user's, and the camera ends fitted on them.
        String here = CIBELES.longitude + "/" + CIBELES.latitude;
        // The log gives centres as longitude/latitude, so the expected key is built in that order
        // from the same double-to-string conversion.
        assertEquals(here, centres().get(0));
        Set<Integer> aroundMe = around(List.of(here));
        assertTrue(markedStops(map).containsAll(aroundMe));
        // The expected camera target is the centre of the bounds that hold only the stops around
        // the user.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int id : aroundMe) {
            bounds.include(stops.get(id));
        }
        LatLng fitted = bounds.build().getCenter();
        // A tolerance of 1e-9 degrees needs the camera to match the computed centre almost
        // exactly.
        assertEquals(fitted.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(fitted.longitude, map.getCameraPosition().target.longitude, 1e-9);
        // Markers and distinct stop ids must match in number, so no stop is drawn twice when the
        // areas of two camera stops overlap.
        assertEquals("no duplicates", markedStops(map).size(), map.getMarkers().size());
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void whenTheSessionServiceFailsTheNearbyStopsComeFromTheOpenDataList() {
        // Failing the near-stops endpoint sends the app to its other source; the log must then
        // show the open-data stop list served with status 200.
        server.outages.add("v2/stops/near");
        ActivityMain main = startMain();
        AppUtils.broadcastMessage(main, new ActionRequest("showMap", new Hashtable<String, Object>()));
        idle();
        MapRenderer map = renderer(main.getCurrentFragment());

        Set<Integer> aroundMe = around(List.of(CIBELES.longitude + "/" + CIBELES.latitude));
        settle(() -> markedStops(map).containsAll(aroundMe));
        assertTrue(server.log.contains("opendata/stops.xml 200"));
        assertTrue(markedStops(map).containsAll(aroundMe));
        // Even from the open-data list each stop gets one marker only.
        assertEquals(markedStops(map).size(), map.getMarkers().size());
    }

    @Test
    public void aStopsMapShowsTheStopAndTheStopsAroundItAndItsInfoWindowOpensTheStop() {
        // Stop 1201 is opened through its arrivals screen's map action, as a user would.
        ActivityStopMap stopMap = openStopMap(1201);
        MapRenderer map = renderer(stopMap.getCurrentFragment());
        Set<Integer> expected = around(List.of(stops.get(1201).longitude + "/" + stops.get(1201).latitude));
        expected.add(1201);
        settle(() -> markedStops(map).equals(expected));

        // The first marker is the stop itself, drawn in hue 120; every other marker uses hue 210.
        MapRenderer.RenderedMarker own = map.getMarkers().get(0);
        assertEquals(120f, own.hue, 0);
        assertEquals(stops.get(1201).latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(expected.size(), map.getMarkers().size());
        for (MapRenderer.RenderedMarker marker : map.getMarkers().subList(1, map.getMarkers().size())) {
            assertEquals(210f, marker.hue, 0);
        }
        assertEquals("Stop on the map", stopMap.getSupportActionBar().getTitle().toString());

        // The info window shows the stop's id, name and lines; the alias row is GONE for this
        // stop.
        View window = map.getInfoWindowView(own);
        assertEquals("Stop 1201", text(window, R.id.maps_info_marker_idStop));
        assertEquals("Sol - Sevilla", text(window, R.id.maps_info_marker_name));
        assertEquals("Lines: 5, M1", text(window, R.id.maps_info_marker_lines));
        assertEquals(View.GONE, window.findViewById(R.id.maps_info_marker_alias).getVisibility());

        // Clicking the stop's own info window starts ActivityStop, with stop 1201 in the
        // informationRequest extra.
        map.performInfoWindowClick(own);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), intent.getComponent().getClassName());
        assertEquals(1201, ((WorkspaceSection) intent.getSerializableExtra("informationRequest")).group.stopId);
    }

    @Test
    public void aStopsMapShowsItsStopAgainWhenRecreated() {
        ActivityStopMap first = openStopMap(1201);
        // A second controller is built from the first screen's intent so that recreate can be
        // driven on it.
        ActivityController<ActivityStopMap> controller = Robolectric.buildActivity(ActivityStopMap.class, first.getIntent()).setup();
        controller.recreate();
        // The stop's map that the fragment manager restored, under the one the new activity adds.
        MapRenderer map = renderer((FragmentBase) controller.get().getSupportFragmentManager().getFragments().get(0));
        settle(() -> markedStops(map).contains(1201));
        assertTrue(markedStops(map).contains(1201));
    }

    @Test
    public void aLinesRouteShowsItsStopsInThreeColoursJoinedByALine() {
        ActivityLineStops lineStops = openLine27Direction();
        // The floating map button switches the line's stop list to a map; nine markers means every
        // stop of this direction has been drawn.
        lineStops.findViewById(R.id.workspace_stops_listview_floatingbutton_map).performClick();
        idle();
        MapRenderer map = renderer(lineStops.getCurrentFragment());
        settle(() -> map.getMarkers().size() == 9);

        List<Integer> route = new ArrayList<>();
        for (MapRenderer.RenderedMarker marker : map.getMarkers()) {
            // stopId also checks each marker's position, so the list holds marker order and
            // verified stops.
            route.add(stopId(map, marker));
        }
        // Markers follow the route's order, with 1005, Cibeles, fifth.
        assertEquals(List.of(1101, 1102, 1103, 1005, 1104, 1105, 1106, 1107, 1108), route);
        // The first stop is hue 120, middle stops 210 and the last stop 0; index 4 checks one
        // middle stop.
        assertEquals(120f, map.getMarkers().get(0).hue, 0);
        assertEquals(210f, map.getMarkers().get(4).hue, 0);
        assertEquals(0f, map.getMarkers().get(8).hue, 0);
        // One polyline joins all nine stop positions, drawn in the secondary colour.
        assertEquals(1, map.getPolylines().size());
        assertEquals(9, map.getPolylines().get(0).getPoints().size());
        assertEquals(app.getColor(R.color.colorSecondary), map.getPolylines().get(0).getColor());
        // The camera is fitted to the route: its centre lies between the first and last stops.
        double lat = map.getCameraPosition().target.latitude;
        // This holds only if 1101 lies south of 1108 in the database.
        assertTrue(lat > stops.get(1101).latitude && lat < stops.get(1108).latitude);

        // Index 3 is 1005, the fourth stop of the route, so its info window opens that stop.
        map.performInfoWindowClick(map.getMarkers().get(3));
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1005, ((WorkspaceSection) intent.getSerializableExtra("informationRequest")).group.stopId);
    }

    @Test
    public void favouritesShowOnAMap() {
        // Favourites are stored under this preference as comma-separated ids; because setUp
        // cleared the FavoriteStops singleton, it reads this value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PririBex_StopsFavorites", "1005,1007").commit();
        ActivityMain main = startMain();
        AppUtils.broadcastMessage(main, new ActionRequest("showFavoritesStops", new Hashtable<String, Object>()));
        idle();
        main.findViewById(R.id.workspace_stopsfavorites_listview_floatingbutton_map).performClick();
        MapRenderer map = renderer(main.getCurrentFragment());
        settle(() -> map.getMarkers().size() == 2);

        // Only the two favourites are marked; no stops around them are added.
        assertEquals(Set.of(1005, 1007), markedStops(map));
        map.performInfoWindowClick(map.getMarkers().get(0));
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void zoomButtonsZoomTheCameraAndTheLocationButtonGoesToTheDevice() {
        ActivityStopMap stopMap = openStopMap(1201);
        MapRenderer map = renderer(stopMap.getCurrentFragment());
        settle(() -> map.getMarkers().size() > 1);

        // The zoom before any button is pressed; each zoom button changes it by one level.
        float zoom = map.getCameraPosition().zoom;
        stopMap.findViewById(R.id.zoom_out_button).performClick();
        idle();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.001);
        // One zoom out followed by one zoom in leaves the level where the first zoom out put it.
        stopMap.findViewById(R.id.zoom_out_button).performClick();
        stopMap.findViewById(R.id.zoom_in_button).performClick();
        idle();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0.001);

        stopMap.findViewById(R.id.location_button).performClick();
        idle();
        // The location button moves the camera onto the Cibeles fix at zoom 15.
        assertEquals(CIBELES.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0.001);
    }

    @Test
    public void withLocationOffTheLocationButtonOffersTheLocationSettings() {
        ActivityStopMap stopMap = openStopMap(1201);
        MapRenderer map = renderer(stopMap.getCurrentFragment());
        settle(() -> map.getMarkers().size() > 1);
        // Both providers are turned off only after the map has settled, so the button finds
        // location switched off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        stopMap.findViewById(R.id.location_button).performClick();
        idle();
        // The location button both shows a dialog and reveals the no-GPS button; the dialog's
        // positive button opens the system location settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, stopMap.findViewById(R.id.location_no_gps_button).getVisibility());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutThePermissionTheNoGpsButtonAsksForIt() {
        // The permission is denied before the screen opens, so the map's my-location layer stays
        // off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityStopMap stopMap = openStopMap(1201);
        MapRenderer map = renderer(stopMap.getCurrentFragment());
        settle(() -> map.getMarkers().size() > 1);
        assertFalse(map.isMyLocationEnabled());
        assertEquals(View.VISIBLE, stopMap.findViewById(R.id.location_no_gps_button).getVisibility());

        // The screen asks for the permission by itself when it opens, as its last requested
        // permission shows.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(stopMap).getLastRequestedPermission().requestedPermissions[0]);

        // The count is taken first so that exactly one new toast is checked, whatever earlier
        // steps showed.
        int toasts = ShadowToast.shownToastCount();
        stopMap.findViewById(R.id.location_no_gps_button).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("The location permission is needed to show where you are", ShadowToast.getTextOfLatestToast());
        // Without the permission the camera stays on the stop and does not move to the device.
        assertEquals(stops.get(1201).latitude, map.getCameraPosition().target.latitude, 1e-9);
    }

    // --- the path through the screens ---

    private ActivityMain startMain() {
        // Sets up the main activity and drains the main looper, so its startup work is done before
        // a test goes on.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    /** From a stop's arrivals screen, its map button's action. */
    private ActivityStopMap openStopMap(int id) {
        startMain();
        WorkspaceSection section = new WorkspaceSection();
        // The section carries the stop as loaded from the database; the same section goes in the
        // stop screen's intent and in the broadcast.
        section.group = new StopRepository().loadStopsById(app, String.valueOf(id)).get(String.valueOf(id));
        Intent intent = new Intent(app, ActivityStop.class).putExtra("informationRequest", section);
        Robolectric.buildActivity(ActivityStop.class, intent).setup();
        idle();
        Hashtable<String, Object> parameters = new Hashtable<>();
        parameters.put("informationRequest", section);
        AppUtils.broadcastMessage(app, new ActionRequest("showLocationStop", parameters));
        idle();
        // The showLocationStop broadcast leads to a started ActivityStopMap, which next finds and
        // sets up.
        return next(ActivityStopMap.class);
    }

    private ActivityLineStops openLine27Direction() {
        ActivityMain main = startMain();
        AppUtils.broadcastMessage(app, new ActionRequest("showUrbansLines", new Hashtable<String, Object>()));
        idle();
        ListView lines = main.findViewById(R.id.workspace_lines_listview);
        // performItemClick needs a row view, built here from the adapter, with position and id
        // both 2.
        lines.performItemClick(lines.getAdapter().getView(2, null, lines), 2, 2);
        idle();
        ActivityLineDirections directions = next(ActivityLineDirections.class);
        ListView list = directions.findViewById(R.id.workspace_directions_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return next(ActivityLineStops.class);
    }

    /**
     * Takes started intents in order, dropping those for other activities, until one targets type;
     * it then sets up that activity from the intent and drains the looper.
     */
    private <T extends ActivityBase> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    // --- the stand-in map ---

    private static MapRenderer renderer(FragmentBase screen) {
        // Idles first so pending fragment transactions are done, then returns the renderer of the
        // first SupportMapFragment child that has one; a map fragment without a renderer yet is
        // passed over.
        idle();
        for (Fragment child : screen.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment && ((SupportMapFragment) child).getRenderer() != null) {
                return ((SupportMapFragment) child).getRenderer();
            }
        }
        throw new AssertionError("no map in " + screen);
    }

    /** The stop of each marker, as its info window names it. */
    private Set<Integer> markedStops(MapRenderer map) {
        // A set, so two markers for one stop count once; tests compare its size with the marker
        // count to find duplicates.
        Set<Integer> ids = new HashSet<>();
        for (MapRenderer.RenderedMarker marker : map.getMarkers()) {
            ids.add(stopId(map, marker));
        }
        return ids;
    }

    /**
     * Takes the id from the last word of the id label, so "Stop 1201" gives 1201, and asserts the
     * marker lies at that stop's latitude.
     */
    private int stopId(MapRenderer map, MapRenderer.RenderedMarker marker) {
        String label = text(map.getInfoWindowView(marker), R.id.maps_info_marker_idStop);
        int id = Integer.parseInt(label.substring(label.lastIndexOf(' ') + 1));
        assertEquals(stops.get(id).latitude, marker.position.latitude, 1e-9);
        return id;
    }

    /** The centres ("longitude/latitude") the service was asked about. */
    private List<String> centres() {
        List<String> centres = new ArrayList<>();
        // Iterates holding the log's monitor, since requests are logged from other threads.
        synchronized (server.log) {
            for (String entry : server.log) {
                // Only successful near-stops requests count; their fourth and fifth path segments
                // are the longitude and the latitude.
                if (entry.startsWith("v2/stops/near/") && entry.endsWith(" 200")) {
                    String[] p = entry.split("/");
                    centres.add(p[3] + "/" + p[4]);
                }
            }
        }
        return centres;
    }

    /** The database's stops within the map's radius of any of the centres. */
    private Set<Integer> around(List<String> centres) {
        Set<Integer> ids = new HashSet<>();
        for (String centre : centres) {
            String[] xy = centre.split("/");
            for (Map.Entry<Integer, LatLng> stop : stops.entrySet()) {
                if (metres(stop.getValue(), Double.parseDouble(xy[1]), Double.parseDouble(xy[0])) <= MapConstants.RADIUS) {
                    ids.add(stop.getKey());
                }
            }
        }
        return ids;
    }

    /**
     * Haversine distance on a sphere of radius 6371000 m; a latitude difference of 0.001 degrees
     * gives about 111 m.
     */
    private static double metres(LatLng a, double lat, double lon) {
        double dLat = Math.toRadians(lat - a.latitude), dLon = Math.toRadians(lon - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Runs the main looper until the condition has held for a while (requests run on threads). */
    private static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        int held = 0;
        while (held < 8 && System.currentTimeMillis() < end) {
            idle();
            held = done.getAsBoolean() ? held + 1 : 0;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last drain runs any work queued by the final check.
        idle();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, including results posted by async tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
