/*
 * Lists the stops of a line for the WorkspaceSection request passed under "informationRequest",
 * inside a FragmentLineStops. onCreate installs the toolbar as the action bar and reads the
 * request. It then shows the fragment and logs a line-stop analytics event. onNewIntent re-reads
 * the extra and pushes a non-null request into the existing fragment rather than creating a new
 * one. The options menu carries the shared search view, which stays visible.
 */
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
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentLineStops;

import app.model.WorkspaceSection;

import app.navigation.AppResources;

import app.priribex.util.AnalyticsLogger;

public class ActivityLineStops extends ActivityBase {

	/**
	 * Request from the launching intent. It is null when the extra is absent and is passed on as
	 * is.
	 */
	private WorkspaceSection informationRequest = null;
	/**
	 * Kept so that onNewIntent can update the fragment already shown.
	 */
	FragmentLineStops fragment;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// Rebuilds the parent's stack only when a parent is declared and Up would leave this
			// task; otherwise it navigates up to the parent.
			if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.create(this)
						.addNextIntentWithParentStack(upIntent)
						.startActivities();
			} else {
				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;
		} else if (itemId == R.id.action_search) {
			// Consumed so the base class ignores search presses; the SearchView handles the query.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			// Search is visible on every preparation of the menu.
			searchItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private void showStops(WorkspaceSection informationRequest) {
		fragment = FragmentLineStops.newInstance(informationRequest);
		// The fragment's own toString() is used as its tag.
		showFragment(fragment, fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
	}
	
	private void readRequest(Intent intent) {
		if (intent != null) {
			informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_one_fragment);
		// The toolbar is the action bar, with its Up arrow like the other secondary screens.
		setSupportActionBar(findViewById(R.id.activity_toolbar));
		// Works only because the layout provides activity_toolbar; otherwise getSupportActionBar
		// would be null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		if (intent != null) {
			informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
		}

		// Runs on every creation, including recreation after a configuration change.
		showStops(informationRequest);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Logs the same event as the line-stop information screen.
		AnalyticsLogger.logLineStop(this, firebaseAnalytics);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_action_base, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();

		if (null != searchView) {
			// The font tag makes the hint white once it is parsed by Html.fromHtml.
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + AppResources.getInstance().getStringByName("menu_searcher_hint") + "</font>"));
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		readRequest(intent);
		// If the new intent has no request, readRequest leaves the field null and the fragment
		// keeps showing its previous request.
		if (fragment != null && informationRequest != null) {
			fragment.setRequest(informationRequest);
		}
	}
}
