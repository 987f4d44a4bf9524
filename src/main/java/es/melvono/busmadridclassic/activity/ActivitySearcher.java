/*
 * Search results screen. It handles ACTION_SEARCH intents by trimming the query, passing it
 * through StringUtils.removeAccents and saving it as a recent suggestion. The query is then shown
 * in a FragmentSearch. On a fresh start the fragment is created with the current query; after
 * recreation the restored fragment is reused. onNewIntent processes a further search and passes
 * the query to that fragment. The menu uses a searcher-specific layout with the same search view
 * setup as the other screens.
 */
package es.melvono.busmadridclassic.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentSearch;
import es.melvono.busmadridclassic.model.SearcherSuggestionProvider;

import app.navigation.AppResources;

import app.priribex.util.AnalyticsLogger;
import app.priribex.util.StringUtils;

public class ActivitySearcher extends ActivityBase {

	private Toolbar toolbar;
	private FragmentSearch searchFragment;
	/**
	 * Starts empty, so a launch without ACTION_SEARCH creates the fragment with "".
	 */
	private String query = "";

	private void configureHomeButton() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void addSearchFragment(Bundle savedInstanceState) {

		// Only a fresh start adds the fragment; on recreation the fragment manager restores what
		// was shown, and that fragment is the one new searches go to.
		if (null == savedInstanceState) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			searchFragment = FragmentSearch.newInstance(query);
			transaction.replace(R.id.activity_main_drawer_layout_main_content_frame, searchFragment);
			transaction.commit();
		} else {
			// The restored fragment is looked up by container id, so the fragment must sit in that
			// container.
			searchFragment = (FragmentSearch) getSupportFragmentManager().findFragmentById(R.id.activity_main_drawer_layout_main_content_frame);
		}
	}

	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// Trimmed before accent removal, e.g. "  Plaza Castilla " becomes "Plaza Castilla"
			// before it is stored and shown.
			query = StringUtils.removeAccents(intent.getStringExtra(SearchManager.QUERY).trim());
			// The authority and mode must match those the suggestion provider is registered with,
			// or the saved queries will not appear as suggestions.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "es.melvono.busmadridclassic.model.SearcherSuggestionProvider", SearcherSuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_one_fragment);

		toolbar = findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);

		configureHomeButton();
		// Runs before addSearchFragment so that a fresh fragment is built with this intent's
		// query.
		handleSearchIntent(getIntent());
		addSearchFragment(savedInstanceState);

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		AnalyticsLogger.logSearch(this, firebaseAnalytics);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the searcher's own menu resource instead of the shared action menu.
		getMenuInflater().inflate(R.menu.menu_action_searcher, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		if (null != searchView) {
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + AppResources.getInstance().getStringByName("menu_searcher_hint") + "</font>"));
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleSearchIntent(intent);
		// A non-search intent leaves query at its previous value, so the fragment is handed the
		// last query again.
		if (null != searchFragment && null != query) {
			searchFragment.setQuery(query);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Returns to the parent assuming it is in the same task; this screen never rebuilds a
			// parent stack.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (null != searchItem) {
			// Search stays visible so that a new query can be entered from the results screen.
			searchItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}
}
