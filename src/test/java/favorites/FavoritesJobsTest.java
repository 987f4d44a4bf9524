/*
 * Tests favourite stops through the real screens and the preferences behind them: the ids are a
 * comma-separated string in stored order, and the aliases and colours are JSON-style maps keyed by
 * stop id. Each test seeds the preferences, starts ActivityMain (its first-run screen is the
 * favourites list), acts on the views or the alias and colour dialog, and then checks both the raw
 * preference strings and the rows shown. FavoriteStops caches the preferences as a singleton, so
 * it is cleared before and after each test, and in the middle of some tests to act as a restart.
 * Loaders run inline, so every action is followed by a looper idle to deliver the posted results.
 */
package favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;

import app.codec.ColorPalettes;
import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;
import app.navigation.FavoriteStops;
import app.priribex.util.AppUtils;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FavoriteStopDetailDialog;
import es.melvono.busmadridclassic.fragment.FragmentFavoriteStops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite stops: save/remove from a stop's screen, the list (the first-run home screen), drag,
 * swipe and long press in it, and removing all from Settings. Stops come from the shipped database
 * (1001 Av. Reina Victoria - Pablo Iglesias, 1005 Cibeles, 1007 Goya).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

    /**
     * The Robolectric application; the preferences read and written here are the same ones the app
     * uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Loaders run inline; their results are still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears any singleton left by an earlier test, so this test starts from the seeded
        // preferences alone.
        resetFavoriteStops();
    }

    @After
    public void tearDown() throws Exception {
        resetFavoriteStops();
    }

    /** FavoriteStops is a process singleton; a new one reads the preferences again, as after a restart. */
    private static void resetFavoriteStops() throws Exception {
        // The field is static, which is why set takes null as the target; the next getInstance
        // builds a fresh object that reads the preferences again.
        Field instance = FavoriteStops.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes synchronously, so the values are there before the app starts. For example, ids
     * "1005,1001" with aliases {"1001":"Home"} and colours {"1001":"3"}; an empty string means no
     * aliases or colours.
     */
    private void storeFavorites(String ids, String aliases, String colors) {
        prefs().edit().putString("PririBex_StopsFavorites", ids)
                .putString("PririBex_StopsFavoritesAlias", aliases)
                .putString("PririBex_StopsFavoritesColors", colors).commit();
    }

    private static void idle() {
        // Unlike a plain idle, this also moves the looper clock forward by a second, so posts
        // delayed up to that long run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ActivityMain startApp() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    private static FragmentFavoriteStops favorites(ActivityMain activity) {
        // The cast holds only while the favourites fragment is the current workspace, as it is on
        // a first run or after the showFavoritesStops broadcast.
        return (FragmentFavoriteStops) activity.getCurrentFragment();
    }

    /**
     * A ListView has no child rows until it is measured and laid out; the fixed 1080x1920 size
     * makes getChildAt return real rows.
     */
    private static ListView layout(FragmentFavoriteStops fragment) {
        ListView list = fragment.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The stop numbers the list shows, top to bottom. */
    private static String shownNumbers(FragmentFavoriteStops fragment) {
        // Joined the same way as the stored ids, so for example rows 1005 then 1001 give
        // "1005,1001", which can be compared with the preference directly.
        ListView list = layout(fragment);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.workspace_favorites_item_number));
        }
        return numbers.toString();
    }

    private static void fillDialog(String alias, int colour) {
        // The latest dialog is the one that the star, the menu item or the long press has just
        // opened.
        FavoriteStopDetailDialog dialog = (FavoriteStopDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_favorite_stop_alias)).setText(alias);
        ViewGroup colours = (ViewGroup) dialog.findViewById(R.id.dialog_favorite_stop_colors);
        ((ViewGroup) colours.getChildAt(0)).getChildAt(colour).performClick();
        dialog.findViewById(R.id.dialog_favorite_stop_save).performClick();
        // Saving must close the dialog; a dialog left open would mean the save was rejected.
        assertFalse(dialog.isShowing());
    }

    private static void broadcast(Activity activity, String action) {
        AppUtils.broadcastMessage(activity, new ActionRequest(action, new Hashtable<String, Object>()));
        idle();
    }

    // Job 1: the star of a stop's screen adds it (alias and colour dialog) and removes it (toast).
    @Test
    public void starOnStopScreenSavesWithAliasAndColourThenRemoves() {
        // The main activity comes up first, as on a real launch, before the stop screen is opened
        // over it.
        startApp();
        WorkspaceSection request = new WorkspaceSection();
        // loadStopsById returns a map keyed by the id string; the stop screen reads the stop from
        // the informationRequest extra.
        request.group = new StopRepository().loadStopsById(context, "1005").get("1005");
        Intent intent = new Intent(context, ActivityStop.class).putExtra("informationRequest", request);
        ActivityStop stop = Robolectric.buildActivity(ActivityStop.class, intent).setup().get();
        idle();

        // 1005 is not yet a favourite, so the star opens the alias and colour dialog instead of
        // removing anything.
        shadowOf(stop).clickMenuItem(R.id.action_favoritestop);
        fillDialog("Work", 5);

        assertEquals("1005", prefs().getString("PririBex_StopsFavorites", ""));
        assertTrue(prefs().getString("PririBex_StopsFavoritesAlias", "").contains("\"1005\":\"Work\""));
        assertTrue(prefs().getString("PririBex_StopsFavoritesColors", "").contains("\"1005\":\"5\""));

        // The same item now removes the stop straight away with a toast, and no dialog; the
        // default "x" tells a missing key apart from an empty list.
        shadowOf(stop).clickMenuItem(R.id.action_favoritestop);
        assertEquals("", prefs().getString("PririBex_StopsFavorites", "x"));
        assertEquals("Stop removed from favourites", ShadowToast.getTextOfLatestToast());
    }

    // Job 2: the first-run home screen lists the saved stops in order; a tap opens the stop.
    @Test
    public void homeListsFavouritesInOrderAndTapOpensStop() {
        // 1005 is stored ahead of 1001, so the expected order follows the stored order rather than
        // the stop numbers; only 1001 has an alias and a colour.
        storeFavorites("1005,1001", "{\"1001\":\"Home\"}", "{\"1001\":\"3\"}");
        FragmentFavoriteStops fragment = favorites(startApp());

        assertEquals("1005,1001", shownNumbers(fragment));
        View first = fragment.listView.getChildAt(0);
        assertEquals("Cibeles", text(first, R.id.workspace_favorites_item_name));
        assertEquals("Plaza de Cibeles, 1", text(first, R.id.workspace_favorites_item_address));
        assertTrue(text(first, R.id.workspace_favorites_item_lines).contains("27"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.workspace_favorites_item_noalias).getVisibility());
        View second = fragment.listView.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.workspace_favorites_item_alias).getVisibility());
        assertEquals("Home", text(second, R.id.workspace_favorites_item_alias_name));
        assertEquals(ColorPalettes.colors[3],
                ((ColorDrawable) second.findViewById(R.id.workspace_favorites_item_color).getBackground()).getColor());

        // Position 0 is stop 1005, so the started ActivityStop must carry it as an int stopId in
        // its request.
        fragment.listView.performItemClick(first, 0, 0);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityStop.class.getName(), started.getComponent().getClassName());
        assertEquals(1005, ((WorkspaceSection) started.getSerializableExtra("informationRequest")).group.stopId);
    }

    // Job 3: drag reorders, a swipe removes, a long press edits alias and colour.
    @Test
    public void dragSwipeAndLongPressInTheList() {
        storeFavorites("1001,1005,1007", "", "");
        FragmentFavoriteStops fragment = favorites(startApp());
        DragSortListView list = (DragSortListView) layout(fragment);

        // Dropping the first row at the end turns 1001,1005,1007 into 1005,1007,1001; the drop is
        // saved to the preferences and shown in the list.
        list.moveItem(0, 2);
        idle();
        assertEquals("1005,1007,1001", prefs().getString("PririBex_StopsFavorites", ""));
        assertEquals("1005,1007,1001", shownNumbers(fragment));

        // Removes the row at position 2 (1001), leaving 1005,1007.
        list.removeItem(2);
        idle();
        assertEquals("1005,1007", prefs().getString("PririBex_StopsFavorites", ""));

        // The list is laid out again because the removal changed its rows; the long press goes
        // through the listener directly on row 0, which is stop 1005.
        View first = layout(fragment).getChildAt(0);
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, first, 0, 0);
        fillDialog("Office", 2);
        idle();
        View row = layout(fragment).getChildAt(0);
        assertEquals("Office", text(row, R.id.workspace_favorites_item_alias_name));
        assertEquals(ColorPalettes.colors[2],
                ((ColorDrawable) row.findViewById(R.id.workspace_favorites_item_color).getBackground()).getColor());
    }

    // Job 4: Settings' "remove favourites" empties the list.
    @Test
    public void settingsRemovesAllFavourites() {
        storeFavorites("1005,1001", "", "");
        ActivityMain activity = startApp();
        broadcast(activity, "showSettings");
        ((View) activity.findViewById(R.id.workspace_settings_other_option_item_removefavorites_label).getParent()).performClick();
        // Checked without an idle, so the removal has to be written synchronously by the click.
        assertEquals("", prefs().getString("PririBex_StopsFavorites", "x"));

        broadcast(activity, "showFavoritesStops");
        FragmentFavoriteStops fragment = favorites(activity);
        // On return the fragment must reload from the emptied preferences and show its empty view.
        assertEquals(0, fragment.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
    }

    // Job 1 from a row: the star of a favourite row removes it (toast); starring it again opens the dialog.
    @Test
    public void rowStarRemovesAndAddsBack() {
        storeFavorites("1005", "", "");
        FragmentFavoriteStops fragment = favorites(startApp());
        // The star view is looked up once and clicked twice, so the second click works on the same
        // row after the removal.
        View star = layout(fragment).getChildAt(0).findViewById(R.id.workspace_favorites_item_iconFavorite_container);

        star.performClick();
        assertEquals("", prefs().getString("PririBex_StopsFavorites", "x"));
        assertEquals("Stop removed from favourites", ShadowToast.getTextOfLatestToast());

        // The stop is no longer a favourite, so this click opens the dialog again and saving
        // re-adds 1005.
        star.performClick();
        fillDialog("Bus to work", 7);
        assertEquals("1005", prefs().getString("PririBex_StopsFavorites", ""));
    }

    // Rule: a new order survives a restart of the app.
    @Test
    public void orderAfterDropSurvivesRestart() throws Exception {
        storeFavorites("1001,1005,1007", "", "");
        FragmentFavoriteStops fragment = favorites(startApp());
        ((DragSortListView) layout(fragment)).moveItem(2, 0);
        idle();

        // Without this reset, the restarted app would reuse the cached order instead of reading it
        // back from the preferences.
        resetFavoriteStops();
        assertEquals("1007,1001,1005", shownNumbers(favorites(startApp())));
    }

    // Rule: a swipe-remove leaves exactly the other stops, with no blank or stale last row.
    @Test
    public void swipeRemoveLeavesNoStaleRow() {
        storeFavorites("1001,1005,1007", "", "");
        FragmentFavoriteStops fragment = favorites(startApp());
        ((DragSortListView) layout(fragment)).removeItem(1);
        idle();

        assertEquals("1001,1007", prefs().getString("PririBex_StopsFavorites", ""));
        assertEquals(2, fragment.listView.getAdapter().getCount());
        assertEquals("1001,1007", shownNumbers(fragment));
    }

    // Rule: alias and colour are kept across a restart and the dialog opens on them.
    @Test
    public void aliasAndColourPersistAndPrefillTheDialog() throws Exception {
        storeFavorites("1005", "", "");
        FragmentFavoriteStops fragment = favorites(startApp());
        View row = layout(fragment).getChildAt(0);
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, row, 0, 0);
        // The alias is padded with spaces; it is stored trimmed, so it reads back as "Home".
        fillDialog("  Home  ", 4);

        resetFavoriteStops();
        FavoriteStops.getInstance().setContext(context);
        // Called only so the new singleton reads the stored favourites before the alias and colour
        // are asked for.
        FavoriteStops.getStopIds();
        assertEquals("Home", FavoriteStops.getAlias(1005));
        // getColor returns the stored palette number as a string, and colorOf turns it into the
        // colour.
        assertEquals(ColorPalettes.colors[4], FavoriteStops.colorOf(FavoriteStops.getColor(1005)));

        ItemGroup stop = new StopRepository().loadStopsById(context, "1005").get("1005");
        // A new dialog for the same stop has to open with the saved alias and swatch 4 selected.
        FavoriteStopDetailDialog dialog = new FavoriteStopDetailDialog(fragment.getActivity(), stop, null);
        dialog.show();
        assertEquals("Home", ((EditText) dialog.findViewById(R.id.dialog_favorite_stop_alias)).getText().toString());
        ViewGroup colours = (ViewGroup) dialog.findViewById(R.id.dialog_favorite_stop_colors);
        assertTrue(((ViewGroup) colours.getChildAt(0)).getChildAt(4).isSelected());
        assertFalse(((ViewGroup) colours.getChildAt(0)).getChildAt(0).isSelected());

        // After a fresh start, an alias set before the favourites were read is saved with the rest.
        resetFavoriteStops();
        FavoriteStops.getInstance().setContext(context);
        // Set on a singleton that has not read the preferences yet; the write must still end up in
        // the stored alias map.
        FavoriteStops.setAlias(1005, "Work");
        assertTrue(prefs().getString("PririBex_StopsFavoritesAlias", "").contains("\"1005\":\"Work\""));
    }

    // Rule: the palette maps a stored colour number to its colour; no or a bad number means none.
    @Test
    public void paletteEncode() {
        // Valid numbers index the palette, so "15" gives colors[15]; out-of-range numbers such as
        // "16" or "-2" fall back to colors[0], while null and "-1" give 0.
        assertEquals(ColorPalettes.colors[15], FavoriteStops.colorOf("15"));
        assertEquals(ColorPalettes.colors[0], FavoriteStops.colorOf("16"));
        assertEquals(ColorPalettes.colors[0], FavoriteStops.colorOf("-2"));
        assertEquals(0, FavoriteStops.colorOf(null));
        assertEquals(0, FavoriteStops.colorOf("-1"));
        assertEquals(ColorPalettes.colors[9], FavoriteStops.colorOf("9"));
    }
}
