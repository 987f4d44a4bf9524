/*
 * Walks the lines screens from the app's start. Drawer broadcasts switch the main workspace; taps
 * start activities that the shadow application only records, and next builds each recorded
 * activity from its intent, so the chain main to directions to stops to information runs as the
 * app would. Loaders run inline and idle drains the main looper after each step. Rows are usually
 * built straight from the adapter with row(), so no layout is needed; the pinned-header check is
 * the exception. Network state is set through the ConnectivityManager shadow to choose between the
 * offline timetable and the online route image.
 */
package lines;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import org.robolectric.RuntimeEnvironment;

import com.foound.widget.AmazingListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import app.adapter.StopsAdapter;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.RootViewController;
import app.priribex.util.AppUtils;
import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.activity.ActivityLineDirections;
import es.melvono.busmadridclassic.activity.ActivityLineStopInformation;
import es.melvono.busmadridclassic.activity.ActivityLineStops;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentLines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lines jobs, each from the app's start through the drawer and the screens the code opens,
 * on the shipped database.
 */
@RunWith(RobolectricTestRunner.class)
public class LinesJobsTest {

    /**
     * Set for each test in setUp, and used for broadcasts, preferences and reading the recorded
     * intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The loaders run at once on the calling thread; their results still come back through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void allLinesShowInSectionsWithPinnedHeaders() {
        ActivityMain main = startMain();
        drawer("showAllLines");

        AmazingListView list = main.findViewById(R.id.workspace_alllines_listview);
        // Seven rows in three sections: 0 to 2 urban (the three urban lines below), 3 and 4 night,
        // 5 and 6 other. Only the first row of a section shows its header, so row 1 gives "".
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("2", text(row(list, 0), R.id.workspace_lines_item_lineLabel));
        assertEquals("Urban lines", headerOf(row(list, 0)));
        assertEquals("", headerOf(row(list, 1)));
        assertEquals("N1", text(row(list, 3), R.id.workspace_lines_item_lineLabel));
        assertEquals("Night lines", headerOf(row(list, 3)));
        assertEquals("Other lines", headerOf(row(list, 5)));

        // The pinned header exists only after layout; at the top of the list it is the first
        // section's header.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Urban lines", text(list.getPinnedHeaderView(), R.id.workspace_alllines_item_header_title));
    }

    @Test
    public void urbanLinesShowWithTheSectionSubtitle() {
        ActivityMain main = startMain();
        drawer("showUrbansLines");

        ListView list = main.findViewById(R.id.workspace_lines_listview);
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 2);
        assertEquals("27", text(row, R.id.workspace_lines_item_lineLabel));
        assertEquals("Embajadores", text(row, R.id.workspace_lines_item_lineFrom));
        assertEquals("Plaza de Castilla", text(row, R.id.workspace_lines_item_lineTo));
        assertEquals("Urban lines", main.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aLineShowsItsTwoDirections() {
        ActivityLineDirections directions = openLine27();

        ListView list = directions.findViewById(R.id.workspace_directions_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Plaza de Castilla", text(row(list, 0), R.id.workspace_directions_item_directionLabel));
        assertEquals("Embajadores", text(row(list, 1), R.id.workspace_directions_item_directionLabel));
        ImageView icon = row(list, 0).findViewById(R.id.workspace_directions_item_icon);
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        assertEquals(R.drawable.ic_direction_first, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Line 27", directions.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aDirectionShowsItsOrderedStopsAndATapOpensTheStop() {
        ActivityLineStops stops = openDirection(openLine27(), 0);

        ListView list = stops.findViewById(R.id.workspace_stops_listview);
        // Direction 0 has nine stops, in route order from 1101 at Glorieta de Embajadores to Plaza
        // de Castilla, the direction's destination.
        assertEquals(9, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("1101", text(first, R.id.workspace_stops_item_number));
        assertEquals("Glorieta de Embajadores", text(first, R.id.workspace_stops_item_name));
        assertEquals("Lines: 27, M1", text(first, R.id.workspace_stops_item_lines));
        assertEquals("Plaza de Castilla", text(row(list, 8), R.id.workspace_stops_item_name));
        assertEquals("Line 27 - Plaza de Castilla", stops.getSupportActionBar().getSubtitle().toString());
        assertTrue((stops.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // A row reused for a stop without lines shows no lines.
        ItemGroup tagless = new ItemGroup();
        // Passing row 0's view as convertView to item 1 makes the adapter reuse it; the stop
        // without lines must clear "Lines: 27, M1" to "".
        StopsAdapter adapter = new StopsAdapter(stops, R.layout.workspace_line_stops_route_item,
                new ArrayList<>(Arrays.asList((ItemGroup) list.getAdapter().getItem(0), tagless)));
        assertEquals("", text(adapter.getView(1, adapter.getView(0, null, list), list), R.id.workspace_stops_item_lines));

        // Row 3 of this direction is stop 1005.
        list.performItemClick(row(list, 3), 3, 3);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), intent.getComponent().getClassName());
        assertEquals(1005, request(intent).group.stopId);
    }

    @Test
    public void offlineInformationShowsTheTimetableOfTheDirection() {
        // The network is cut before the screen opens, so the information screen shows the
        // timetable list instead of loading the route image.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityLineStopInformation info = openInformation(openDirection(openLine27(), 1));

        ListView list = info.findViewById(R.id.workspace_line_stops_information_schedules);
        // Three timetable rows for direction 1, starting with weekdays.
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Weekdays", text(row, R.id.workspace_lines_schedule_title));
        assertEquals("First and last bus: 06:15 - 23:30", text(row, R.id.workspace_lines_schedule_item_time));
        assertEquals("A bus every 5 - 9 minutes", text(row, R.id.workspace_lines_schedule_item_frequency));
    }

    @Test
    public void onlineInformationLoadsTheRouteImageAndTellsOfALostConnection() {
        // The default shadow network is connected, so the route image for direction 0 loads into
        // the WebView.
        ActivityLineStopInformation info = openInformation(openDirection(openLine27(), 0));

        WebView web = info.findViewById(R.id.workspace_routes_webview);
        assertEquals("https://www.emtmadrid.es/data/mapasLineas/Linea27a.png", shadowOf(web).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; because the network is cut first, the
        // handler shows the no-connection message and icon.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, info.findViewById(R.id.workspace_routes_noRoutes).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(app.getString(R.string.noImageNoDataConnectionActivityRoute),
                ((TextView) info.findViewById(R.id.no_data_text)).getText().toString());
        ImageView icon = info.findViewById(R.id.no_data_icon);
        assertEquals(R.drawable.ic_noroute_noconnection, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The WebView still finishes the failed page; the panel stays alone in view.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void tappingALineKeepsTheHomeSectionOfTheLinesList() {
        // Urban lines as the home section: the lines list must still count as it after a tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PririBex_Settings_InitialWorkspace", "2").commit();
        ActivityMain main = startMain();
        // With the initial workspace set to "2", the urban lines list is the home section.
        assertTrue(RootViewController.getInstance().isCurrentWorkspace());

        ListView list = main.findViewById(R.id.workspace_lines_listview);
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started request carries the line's workspace code and type, while the fragment's own
        // request type must stay "110", so the tap does not overwrite it.
        assertEquals("2", request(intent).workspace.code);
        assertEquals("2", request(intent).type);
        FragmentLines lines = (FragmentLines) main.getCurrentFragment();
        assertEquals("110", lines.informationRequest.type);
        assertEquals("Urban lines", lines.getSubtitle());
        assertTrue(RootViewController.getInstance().isCurrentWorkspace());
    }

    // --- the path through the screens ---

    private ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    private void drawer(String action) {
        // Sent through the application context, as the drawer items do.
        AppUtils.broadcastMessage(app, new ActionRequest(action, new Hashtable<String, Object>()));
        idle();
    }

    private ActivityLineDirections openLine27() {
        ActivityMain main = startMain();
        drawer("showUrbansLines");
        ListView list = main.findViewById(R.id.workspace_lines_listview);
        list.performItemClick(row(list, 2), 2, 2);
        idle();
        return next(ActivityLineDirections.class);
    }

    private ActivityLineStops openDirection(ActivityLineDirections directions, int position) {
        ListView list = directions.findViewById(R.id.workspace_directions_listview);
        // Position 0 is the direction towards Plaza de Castilla, and 1 is the one towards
        // Embajadores.
        list.performItemClick(row(list, position), position, position);
        idle();
        return next(ActivityLineStops.class);
    }

    private ActivityLineStopInformation openInformation(ActivityLineStops stops) {
        stops.findViewById(R.id.workspace_stops_listview_floatingbutton_information).performClick();
        idle();
        return next(ActivityLineStopInformation.class);
    }

    private <T extends ActivityBase> T next(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call gets the activity
        // the last step started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static WorkspaceSection request(Intent intent) {
        return (WorkspaceSection) intent.getSerializableExtra("informationRequest");
    }

    private static void idle() {
        // Runs only the tasks that are due now and does not move the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, which works without the list
        // being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String headerOf(View row) {
        View title = row.findViewById(R.id.workspace_alllines_item_header_title);
        // A hidden header counts as "", so only the first row of a section reports a title.
        return title.getVisibility() == View.VISIBLE ? text(row, R.id.workspace_alllines_item_header_title) : "";
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
