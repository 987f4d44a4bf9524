/*
 * Shows line-stop information for a WorkspaceSection request from the launching intent, always
 * through the online fragment whatever the network state. onCreate reads the "informationRequest"
 * extra, sets up the toolbar with an Up arrow, and loads the fragment. It then logs a line-stop
 * schedule analytics event. onNewIntent takes a replacement request and forwards it to the
 * fragment already shown. The menu inflates the shared action menu with a search view tied to this
 * activity's searchable info.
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentLineStopsInformationOnline;

import app.model.WorkspaceSection;

import app.navigation.AppResources;

import app.priribex.util.AnalyticsLogger;

public class ActivityLineStopInformationRoute extends ActivityBase {

	private Toolbar toolbar;
	private FragmentLineStopsInformationOnline fragment;
	/**
	 * Request from the intent. It stays null when the extra is missing, and the fragment factory
	 * receives that null.
	 */
	WorkspaceSection informationRequest = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// The parent stack is rebuilt only when a parent is declared and Up would leave this
			// task. Otherwise navigateUpTo returns to the parent.
			if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {

				 TaskStackBuilder.create(this)
						.addNextIntentWithParentStack(upIntent)
						.startActivities();
			} else {

				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;
		} else if (itemId == R.id.action_search) {

			// The search press is consumed so the base class never handles it; the action view
			// takes the query.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			// Search stays visible on every menu preparation.
			searchItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private void setupToolbar() {
		toolbar =  findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void loadFragment(WorkspaceSection informationRequest) {
		// Unlike the non-route screen, the network is not checked here, so the online fragment is
		// used even when offline.
		fragment = FragmentLineStopsInformationOnline.newInstance(informationRequest);
		// The fragment's toString() doubles as its tag.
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

		Intent intent = getIntent();
		if (intent != null) {
			informationRequest = (WorkspaceSection) intent.getSerializableExtra("informationRequest");
		}

		toolbar =  findViewById(R.id.activity_toolbar);
		// Runs after setContentView, since it finds the toolbar in the inflated layout and then
		// calls getSupportActionBar.
		setupToolbar();
		loadFragment(informationRequest);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Logs the schedule event instead of the plain line-stop event.
		AnalyticsLogger.logLineStopSchedule(this, firebaseAnalytics);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_action_base, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();

		if (null != searchView) {
			// Html.fromHtml applies the font tag so the hint appears white.
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + AppResources.getInstance().getStringByName("menu_searcher_hint") + "</font>"));
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		readRequest(intent);
		// A new intent without the extra leaves informationRequest null, so the fragment keeps the
		// request it already had.
		if (fragment != null && informationRequest != null) {
			fragment.setRequest(informationRequest);
		}
	}
}
