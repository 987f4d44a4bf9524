/*
 * Opens the incidents list on the main screen with a drawer broadcast, waits for the feed that
 * BusServerRule's local BusServer serves, then checks the list rows and the detail screen a tap
 * opens. A test starts the server only when the feed has to answer; tearDown stops it in every
 * case, since stop ignores a server that was never started. Every wait goes through
 * BusServerRule.await, which keeps running the main looper until the posted result shows up.
 */
package arrivals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import app.model.ActionRequest;
import app.priribex.util.AppUtils;
import es.melvono.busmadridclassic.activity.ActivityIncidentDetail;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.apk.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The incidents list and an incident's detail, from the drawer, on the bus service stand-in's feed
 * (its clock on 12/03/2025: incidents that ended before are not listed).
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule and no
     * server is carried over.
     */
    private final BusServerRule bus = new BusServerRule();

    @After
    public void tearDown() {
        // Also runs after the test that never starts the server; stop then does nothing because
        // server is still null.
        bus.stop();
    }

    @Test
    public void listShowsTheCurrentIncidentsAndATapOpensTheSameIncident() throws Exception {
        // Started before the screen is built, so the load that the broadcast triggers finds a
        // server on the configured port.
        bus.start();
        ActivityMain main = showIncidents();
        ListView list = main.findViewById(R.id.workspace_incidents_listview);
        // The adapter is set only after the background load posts its result; await polls for it
        // for up to 20 seconds.
        BusServerRule.await(() -> list.getAdapter() != null);

        // Three rows, because the server's fixed clock leaves out incidents that have already
        // ended.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Line 27: detour on Paseo del Prado", text(first, R.id.workspace_incidents_item_title));
        assertEquals("11/03/2025 - 15/03/2025", text(first, R.id.workspace_incidents_item_date));
        assertEquals("Category: Detours, Line 27", text(first, R.id.workspace_incidents_item_category));
        // Row 2's category has no line part, so its text is only the category, with no ", Line"
        // suffix.
        assertEquals("Category: Fares", text(list.getAdapter().getView(2, null, list), R.id.workspace_incidents_item_category));

        // The listener's startActivity is only recorded by the shadow application, so the detail
        // screen is built by hand from the recorded intent.
        list.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityIncidentDetail.class.getName(), intent.getComponent().getClassName());
        // Building from that same intent checks that its extras carry the incident that was
        // tapped, not just any incident.
        ActivityIncidentDetail detail = Robolectric.buildActivity(ActivityIncidentDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Line 27: detour on Paseo del Prado", text(detail, R.id.workspace_incident_detail_title));
        assertEquals("11/03/2025 - 15/03/2025", text(detail, R.id.workspace_incident_detail_date));
        assertEquals("Category: Detours, Line 27", text(detail, R.id.workspace_incident_detail_category));
        assertEquals("Works on Paseo del Prado: line 27 leaves its route between Atocha and Colón and stops on "
                + "Paseo de la Castellana instead of Neptuno.", text(detail, R.id.workspace_incident_detail_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.workspace_incident_detail_link).getVisibility());
        // The description spans the screen, less the layout's 16dp padding on each side.
        float density = detail.getResources().getDisplayMetrics().density;
        // With density 2.0 and a 1080px wide screen, for example, this expects 1080 - round(32 *
        // 2.0) = 1016 px.
        assertEquals(detail.getResources().getDisplayMetrics().widthPixels - Math.round(32 * density),
                detail.findViewById(R.id.workspace_incident_detail_description).getWidth());
    }

    @Test
    public void withTheServerStoppedTheListShowsTheNoDataMessage() throws Exception {
        // Nothing listens on the port, so the load fails and the fragment shows its no-data panel
        // instead of rows.
        ActivityMain main = showIncidents();
        View none = main.findViewById(R.id.workspace_incidents_no_incidents);
        BusServerRule.await(() -> none.getVisibility() == View.VISIBLE);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.noResultsEMTProblemsActivityResults),
                ((TextView) none.findViewById(R.id.no_data_text)).getText().toString());
    }

    /**
     * The first idle lets the activity's startup posts run before the broadcast; the second idle
     * lets the workspace switch to the incidents fragment.
     */
    private static ActivityMain showIncidents() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppUtils.broadcastMessage(main, new ActionRequest("showIncidents", new Hashtable<String, Object>()));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * An overload for lookups on a whole screen, such as the detail activity, instead of on a
     * single row view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
