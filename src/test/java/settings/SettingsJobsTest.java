/*
 * Robolectric tests that start ActivityMain and drive it the way its menu does: each job is a
 * local broadcast of an ActionRequest, followed by draining the main looper. The tests then check
 * the resulting fragment, the next started intent, the open dialogs, shared preferences or the
 * consent state. Every step that posts work must be followed by idle(), or the assertions run
 * before the work has happened. Some state outlives a single activity, such as stored settings,
 * favourites, search history and the ConsentManager singleton, and a later startMain() in the same
 * test relies on it.
 */
package settings;

import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.Tracker;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.model.ActionRequest;
import app.model.Notice;
import app.model.WorkspaceSection;
import app.navigation.ConsentManager;
import app.navigation.FavoriteStops;
import app.navigation.WorkspaceSettings;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivitySearcher;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.application.MyApplication;
import es.melvono.busmadridclassic.fragment.FragmentAbout;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentHelp;
import es.melvono.busmadridclassic.fragment.FragmentLines;
import es.melvono.busmadridclassic.fragment.FragmentSettings;
import es.melvono.busmadridclassic.fragment.FragmentStopArrives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, help, about, share, promotion, consent, ads and analytics jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With AsyncTask work forced inline, a single idle() runs both the background part and its
     * posted result. The formShowing reset matters because ConsentManager is a singleton that
     * keeps its state across tests in the same JVM.
     */
    @Before
    public void setUp() {
        // Background tasks run at once, their results come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // App-wide static state from an earlier test's open consent form.
        ConsentManager.getInstance().formShowing = false;
    }

    /**
     * Robolectric's paused looper queues posted messages until they are drained, so each UI action
     * is followed by this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start, resume and visible. The idle then lets posted startup work, such
     * as the consent form or the promotion, open. Earlier activities are never destroyed here, so
     * their dialogs can still be in the shown list.
     */
    private ActivityController<ActivityMain> startMain() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return main;
    }

    /**
     * LocalBroadcastManager.sendBroadcast delivers through a handler on the main looper, so the
     * receiver only runs during the idle that follows. The payload goes under "msg" with an empty
     * data table.
     */
    private void drawer(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionRequest.actionName)
                .putExtra("msg", new ActionRequest(action, new Hashtable<>())));
        idle();
    }

    /**
     * Handles both the AppCompat and the platform AlertDialog. Any other Dialog subclass fails
     * with a ClassCastException. `which` is one of the DialogInterface.BUTTON_* constants.
     */
    private static void click(Dialog dialog, int which) {
        Object button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        ((android.widget.Button) button).performClick();
        // The button's listener may post further work, such as a follow-up dialog or a started
        // intent, which only appears after this drain.
        idle();
    }

    /** Shown (still open) dialogs whose title, message or views hold the text. */
    private static Dialog showing(String text) {
        // The last match wins, so when repeated launches left several matching dialogs, the most
        // recently shown one is returned. The result is null when none match.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list keeps dialogs after they are dismissed, so isShowing() filters
            // out answered ones.
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) {
                found = d;
            }
        }
        return found;
    }

    /**
     * Depth-first search of the view tree using substring matches. Buttons are TextViews, so
     * button labels count too.
     */
    private static boolean holds(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void answerConsent(boolean yes) {
        Dialog form = showing("personalised ads?");
        // Fails the test instead of returning when no consent form is open.
        assertNotNull("the consent form shows", form);
        click(form, yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    private void storeAppFor(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    private Intent nextStarted() {
        // Pops the oldest intent that has not been read yet, or returns null. Each call consumes
        // one intent, so calls must follow the order in which the app started them.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeSectionChosenInSettingsIsShownAtNextStart() {
        ActivityController<ActivityMain> main = startMain();
        drawer("showSettings");
        FragmentSettings settings = (FragmentSettings) main.get().getCurrentFragment();
        Spinner spinner = settings.contentView.findViewById(R.id.workspace_settings_spinner);
        // The spinner is expected to hold exactly seven home-section choices.
        assertEquals(7, spinner.getCount());
        int urban = 0;
        // Finds the index of the entry whose id is UrbanLinesWorkspace. If that entry were
        // missing, the loop would run past the end and throw.
        while (((Notice) spinner.getItemAtPosition(urban)).id != WorkspaceSettings.UrbanLinesWorkspace) {
            urban++;
        }
        spinner.setSelection(urban);
        // Drains the queue so the posted selection callback runs and stores the choice.
        idle();
        // Fully closes the first activity, so the next start reads the stored setting from
        // scratch.
        main.pause().stop().destroy();

        FragmentBase home = startMain().get().getCurrentFragment();
        assertTrue(home instanceof FragmentLines);
        // The stored urban-lines choice is expected to give a FragmentLines whose request type is
        // "110".
        assertEquals("110", home.informationRequest.type);
    }

    @Test
    public void settingsClearSearchHistoryAndFavourites() {
        ActivityController<ActivityMain> main = startMain();
        // FavoriteStops is static, so the favourite persists outside the activity.
        FavoriteStops.add("72");
        // Pausing main while the search activity runs matches a real hand-off between screens. The
        // search for "27" is meant to add exactly one suggestion row.
        main.pause();
        Robolectric.buildActivity(ActivitySearcher.class, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "27")).setup().pause().stop().destroy();
        main.resume();
        Uri history = Uri.parse("content://es.melvono.busmadridclassic.model.SearcherSuggestionProvider/suggestions");
        assertEquals(1, rows(history));

        drawer("showSettings");
        ViewGroup options = main.get().findViewById(R.id.workspace_settings_others_options_layout);
        // Child 0 clears the search history and child 1 clears the favourites. Reordering the
        // options layout breaks these indexes.
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        idle();
        assertEquals(0, rows(history));
        assertTrue(FavoriteStops.getStopIds().isEmpty());
    }

    private int rows(Uri uri) {
        // try-with-resources closes the cursor. A null cursor from the provider would throw a
        // NullPointerException here.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void helpShowsTheEnglishPage() {
        ActivityMain main = startMain().get();
        drawer("showHelp");
        String page = helpPage(main);
        assertTrue(page, page.contains("How to add a stop to the list of favorites?"));
    }

    /**
     * The "es" qualifier switches the device locale, so Spanish resources are picked. The page is
     * HTML, hence the &ntilde; entity in the expected text.
     */
    @Test
    @Config(qualifiers = "es")
    public void helpShowsTheSpanishPageOnASpanishDevice() {
        ActivityMain main = startMain().get();
        drawer("showHelp");
        String page = helpPage(main);
        assertTrue(page, page.contains("a&ntilde;adir una parada a la lista de favoritos"));
    }

    private static String helpPage(ActivityMain main) {
        FragmentHelp help = (FragmentHelp) main.getCurrentFragment();
        WebView web = help.contentView.findViewById(R.id.workspace_help_webview);
        // Reads the data of the last loadDataWithBaseURL call that the shadow WebView recorded.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsTwoLinks() {
        ActivityMain main = startMain().get();
        drawer("showAbout");
        FragmentAbout about = (FragmentAbout) main.getCurrentFragment();
        // "1.0" comes from the build's version name, which the mail subject below also contains.
        assertEquals("Version 1.0", ((TextView) about.aboutView.findViewById(R.id.workspace_about_app_version)).getText().toString());
        about.aboutView.findViewById(R.id.workspace_about_app).performClick();
        // Each link click starts one intent, read in click order.
        assertEquals("market://details?id=es.melvono.busmadridclassic.apk", nextStarted().getDataString());
        about.aboutView.findViewById(R.id.workspace_about_power_by_emt).performClick();
        assertEquals("http://www.emtmadrid.es/", nextStarted().getDataString());
    }

    @Test
    public void rateSuggestAndShareSendTheirIntents() {
        startMain();
        // Three jobs run in sequence, and each one's intent is read before the next job starts.
        drawer("writeReview");
        assertEquals("market://details?id=es.melvono.busmadridclassic.apk", nextStarted().getDataString());

        drawer("sendMailSuggestions");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(v1.0, "));

        drawer("TellAFriend");
        Intent share = nextStarted();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk"));
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        startMain();
        shadowOf(app).checkActivities(true);
        storeAppFor("https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk");
        drawer("writeReview");
        assertEquals("https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk", nextStarted().getDataString());
    }

    @Test
    public void promotionShowsOnceAfterThreeLaunchesAndFiveDays() {
        // The fuel store link resolves before the first launch.
        storeAppFor("market://details?id=es.melvono.fuel");
        startMain();
        startMain();
        startMain();
        // Three launches are counted, but the first launch was just now, so the five-day condition
        // is not met.
        assertNull("3 launches but not 5 days yet", showing("Save on fuel"));

        // commit() writes synchronously, so the next launch sees a first launch six days back.
        // Four launches and six days then meet both limits, three and five.
        app.getSharedPreferences("pirate_fuel", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)).commit();
        startMain();
        Dialog promotion = showing("Save on fuel");
        assertNotNull(promotion);
        // The neutral answer is still an answer, so the promotion is never shown again.
        click(promotion, DialogInterface.BUTTON_NEUTRAL);

        startMain();
        assertNull("answered: never again", showing("Save on fuel"));
    }

    @Test
    public void promotionFromTheDrawerOpensTheStorePage() {
        startMain();
        drawer("showAppFuel");
        // The drawer action opens the promotion whatever the launch count or age.
        click(showing("Save on fuel"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=es.melvono.fuel", nextStarted().getDataString());
        // The positive answer also records "asked" in the same preferences file that the launch
        // checks use.
        assertTrue(app.getSharedPreferences("pirate_fuel", 0).getBoolean("asked", false));
    }

    @Test
    public void consentFormShowsAtStartAndItsAnswerIsKept() {
        ActivityMain main = startMain().get();
        // Before any answer, no ad request is built.
        assertNull("no ad before an answer", ConsentManager.createAdRequest(main));
        answerConsent(true);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(app).getConsentStatus());
        assertTrue(ConsentManager.getInstance().canShowPersonalizedAds(app));

        // A fresh activity relies on the stored UMP consent status and does not show the form
        // again.
        startMain();
        assertNull("answered: not asked again", showing("personalised ads?"));
    }

    @Test
    public void settingsUpdateConsentReopensTheFormAndARefusalIsExplained() {
        ActivityMain main = startMain().get();
        answerConsent(true);
        drawer("showSettings");
        ViewGroup options = main.findViewById(R.id.workspace_settings_others_options_layout);
        // Child 2 of the settings options opens an explanation dialog first. Its positive button
        // then reopens the consent form.
        options.getChildAt(2).performClick();
        idle();
        click(showing("You can choose whether"), DialogInterface.BUTTON_POSITIVE);
        answerConsent(false);
        assertFalse(ConsentManager.getInstance().canShowPersonalizedAds(app));
        // Refusing leads to a dialog explaining that ads stay non-personalised.
        assertNotNull(showing("Without your consent only non-personalised ads are shown."));
    }

    @Test
    public void bannerAndInterstitialAreRequestedOnceConsentIsGivenWithoutACrash() {
        startMain();
        answerConsent(true);
        WorkspaceSection section = new WorkspaceSection();
        // Loads stop "1005" from the stop repository as the section to show.
        section.group = new StopRepository().loadStopsById(app, "1005").get("1005");
        Hashtable<String, Object> data = new Hashtable<>();
        data.put("informationRequest", section);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionRequest.actionName)
                .putExtra("msg", new ActionRequest("showStop", data)));
        // The receiver in ActivityMain starts ActivityStop. Robolectric only records that intent,
        // so the next line builds the activity from it.
        idle();
        ActivityStop stop = Robolectric.buildActivity(ActivityStop.class, nextStarted()).setup().get();
        idle();
        // Consent was given above, so an ad request is now built for the stop screen.
        assertNotNull(ConsentManager.createAdRequest(stop));
        FragmentStopArrives arrivals = (FragmentStopArrives) stop.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_drawer_layout_main_content_frame);
        // The banner is added as the first child of the adView container.
        assertEquals(arrivals.adView, ((ViewGroup) arrivals.rootView.findViewById(R.id.adView)).getChildAt(0));
        // Three refreshes, each drained, leave refreshCount at 3.
        for (int i = 0; i < 3; i++) {
            stop.findViewById(R.id.workspace_results_listview_floatingbutton_refresh).performClick();
            idle();
        }
        assertEquals(3, arrivals.refreshCount);
        assertNull("the stand-in serves no interstitial", arrivals.interstitialAd);
    }

    @Test
    public void secondaryScreenSendsItsScreenViewToAnalytics() {
        startMain();
        Robolectric.buildActivity(ActivitySearcher.class, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "27")).setup();
        idle();
        Tracker tracker = ((MyApplication) app).getDefaultTracker();
        // Takes the most recent hit. Under the Measurement Protocol keys, "&cd" is the screen name
        // and "&t" is the hit type.
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("Search", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
    }
}
