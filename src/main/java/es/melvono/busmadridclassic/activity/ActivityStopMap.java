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
import es.melvono.busmadridclassic.fragment.FragmentStopMap;

import app.model.WorkspaceSection;
import app.navigation.AppResources;
import app.navigation.FavoriteStops;
import app.priribex.util.AnalyticsLogger;

/**
 * Screen showing a map for a single stop. The stop arrives as the "informationRequest"
 * serializable extra.
 */
public class ActivityStopMap extends ActivityBase {

    //Variables of class
    WorkspaceSection informationRequest = null;

    //Fragments of class
    private FragmentStopMap mapFragment;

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

        if (null!=intent) {
            // When the extra is absent, informationRequest stays null and the map fragment
            // receives null.
            informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
        }

        toolbar = findViewById(R.id.activity_toolbar);
        setupToolbar();

        showMapFragment(informationRequest);

        //Register event for analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AnalyticsLogger.logStopMap(this,firebaseAnalytics );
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
     * showMapFragment
     * Shows a activity base map
     */
    private void showMapFragment(WorkspaceSection informationRequest) {

        //Show fragment containing a map related to the current stop
        mapFragment = FragmentStopMap.newInstance(informationRequest);
        // The fragment's toString() is its tag, and it is placed in the main content frame.
        showFragment(mapFragment,mapFragment.toString() ,R.id.activity_main_drawer_layout_main_content_frame, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action_stop, menu);

        //Add search suggestions to this activity
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            String text = AppResources.getInstance().getStringByName("menu_searcher_hint");
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + text + "</font>"));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        MenuItem favoriteMenuItem = menu.findItem(R.id.action_favoritestop);
        if (null!=favoriteMenuItem) {
            favoriteMenuItem.setVisible(Boolean.TRUE);

            if ((null!=informationRequest)&&(null!=informationRequest.group)) {
                // The icon reflects whether the key built from group.stopId as a string is already a
                // favourite. Without a request or group, the menu resource's icon is left.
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
        // The intent is set first, so getIntent() returns the new one from here on.
        setIntent(intent);

        //Check if activity was restarted with new data
        loadInformationRequest(intent);

        //Refresh map
        if ((null!=mapFragment)&&(null!=informationRequest)) {
            // The fragment from onCreate is kept and given the new request. An intent without the
            // extra sets informationRequest to null, and the map keeps its old stop.
            mapFragment.setInformationRequest(informationRequest);
        }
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
                // The tap is consumed here, and the SearchView action view handles the query text.
                return Boolean.TRUE;
            case R.id.action_favoritestop:
                this.toggleFavorite();
                return Boolean.TRUE;
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // Up rebuilds a back stack with the parent when it would otherwise leave this
                // task. Otherwise it returns to the existing parent.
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
        if (searchItem != null) {
            // The search item is forced visible on every menu preparation.
            searchItem.setVisible(Boolean.TRUE);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
