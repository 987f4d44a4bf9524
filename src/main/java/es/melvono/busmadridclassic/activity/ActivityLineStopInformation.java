/*
 * Shows information about one line stop for a WorkspaceSection request passed in the launching
 * intent under "informationRequest". onCreate reads the request, sets up the toolbar with an Up
 * arrow, and picks the online or offline fragment from network availability at that moment. It
 * then logs a line-stop analytics event. A later intent delivered through onNewIntent replaces the
 * request and hands it to the existing fragment instead of building a new one. The options menu
 * inflates the shared action menu, whose search view is wired to this activity's searchable
 * configuration.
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
import es.melvono.busmadridclassic.fragment.FragmentLineStopsInformationBase;
import es.melvono.busmadridclassic.fragment.FragmentLineStopsInformationOffline;
import es.melvono.busmadridclassic.fragment.FragmentLineStopsInformationOnline;

import app.model.WorkspaceSection;

import app.navigation.AppResources;

import app.priribex.util.AnalyticsLogger;
import app.priribex.util.NetworkUtils;

public class ActivityLineStopInformation extends ActivityBase {

	private Toolbar toolbar;
	private FragmentLineStopsInformationBase fragment;
	/**
	 * Request read from the intent. It stays null when the extra is absent, and that null is still
	 * passed to the fragment factory.
	 */
	WorkspaceSection informationRequest = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Up navigation rebuilds the parent's back stack when the parent is not in this task, and
		// otherwise returns to the existing parent. With no declared parent nothing happens, but
		// the press is still consumed.
		if (itemId == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			if (upIntent != null) {
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this)
							.addNextIntentWithParentStack(upIntent)
							.startActivities();
				} else {
					NavUtils.navigateUpTo(this, upIntent);
				}
			}
			return true;
		} else if (itemId == R.id.action_search) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// The search item is forced visible on every menu preparation.
		if (searchItem != null) {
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
		// Network is checked only here, so the fragment kind is fixed for the activity's life.
		// onNewIntent keeps the same fragment even if connectivity has changed since.
		boolean isOnline = NetworkUtils.isNetworkAvailable(this);
		if (isOnline) {
			fragment = FragmentLineStopsInformationOnline.newInstance(informationRequest);
		} else {
			fragment = FragmentLineStopsInformationOffline.newInstance(informationRequest);
		}
		// The fragment's toString() serves as its tag.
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
		// Must follow setContentView, because setupToolbar looks up the toolbar in the inflated
		// layout before calling getSupportActionBar.
		setupToolbar();
		loadFragment(informationRequest);

		// firebaseAnalytics is a field inherited from ActivityBase.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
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
			// The hint is wrapped in a font tag so that Html.fromHtml renders it in white on the
			// toolbar.
			searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + AppResources.getInstance().getStringByName("menu_searcher_hint") + "</font>"));
			// Searchable info looked up for this component links the view to the search
			// configuration declared for this activity.
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		readRequest(intent);
		// readRequest sets informationRequest to null when the new intent lacks the extra; in that
		// case the fragment keeps its current request.
		if (fragment != null && informationRequest != null) {
			fragment.setRequest(informationRequest);
		}
	}
}
