/*
 * Checks how ActivityMain starts from the launcher and provides helpers that DrawerNavigationTest
 * reuses. start resolves and starts the launcher activity, then pumps the main looper until the
 * drawer menu has an adapter. row builds a row holder for a position, and findItem looks up a menu
 * item by its action. The label test reads raw/menu itself, flattens the labels depth-first with
 * children after their parent, and compares them row by row with the drawer list. The home section
 * comes from the PririBex_Settings_InitialWorkspace preference, which is written before start.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.holder.MenuHolder;
import app.model.Download;
import app.priribex.util.JsonParser;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentFavoriteStops;
import es.melvono.busmadridclassic.fragment.FragmentLines;

/** The app's start: the launcher builds the drawer menu from raw/menu and shows the home section. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set by a test so tearDown destroys the activity it started.
     */
    private ActivityController<ActivityMain> controller;

    /** Starts the manifest's launcher activity and waits until the drawer menu is listed. */
    static ActivityController<ActivityMain> start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Requires the manifest's first launcher activity to be ActivityMain, so the tests start
        // the same activity Android would start.
        assertEquals(ActivityMain.class.getName(),
                app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, main).setup();
        // Polls for up to ten seconds of wall time until menuFragment.adapter is set. If it never
        // is, start still returns and later assertions fail. Thread.yield lets other threads run
        // between idles.
        long end = System.currentTimeMillis() + 10000;
        while (controller.get().menuFragment.adapter == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // One more idle after the adapter appears, so tasks posted alongside it run before the
        // caller looks at rows.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The row view the drawer list shows at a position. */
    static MenuHolder row(ActivityMain activity, int position) {
        ListView list = activity.menuFragment.listView;
        // A null convertView makes the adapter build a new row on every call, so the holder
        // reflects that position alone and no recycled view.
        return (MenuHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void launcherShowsDrawerMenuAndFavouriteStopsInTheActionBar() throws Exception {
        controller = start();
        ActivityMain activity = controller.get();

        List<String> labels = new ArrayList<>();
        // \A matches only at the start of input, so the single next() returns the whole raw file,
        // decoded as ISO-8859-1.
        try (InputStream in = activity.getResources().openRawResource(R.raw.menu)) {
            addLabels(new JSONArray(new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next()), labels);
        }
        // The count includes nested children, so the drawer must list each child as its own row.
        assertEquals(labels.size(), activity.menuFragment.listView.getAdapter().getCount());
        for (int i = 0; i < labels.size(); i++) {
            MenuHolder holder = row(activity, i);
            // Level-0 items show their text in level0Label; items of any other level use
            // level1Label.
            TextView shown = ((Download) activity.menuFragment.items.get(i)).level == 0 ? holder.level0Label : holder.level1Label;
            assertEquals(labels.get(i), shown.getText().toString());
        }
        // The home entry's row must show its selected marker.
        int home = activity.menuFragment.items.indexOf(findItem(activity, "showFavoritesStops"));
        assertEquals(View.VISIBLE, row(activity, home).level1Selected.getVisibility());

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_drawer_layout_main_content_frame);
        assertTrue(shown instanceof FragmentFavoriteStops);
        assertTrue(shown.isResumed());
        // The fragment's title must be non-empty and match both the support action bar and the
        // toolbar view.
        String title = ((FragmentBase) shown).getTitle();
        assertTrue(title.length() > 0);
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.activity_toolbar)).getTitle().toString());
    }

    @Test
    public void savedHomeSectionIsShownAndPreselectedInTheMenu() {
        // "3" selects night lines, type "320", as the fragment assertion below shows; commit()
        // writes synchronously before start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PririBex_Settings_InitialWorkspace", "3").commit();
        controller = start();
        ActivityMain activity = controller.get();

        FragmentBase current = activity.getCurrentFragment();
        assertTrue(current instanceof FragmentLines);
        assertEquals("320", current.informationRequest.type);
        int home = activity.menuFragment.items.indexOf(findItem(activity, "showNightsLines"));
        assertEquals(View.VISIBLE, row(activity, home).level1Selected.getVisibility());
    }

    @Test
    public void aMenuEntryThatIsNotAnObjectIsSkipped() {
        // The bare string is dropped and the object after it is kept, so parseMenu returns one
        // item.
        List<Download> menu = JsonParser.parseMenu("[\"Stops\", {\"label\": \"Lines\", \"action\": \"showAllLines\"}]");
        assertEquals(1, menu.size());
        assertEquals("showAllLines", menu.get(0).action);
    }

    /**
     * Linear scan by action where the first match wins; a missing action fails the test with an
     * AssertionError.
     */
    static Download findItem(ActivityMain activity, String action) {
        for (Download item : activity.menuFragment.items) {
            if (action.equals(item.action)) return item;
        }
        throw new AssertionError("no menu entry " + action);
    }

    /**
     * Depth-first, so a parent's label precedes its children's labels, matching the drawer's row
     * order; getJSONObject throws on a non-object entry.
     */
    private static void addLabels(JSONArray items, List<String> labels) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            labels.add(item.getString("label"));
            if (item.has("children")) addLabels(item.getJSONArray("children"), labels);
        }
    }
}
