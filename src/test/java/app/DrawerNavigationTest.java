/*
 * Drives an ActivityMain started through StartTest.start, either by clicking drawer rows built
 * from its menu items or by broadcasting ActionRequest actions through AppUtils. After each action
 * it idles the main looper so the posted navigation runs before the assertions. assertSection is
 * the shared check: it requires a fragment of the expected class, placed in the main content frame
 * and visible, and can also check the line type. Back handling is tested as a sequence: the drawer
 * closes first, then a non-home section returns home, and at home only a second press within the
 * delay finishes the activity. Each test keeps its controller in the field so tearDown can destroy
 * it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.adapter.MenuAdapter;
import app.holder.MenuHolder;
import app.model.ActionRequest;
import app.model.Download;
import app.priribex.util.AppUtils;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.DialogFragmentRecommendOtherApp;
import es.melvono.busmadridclassic.fragment.FragmentAbout;
import es.melvono.busmadridclassic.fragment.FragmentAllLines;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentFavoriteStops;
import es.melvono.busmadridclassic.fragment.FragmentHelp;
import es.melvono.busmadridclassic.fragment.FragmentIncidents;
import es.melvono.busmadridclassic.fragment.FragmentLines;
import es.melvono.busmadridclassic.fragment.FragmentMyMap;
import es.melvono.busmadridclassic.fragment.FragmentSettings;

/** Picking drawer entries shows their sections; Back closes the drawer, goes home, then exits on a second press. */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    /**
     * Set by each test so tearDown destroys the activity it started; set to null when a test has
     * already destroyed it.
     */
    private ActivityController<ActivityMain> controller;

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order; the step is skipped when the field is
        // null.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Runs only main looper tasks that are already due; delayed tasks stay queued, which is why
     * some tests use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Broadcasts the action with a null data table, then idles so whatever the receiver posts has
     * run before the caller asserts.
     */
    private static void send(String action) {
        AppUtils.broadcastMessage(RuntimeEnvironment.getApplication(), new ActionRequest(action, null));
        idle();
    }

    /**
     * A null lineType skips the information request check; for example, FragmentLines with "320"
     * passes only when informationRequest.type is "320".
     */
    private static void assertSection(ActivityMain activity, Class<?> type, String lineType) {
        FragmentBase shown = activity.getCurrentFragment();
        assertTrue(type.getSimpleName() + " expected, got " + shown, type.isInstance(shown));
        // The fragment must sit in the main content frame, so a fragment added in some other
        // container fails here even if it is of the right class.
        assertEquals(R.id.activity_main_drawer_layout_main_content_frame, shown.getId());
        assertTrue(shown.isVisible());
        if (lineType != null) assertEquals(lineType, shown.informationRequest.type);
    }

    @Test
    public void everyDrawerEntryShowsItsSection() {
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        Set<String> actions = new HashSet<>();
        // Only level-1 entries are clicked and collected; level-0 rows are skipped, so the actions
        // set holds level-1 actions only.
        for (int i = 0; i < activity.menuFragment.items.size(); i++) {
            Download item = activity.menuFragment.items.get(i);
            if (item.level != 1) continue;
            actions.add(item.action);
            // Clicks the level-1 container of a fresh row that the adapter builds for this
            // position, as StartTest.row returns it.
            StartTest.row(activity, i).level1Container.performClick();
            idle();
            // Each action is checked right after its click, so sections are visited in menu order;
            // actions that start other activities are checked through the next started intent
            // instead of a fragment.
            switch (item.action) {
                case "showFavoritesStops": assertSection(activity, FragmentFavoriteStops.class, "+++"); break;
                case "showAllLines": assertSection(activity, FragmentAllLines.class, null); break;
                case "showUrbansLines": assertSection(activity, FragmentLines.class, "110"); break;
                case "showNightsLines": assertSection(activity, FragmentLines.class, "320"); break;
                case "showOthersLines": assertSection(activity, FragmentLines.class, "***"); break;
                case "showIncidents": assertSection(activity, FragmentIncidents.class, null); break;
                case "showMap": assertSection(activity, FragmentMyMap.class, null); break;
                case "showSettings": assertSection(activity, FragmentSettings.class, null); break;
                case "showHelp": assertSection(activity, FragmentHelp.class, null); break;
                case "showAbout": assertSection(activity, FragmentAbout.class, null); break;
                // The review entry must start an intent whose data is a market URI for the app's
                // own package.
                case "writeReview":
                    assertEquals("market://details?id=es.melvono.busmadridclassic.apk",
                            shadowOf(activity).getNextStartedActivity().getDataString());
                    break;
                case "sendMailSuggestions":
                    assertEquals("message/rfc822", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
                    break;
                case "TellAFriend":
                    Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    assertEquals(Intent.ACTION_SEND, share.getAction());
                    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=es.melvono.busmadridclassic.apk"));
                    break;
                // showAppFuel opens a dialog rather than a section, so the latest dialog must be
                // showing.
                case "showAppFuel": assertTrue(ShadowDialog.getLatestDialog().isShowing()); break;
                case "exitApp": assertTrue(activity.isFinishing()); break;
                // An action added to raw/menu without a case here fails the test.
                default: throw new AssertionError("unhandled menu action " + item.action);
            }
        }
        // Set equality: the menu's level-1 actions must be exactly these fifteen, no more and no
        // fewer, while duplicate entries collapse into one.
        assertEquals(new HashSet<>(Arrays.asList("showFavoritesStops", "showAllLines", "showUrbansLines",
                "showNightsLines", "showOthersLines", "showIncidents", "showMap", "showSettings", "showHelp",
                "showAbout", "writeReview", "sendMailSuggestions", "TellAFriend", "showAppFuel", "exitApp")), actions);
    }

    @Test
    public void aRecycledMenuRowWithoutAnActionDoesNotNavigate() {
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        // A level-1, clickable entry with an empty action and an empty icon, used as the adapter's
        // second item.
        Download none = new Download();
        none.level = 1;
        none.action = "";
        none.clickable = true;
        none.label = "None";
        none.icon = "";
        MenuAdapter adapter = new MenuAdapter(activity, R.layout.workspace_menu_item,
                Arrays.asList(StartTest.findItem(activity, "showAllLines"), none), -1);
        // Row 0 is built for showAllLines and then passed back as convertView when row 1 is built,
        // so the click lands on a view recycled from an entry that had an action.
        View row = adapter.getView(0, null, activity.menuFragment.listView);
        ((MenuHolder) adapter.getView(1, row, activity.menuFragment.listView).getTag()).level1Container.performClick();
        idle();
        // Favourite stops, the home section, must still be shown: the recycled row's empty action
        // must not navigate, and in particular must not open all lines.
        assertSection(activity, FragmentFavoriteStops.class, null);
    }

    @Test
    public void aSecondMainScreenTakesOverTheDrawerActions() {
        controller = StartTest.start();
        // A second main screen starts while the first is still alive; one broadcast must then open
        // exactly one map fragment in the second screen.
        ActivityController<ActivityMain> second = StartTest.start();
        send("showMap");
        int maps = 0;
        // Only the second activity's fragments are counted; a count of 1 means it handled the
        // action once, neither zero times nor twice.
        for (Fragment shown : second.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof FragmentMyMap) maps++;
        }
        assertEquals(1, maps);

        // With the first screen destroyed, the second must still receive broadcasts; the field is
        // reassigned so tearDown destroys the remaining controller.
        controller.pause().stop().destroy();
        controller = second;
        send("showAllLines");
        assertSection(second.get(), FragmentAllLines.class, null);
    }

    @Test
    public void helpPageFinishingAfterTheScreenClosedIsIgnored() {
        controller = StartTest.start();
        // Opens help so its WebView and client exist; the client is captured before the activity
        // is destroyed.
        send("showHelp");
        WebView web = controller.get().findViewById(R.id.workspace_help_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        controller.pause().stop().destroy();
        // Set to null so tearDown does not destroy the activity a second time.
        controller = null;
        // Called after destruction; the test passes only if this late callback throws nothing.
        client.onPageFinished(web, "about:blank");
    }

    @Test
    public void recommendDialogStoresNo() {
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        // Shows the dialog for the current fragment through the support fragment manager; the idle
        // lets the commit run so the dialog appears.
        DialogFragmentRecommendOtherApp.newInstance(activity.getCurrentFragment())
                .show(activity.getSupportFragmentManager(), "recommend");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button must dismiss the dialog and store dontshow=true in the preferences
        // file named after the package plus ".appRecommend".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSharedPreferences(activity.getPackageName() + ".appRecommend", Context.MODE_PRIVATE)
                .getBoolean("dontshow", false));
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenExitsOnSecondPress() {
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        DrawerLayout drawer = activity.drawerLayout;

        // Passing false opens the drawer at once, so it is already open before Back is pressed.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(activity.contentLayout));
        // Back while the drawer is open starts an animated close and must leave the section
        // unchanged.
        activity.onBackPressed();
        // Nothing draws frames here: after the slide's time, one computeScroll ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(activity.contentLayout));
        assertSection(activity, FragmentFavoriteStops.class, null);

        send("showAllLines");
        assertSection(activity, FragmentAllLines.class, null);
        // Back from a non-home section returns to the home section and must not finish the
        // activity.
        activity.onBackPressed();
        idle();
        assertSection(activity, FragmentFavoriteStops.class, null);
        assertFalse(activity.isFinishing());

        // At home, the first press only shows the toast and keeps the activity running.
        activity.onBackPressed();
        idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after, with no time advanced, finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondPressAfterTheExitDelayAsksAgain() {
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        activity.onBackPressed();
        // The main looper clock moves three seconds ahead, past the window for a second press, so
        // that press asks again instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        // Two toasts, one per press, because the first press's window had expired.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backFromAnotherLineTypeReturnsToTheHomeLineType() {
        // An initial workspace of "2" makes urban lines, type "110", the home section, as the next
        // assertion checks; commit() writes before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PririBex_Settings_InitialWorkspace", "2").commit();
        controller = StartTest.start();
        ActivityMain activity = controller.get();
        assertSection(activity, FragmentLines.class, "110");
        send("showNightsLines");
        assertSection(activity, FragmentLines.class, "320");
        // Both sections are FragmentLines, so only the line type shows that Back returned home,
        // from "320" to "110".
        activity.onBackPressed();
        idle();
        assertSection(activity, FragmentLines.class, "110");
        assertNotNull(activity.getSupportActionBar());
    }
}
