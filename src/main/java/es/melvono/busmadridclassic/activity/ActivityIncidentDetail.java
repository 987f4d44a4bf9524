/*
 * Shows one incident in a single-fragment layout. onCreate reads an AlertRecord from the
 * "informationIncident" extra, sets up the toolbar with an Up arrow, pushes a
 * FragmentIncidentDetail through ActivityBase.showFragment and logs an analytics event. A later
 * intent delivered to this instance replaces the stored incident and passes it to the existing
 * fragment instead of adding a new one. The options menu carries a search view tied to the
 * activity's searchable configuration.
 */
package es.melvono.busmadridclassic.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentIncidentDetail;

import app.navigation.AppResources;

import app.priribex.util.AnalyticsLogger;

import app.model.AlertRecord;

public class ActivityIncidentDetail extends ActivityBase {
    /**
     * Stays null when the intent lacks the extra, and is still passed to the fragment.
     */
    private AlertRecord incident = null;
    private Toolbar toolbar;
    private FragmentIncidentDetail detailFragment;

    /**
     * Needs setContentView first, since it looks up the toolbar in the inflated layout.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showIncidentDetail(AlertRecord incident) {
        // The fragment's toString serves as its tag, which showFragment pushes onto the tag stack.
        detailFragment = FragmentIncidentDetail.newInstance(incident);
        showFragment(detailFragment, detailFragment.toString(),
                R.id.activity_main_drawer_layout_main_content_frame, true);
    }

    private void readIncidentFromIntent(Intent intent) {
        if (intent != null) {
            incident = (AlertRecord) intent.getSerializableExtra("informationIncident");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The layout must be set before setupToolbar and showIncidentDetail look up its views.
        setContentView(R.layout.activity_base_one_fragment);

        if (intent != null) {
            incident = (AlertRecord) intent.getSerializableExtra("informationIncident");
        }

        setupToolbar();
        showIncidentDetail(incident);

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AnalyticsLogger.logIncidentsDetail(this, this.firebaseAnalytics);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_action_base, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // The hint is wrapped in a font tag so it renders in white.
            final StringBuilder sb = new StringBuilder();
            sb.append("<font color = #ffffff>");
            sb.append(AppResources.getInstance().getStringByName("menu_searcher_hint"));
            sb.append("</font>");
            searchView.setQueryHint(Html.fromHtml(sb.toString()));
            // Links the view to this activity's searchable configuration, so submitted queries go
            // through the system search flow.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent calls return this intent instead of the one that created the
        // activity.
        setIntent(intent);
        readIncidentFromIntent(intent);
        // The fragment is updated only when both it and the new incident exist; an intent without
        // the extra leaves the fragment showing its current incident.
        if(detailFragment != null && incident != null) {
            detailFragment.setIncident(incident);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // When the parent must be recreated in a new task, a synthetic back stack is built
                // from it; otherwise the existing parent is navigated to.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            case R.id.action_search:
                // Selecting the search item is consumed here; the search view itself handles the
                // input.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Forces the search item to be visible each time the menu is prepared.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null)
            menuItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
}
