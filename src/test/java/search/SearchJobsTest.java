/*
 * Drives the search screens under Robolectric: each test builds the searcher from an ACTION_SEARCH
 * intent, then reads its two tabs' lists, empty views and started intents, or queries the
 * suggestion provider directly. setUp makes async tasks run inline, and idle drains the main
 * looper after each step. Helpers build rows straight from the list adapters and reach each tab as
 * a child of the tab strip's first child.
 */
package search;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import app.model.ActionRequest;
import app.model.WorkspaceSection;
import app.priribex.util.AppUtils;
import es.melvono.busmadridclassic.activity.ActivityLineDirections;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivitySearcher;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.model.SearcherSuggestionProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search jobs: a query sent by the action bar's SearchView opens the searcher, whose two tabs
 * list the stops and the lines of the shipped database that match; the query is kept as a recent
 * suggestion until the settings clear the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The search tasks run at once on the calling thread; their results come back through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void queryListsMatchingStopsAndLinesAndATapOpensThem() {
        startMain();
        // The spaces around the query are dropped: the subtitle quotes "Cibeles" without them.
        ActivitySearcher searcher = search("  Cibeles ").get();

        assertEquals("Results for \"Cibeles\":", searcher.getSupportActionBar().getSubtitle().toString());
        ListView stops = searcher.findViewById(R.id.workspace_stops_listview);
        assertEquals(View.VISIBLE, stops.getVisibility());
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals("1005", text(row(stops, 0), R.id.workspace_stops_item_number));
        assertEquals("Cibeles", text(row(stops, 0), R.id.workspace_stops_item_name));
        stops.performItemClick(row(stops, 0), 0, 0);
        idle();
        // Tapping the stop row starts ActivityStop with stop 1005 in informationRequest.
        Intent stop = started(ActivityStop.class);
        assertEquals(1005, request(stop).group.stopId);

        // Position 1 is the lines tab; position 0 holds the stops.
        TextView linesTab = tab(searcher, 1);
        assertEquals("Lines", linesTab.getText().toString());
        linesTab.performClick();
        idle();
        // Clicking the tab moves the pager to page 1 and marks the tab selected.
        assertEquals(1, ((ViewPager) searcher.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(linesTab.isSelected());
        ListView lines = searcher.findViewById(R.id.workspace_lines_listview);
        // Two night lines match; tapping the second row, labelled N16, starts the directions
        // screen for code 516.
        assertEquals(Arrays.asList("N1", "N16"), labels(lines));
        lines.performItemClick(row(lines, 1), 1, 1);
        idle();
        Intent line = started(ActivityLineDirections.class);
        assertEquals("516", request(line).workspace.code);
    }

    @Test
    public void unmatchedQueryShowsTheEmptyResultInBothTabs() {
        startMain();
        ActivitySearcher searcher = search("Zaragoza").get();

        // With no match, each tab shows its empty view and hides its list.
        assertEquals(View.VISIBLE, searcher.findViewById(R.id.workspace_searcher_stops_empty).getVisibility());
        assertEquals(View.GONE, searcher.findViewById(R.id.workspace_stops_listview).getVisibility());
        tab(searcher, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, searcher.findViewById(R.id.workspace_searcher_lines_empty).getVisibility());
        assertEquals(View.GONE, searcher.findViewById(R.id.workspace_lines_listview).getVisibility());
    }

    @Test
    public void queryIsSuggestedUntilTheSettingsClearTheHistory() throws Exception {
        // The main activity is kept as a controller so its lifecycle can be driven after the
        // searcher closes.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityController<ActivitySearcher> searcher = search("  Goya ");
        // The query is saved trimmed, on a thread of its own.
        for (int i = 0; i < 100 && suggestions("go").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The lower-case typed text "go" still returns the saved "Goya".
        assertEquals(Arrays.asList("Goya"), suggestions("go"));

        // Back to the main screen, then Settings from the drawer.
        searcher.pause().stop().destroy();
        // Pausing and resuming main brings it back to the front, as going back to it would.
        main.pause().resume();
        drawer("showSettings");
        ((View) main.get().findViewById(R.id.workspace_settings_other_option_item_clearrecentquery_label).getParent()).performClick();
        // The clear-history option is clicked through its label's parent row; afterwards even an
        // empty typed text returns no suggestions.
        idle();
        assertEquals(new ArrayList<String>(), suggestions(""));
    }

    @Test
    public void aNewSearchOnTheOpenSearcherReloadsBothTabs() {
        startMain();
        ActivityController<ActivitySearcher> controller = search("Cibeles");
        // The second query goes to the searcher already running, not to a new activity.
        controller.newIntent(searchIntent("Moncloa"));
        idle();
        ActivitySearcher searcher = controller.get();

        ListView stops = searcher.findViewById(R.id.workspace_stops_listview);
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals("Moncloa", text(row(stops, 0), R.id.workspace_stops_item_name));
        tab(searcher, 1).performClick();
        idle();
        // Only N16 matches Moncloa among the lines.
        assertEquals(Arrays.asList("N16"), labels(searcher.findViewById(R.id.workspace_lines_listview)));
    }

    @Test
    public void aNewSearchAfterTheSearcherIsRecreatedReloadsTheResults() {
        startMain();
        ActivityController<ActivitySearcher> controller = search("Cibeles");
        // After recreate the searcher must still handle a new intent and reload its results.
        controller.recreate();
        idle();
        controller.newIntent(searchIntent("Moncloa"));
        idle();

        ListView stops = controller.get().findViewById(R.id.workspace_stops_listview);
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals("Moncloa", text(row(stops, 0), R.id.workspace_stops_item_name));
    }

    private ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    /** What the SearchView sends to the searchable activity. */
    private Intent searchIntent(String query) {
        // setClass sends the intent straight to the searcher, without resolving the searchable
        // through the system.
        return new Intent(Intent.ACTION_SEARCH).setClass(app, ActivitySearcher.class)
                .putExtra(SearchManager.QUERY, query);
    }

    /**
     * Builds and sets up the searcher for the query, then drains the looper so the searcher's
     * results are in.
     */
    private ActivityController<ActivitySearcher> search(String query) {
        ActivityController<ActivitySearcher> controller =
                Robolectric.buildActivity(ActivitySearcher.class, searchIntent(query)).setup();
        idle();
        return controller;
    }

    private void drawer(String action) {
        AppUtils.broadcastMessage(app, new ActionRequest(action, new Hashtable<String, Object>()));
        idle();
    }

    /** The recent queries the SearchView is offered for the typed text. */
    private List<String> suggestions(String typed) {
        // Asks the provider's suggest path with the typed text as its only selection argument and
        // collects SUGGEST_COLUMN_QUERY from each row, in cursor order.
        Uri uri = Uri.parse("content://" + SearcherSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> result = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, new String[]{typed}, null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return result;
    }

    /**
     * Asserts that the next started intent targets type; unlike the maps helper, it skips nothing.
     */
    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static TextView tab(ActivitySearcher searcher, int position) {
        // The tab strip keeps its tab views inside its first child, in tab order.
        View tabs = searcher.findViewById(R.id.sliding_tabs);
        return (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildAt(position);
    }

    private static List<String> labels(ListView lines) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            labels.add(text(row(lines, i), R.id.workspace_lines_item_lineLabel));
        }
        return labels;
    }

    private static WorkspaceSection request(Intent intent) {
        return (WorkspaceSection) intent.getSerializableExtra("informationRequest");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A fresh row view built by the adapter with nothing to recycle; it is enough to read
        // texts or to pass to performItemClick.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
