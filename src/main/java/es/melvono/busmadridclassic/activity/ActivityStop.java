package es.melvono.busmadridclassic.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentStopArrives;

import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.FavoriteStops;
import app.priribex.util.AnalyticsLogger;

/**
 * Screen for a single stop. It hosts the arrivals fragment, and the stop arrives as the
 * "informationRequest" serializable extra.
 */
public class ActivityStop extends ActivityBase {

    //Variables of class
    private WorkspaceSection informationRequest = null;

    //Fragments of class
    private FragmentStopArrives arrivesFragment;

    //UI component of class
    private Toolbar toolbar;

    /*
     *	 onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_one_fragment);

        Intent intent = getIntent();

        if (intent != null) {
            // When the extra is absent, informationRequest stays null and is passed to the
            // fragment unchanged.
            informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
        }

        toolbar = findViewById(R.id.activity_toolbar);

        setupToolbar();

        //Add fragment showing the stop arrivals
        showArrivesFragment(informationRequest);

        //Register event for analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AnalyticsLogger.logStopArrival(this,firebaseAnalytics);
    }

    /*
     * setupToolbar
     * Looks up the toolbar and sets up the action bar
     */
    private void setupToolbar() {

        //Find toolbar
        toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
     * showArrivesFragment
     * Shows arrives table
     */
    private void showArrivesFragment(WorkspaceSection informationRequest) {

        //Show fragment containing the arrivals of the current stop
        arrivesFragment = FragmentStopArrives.newInstance(informationRequest);
        // The fragment's toString() serves as its tag, and the fragment goes into the main content
        // frame.
        showFragment(arrivesFragment,arrivesFragment.toString() ,R.id.activity_main_drawer_layout_main_content_frame, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action_stop, menu);

        //Add search suggestions to this activity
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (null!=searchView) {
            String text = AppResources.getInstance().getStringByName("menu_searcher_hint");
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + text + "</font>"));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        MenuItem favoriteMenuItem = menu.findItem(R.id.action_favoritestop);
        if (null!=favoriteMenuItem) {
            favoriteMenuItem.setVisible(Boolean.TRUE);
            if ((null!=informationRequest)&&(null!=informationRequest.group)) {
                // The icon depends on whether the key made from group.stopId as a string is among
                // the favourites. Without a request or group, the icon from the menu resource is
                // kept.
                int resourceId = FavoriteStops.contains(String.valueOf(informationRequest.group.stopId))?  R.drawable.ic_action_favorite_on : R.drawable.ic_action_favorite_off;
                favoriteMenuItem.setIcon(resourceId);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * onNewIntent
     * Update the data and the view with the new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first, so later getIntent() calls return this one rather than the
        // intent the activity was created with.
        setIntent(intent);

        //Check if activity was restarted with new data
        loadInformationRequest(intent);

        //Refresh arrivals
        if ((null!=arrivesFragment)&&(null!=informationRequest)) {
            // The existing fragment is reused and only given the new request. If the new intent
            // has no extra, informationRequest becomes null and the fragment keeps its previous
            // stop.
            arrivesFragment.setInformationRequest(informationRequest);
        }
        // The favourite icon follows the new stop.
        invalidateOptionsMenu();
    }

    /*
     * loadInformationRequest
     * Load data from activity to local var
     */
    private void loadInformationRequest(Intent intent) {
        if (null!=intent) {
            informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action items selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Returning true consumes the tap, and the SearchView action view takes the input.
                return Boolean.TRUE;
            case R.id.action_favoritestop:
                this.toggleFavorite();
                return Boolean.TRUE;
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // If Up would leave this task, for example when opened from outside the app, a new
                // back stack with the parent is built. Otherwise the existing parent is brought
                // back.
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return Boolean.TRUE;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (null!=searchItem) {
            // The search item is made visible every time the menu is prepared.
            searchItem.setVisible(Boolean.TRUE);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
