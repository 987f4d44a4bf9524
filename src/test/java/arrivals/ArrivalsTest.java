/*
 * Checks a stop's arrivals against the server that BusServerRule starts before each test and stops
 * after. The tests edit the server's accounts and outages and read its request log. Expected rows
 * come from fetching the server's opendata/arrives.json directly and formatting each arrival as
 * "line|destination|time". These rows are compared either with the stop screen's list or with the
 * names in the BusArriveRepository callback's answer. The fallback tests remove sources one by one
 * and read the log to check the order in which they are tried: account login, the XML feed, the
 * per-stop lines JSON, and finally the arrivals JSON asked by the screen itself.
 */
package arrivals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import app.callback.ResultCallback;
import app.model.ActionRequest;
import app.model.RankedItem;
import app.model.WorkspaceSection;
import app.navigation.BusArriveRepository;
import app.priribex.util.AppUtils;
import app.priribex.util.JsonParser;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.apk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A stop's arrivals from the bus service stand-in, through the app's sources in their order.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalsTest {

    /**
     * Shared server control: its accounts, outages and request log are fields that tests change
     * and read.
     */
    private final BusServerRule bus = new BusServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started per test and stopped in tearDown, so edits to accounts or outages do not carry
        // over to the next test.
        bus.start();
    }

    @After
    public void tearDown() {
        bus.stop();
    }

    @Test
    public void stopShowsTheServersArrivalsRefreshShowsNewerOnesAndNoAnswerShowsTheMessage() throws Exception {
        // The stop activity is built from the intent the main screen starts on a showStop
        // broadcast.
        ActivityStop stop = openStop(1005);
        ListView list = stop.findViewById(R.id.workspace_results_listview);
        BusServerRule.await(() -> list.getAdapter() != null);
        List<String> first = shown(list);
        assertEquals(expected(1005, true), first);

        // Moves the server's clock three minutes ahead so its times change; the refreshed list
        // must match the server again and differ from the first list.
        bus.advance(Duration.ofMinutes(3));
        // A refresh is detected only by a new adapter object being set on the list.
        Object before = list.getAdapter();
        stop.findViewById(R.id.workspace_results_listview_floatingbutton_refresh).performClick();
        BusServerRule.await(() -> list.getAdapter() != before);
        List<String> newer = shown(list);
        assertEquals(expected(1005, true), newer);
        assertNotEquals(first, newer);

        // With the server stopped, a refresh must hide the list and show the no-arrivals view with
        // the service-problem message.
        bus.stop();
        stop.findViewById(R.id.workspace_results_listview_floatingbutton_refresh).performClick();
        View none = stop.findViewById(R.id.workspace_results_noArrives);
        BusServerRule.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.noResultsEMTProblemsActivityResults),
                ((TextView) stop.findViewById(R.id.no_data_text)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void wrongFirstAccountFallsBackToTheNextAccount() throws Exception {
        // Without the first account its login gets 401; the log must then show a login with the
        // next account followed by a v2 arrivals request.
        bus.server.accounts.remove("rider.main");
        List<String> rows = names(fetch(1104));
        assertEquals(Arrays.asList("v1/user/login/ 401", "v1/user/login/ 200", "v2/stops/1104/arrives/ 200"), bus.server.log);
        assertEquals(lines(expected(1104, false)), rows);
    }

    @Test
    public void sessionFailureFallsBackToXmlThenLinesThenTheArrivalsService() throws Exception {
        // With no accounts, login fails and the answer must come from the XML feed, which is the
        // last logged request.
        bus.server.accounts.clear();
        assertEquals(lines(expected(1104, false)), names(fetch(1104)));
        assertEquals("opendata/arrives.xml 200", last());

        // With the XML feed down, the answer comes from the per-stop lines JSON; the log shows the
        // XML feed was tried three times, each time answered with 503.
        bus.server.outages.add("opendata/arrives.xml");
        List<RankedItem> byLine = fetch(1104);
        assertEquals("stops/1104/lines.json 200", last());
        assertEquals(3, bus.server.log.stream().filter(r -> r.equals("opendata/arrives.xml 503")).count());
        // Answers by line hold one row per line and destination: the time field is cut, duplicates
        // are dropped, then only the line id is kept. For example, "27|Plaza|5" and "27|Plaza|12"
        // both become "27|Plaza" and then a single "27".
        assertEquals(expected(1104, false).stream().map(r -> r.substring(0, r.lastIndexOf('|'))).distinct()
                .map(r -> r.substring(0, r.indexOf('|'))).collect(Collectors.toList()), names(byLine));

        // With every source of the repository down, the screen asks the arrivals service.
        bus.server.outages.add("stops/");
        // Clearing the log makes last() report the screen's own request.
        bus.server.log.clear();
        ActivityStop stop = openStop(1104);
        ListView list = stop.findViewById(R.id.workspace_results_listview);
        BusServerRule.await(() -> list.getAdapter() != null);
        assertEquals("opendata/arrives.json 200", last());
        assertEquals(lines(expected(1104, false)), lines(shown(list)));
    }

    @Test
    public void lineWaitTimesLoseTheirUnit() throws Exception {
        // "5 mins", "1 min" and "12min" must become orders "5", "1" and "12", so the unit is
        // dropped with or without a space.
        List<RankedItem> rows = JsonParser.parseLines(new JSONObject("{\"stopName\":\"Colón\",\"lines\":["
                + "{\"lineNumber\":\"5\",\"lineBound\":\"Sol\",\"waitTime\":\"5 mins\"},"
                + "{\"lineNumber\":\"27\",\"lineBound\":\"Plaza\",\"waitTime\":\"1 min\"},"
                + "{\"lineNumber\":\"N1\",\"lineBound\":\"Manoteras\",\"waitTime\":\"12min\"}]}"));
        assertEquals("5", rows.get(0).order);
        assertEquals("1", rows.get(1).order);
        assertEquals("12", rows.get(2).order);
    }

    private ActivityStop openStop(int id) throws Exception {
        // A main screen must exist to receive the showStop broadcast.
        Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WorkspaceSection section = new WorkspaceSection();
        // loadStopsById returns a map keyed by the id string, so the stop is looked up under that
        // same key.
        section.group = new StopRepository().loadStopsById(app, String.valueOf(id)).get(String.valueOf(id));
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("informationRequest", section);
        AppUtils.broadcastMessage(app, new ActionRequest("showStop", data));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityStop.class, intent).setup().get();
    }

    /** The repository's answer for a stop, as its callback gets it. */
    @SuppressWarnings("unchecked")
    private List<RankedItem> fetch(int stopId) throws Exception {
        bus.server.log.clear();
        // A one-element array lets the anonymous callback hand back the answer. onError stores the
        // string "error", so the final cast throws ClassCastException on failure.
        Object[] answer = new Object[1];
        BusArriveRepository.getInstance().fetchArrives(stopId, "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            @Override
            public void onError(Object error) {
                answer[0] = "error";
            }
        });
        BusServerRule.await(() -> answer[0] != null);
        return (List<RankedItem>) answer[0];
    }

    private String last() {
        // Returns the last "path status" entry; an empty log makes get throw.
        return bus.server.log.get(bus.server.log.size() - 1);
    }

    /** "line|destination|time" of each arrival the server computes now (its open JSON list). */
    private List<String> expected(int stopId, boolean upperCase) throws Exception {
        String base = app.getString(R.string.bus_api_base_url);
        String json;
        // Reads the server's arrivals JSON straight from the app's base URL, bypassing the app's
        // own code.
        try (InputStream in = new URL(base + "opendata/arrives.json?idStop=" + stopId).openStream()) {
            json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        JSONArray arrives = new JSONObject(json).getJSONArray("arrives");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < arrives.length(); i++) {
            JSONObject a = arrives.getJSONObject(i);
            String destination = a.getString("destination");
            // busTimeLeft is in seconds and integer division floors it. For example, 59 s gives 0
            // and is shown as ">>", 1260 s gives 21 and is shown as "+ 20", and 20 minutes still
            // shows "20".
            int minutes = a.getInt("busTimeLeft") / 60;
            rows.add(a.getString("lineId") + "|" + (upperCase ? destination.toUpperCase() : destination) + "|"
                    + (minutes == 0 ? ">>" : minutes > 20 ? "+ 20" : String.valueOf(minutes)));
        }
        return rows;
    }

    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and read as "line|destination|time"
            // to match expected().
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.workspace_results_item_lineLabel) + "|" + text(row, R.id.workspace_results_item_lineDestination)
                    + "|" + text(row, R.id.workspace_results_item_lineTimeLeft));
        }
        return rows;
    }

    private static List<String> names(List<RankedItem> items) {
        List<String> rows = new ArrayList<>();
        for (RankedItem item : items) {
            rows.add(item.name);
        }
        return rows;
    }

    private static List<String> lines(List<String> rows) {
        List<String> result = new ArrayList<>();
        for (String row : rows) {
            // Keeps the text before the first '|'; a row without '|' makes substring throw, since
            // indexOf returns -1.
            result.add(row.substring(0, row.indexOf('|')));
        }
        return result;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
