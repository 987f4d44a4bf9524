/*
 * Main screen. It hosts a navigation drawer holding a menu fragment, while RootViewController
 * manages the workspaces shown in the content area. onCreate registers with the controller and
 * installs the toolbar. It builds a drawer toggle that swaps the bar between the menu title and
 * the current screen title. On a fresh start only, it also initializes ads, applies the theme,
 * adds the menu at the declared home position, shows the initial workspace and runs consent and
 * promotion prompts. Back presses close the drawer first, then fall back to the initial workspace,
 * then reach the base handling. closeActivity turns exit into a double press within 2500 ms.
 */
package es.melvono.busmadridclassic.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentMenu;

import app.navigation.AppResources;
import app.navigation.RootViewController;

import app.priribex.util.FuelPromotion;

import theme.ActivityTheme;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class ActivityMain extends ActivityBase {

	/**
	 * Shown in the action bar while the drawer is open. The inherited title and subtitle are
	 * restored when it closes.
	 */
	public CharSequence menuTitle;
	public CharSequence menuSubtitle;

	public DrawerLayout drawerLayout;
	public RelativeLayout contentLayout;
	private ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;
	/**
	 * True for 2500 ms after a first exit request; a second request in that window exits.
	 */
	private boolean exitPending = false;

	public FragmentMenu menuFragment;

	/**
	 * Adds the fragment on top of the container instead of replacing it, and records the
	 * transaction on the back stack.
	 */
	private void addFragment(FragmentBase fragment, String tag, int fragmentContainer) {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (null != transaction) {
			transaction.add(fragmentContainer, fragment, null);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/**
	 * Completion callback for MobileAds.initialize; the status is not inspected.
	 */
	private static void ignoreResult(InitializationStatus result) {
	}

	private void showFuelPromotion() {
		FuelPromotion promotion = new FuelPromotion(this);
		// The launch is counted before the prompt decision, so the current launch is included.
		promotion.incrementLaunchCount();
		promotion.maybeShowPrompt();
	}

	@Override
	public void closeActivity() {

		// A second back press within the delay exits the app
		if (exitPending) {

			if (null != toast) {
				toast.cancel();
			}

			// Broadcast from ActivityBase that finishes all activities.
			sendFinishAllBroadcast();

		} else {
			exitPending = true;
			showToast(AppResources.getInstance().getStringByName("workspace_home_doubleBackToExitPressedOnce"), Toast.LENGTH_SHORT);
			// Example: a first press at 0 s shows the toast; a press at 2 s exits; a press at 3 s
			// instead finds the flag reset and shows the toast again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPending = false;
				}
			}, 2500);
		}
	}

	@Override
	public void onBackPressed() {
		// The open drawer is closed first. Otherwise, when the controller reports no current
		// workspace, back shows the initial workspace instead of leaving.
		if (drawerLayout.isDrawerOpen(contentLayout)) {
			drawerLayout.closeDrawer(contentLayout);
		} else if (!RootViewController.getInstance().isCurrentWorkspace()) {
			RootViewController.getInstance().showInitialWorkspace();
		} else {
			handleBack();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes to keep its drawer indicator in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The controller is started before any view setup and receives the application context and
		// this activity.
		RootViewController.getInstance().start(getApplicationContext(), this);
		
		toolbar =  findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);

		// Chained assignment sets both the drawer-open title and the inherited current title.
		menuTitle = title = AppResources.getInstance().getStringByName("workspace_menu_title");
		menuSubtitle = subtitle = AppResources.getInstance().getStringByName("workspace_menu_subtitle");

		drawerLayout = findViewById(R.id.activity_main_drawer_layout);
		contentLayout = findViewById(R.id.activity_main_drawer_layout_slidingmenu_content);

		drawerLayout.setDrawerShadow(R.drawable.contract_shadow_left, Gravity.START);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				if (null != getSupportActionBar()) {
					getSupportActionBar().setTitle(menuTitle);
					getSupportActionBar().setSubtitle(menuSubtitle);
				}
				// Invalidating the menu re-runs onPrepareOptionsMenu, which hides search while the
				// drawer is open.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (null != getSupportActionBar()) {
					getSupportActionBar().setTitle(title);
					getSupportActionBar().setSubtitle(subtitle);
				}
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);

		// Result registration, theme, menu fragment, workspace restore and FuelPromotion run only
		// on a fresh start, not after recreation. The new action bar is set up every time.
		if (null == savedInstanceState) {

			MobileAds.initialize(this, (result) -> ignoreResult(result));

			ActivityTheme.apply(this);
			
			String declaredHomeAction = RootViewController.getInstance().getWorkspaceAction();
			// A null or empty declared action gives -1. Any other action goes through indexOfMenuAction,
			// and that result is passed on unchanged.
			int homePosition = (null != declaredHomeAction && !declaredHomeAction.equals("")) ? AppResources.getInstance().indexOfMenuAction(declaredHomeAction) : -1;
			
			showMenuFragment(homePosition);
			
			RootViewController.getInstance().showInitialWorkspace();
			initConsentInfo();

			showFuelPromotion();
		}
		setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_action_base, menu);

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
	public void onDestroy() {
		// The controller is torn down before the base class destroys the activity, unless a newer
		// activity has already registered with it.
		if (RootViewController.getInstance().getActivity() == this) {
			RootViewController.getInstance().onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Search presses are consumed here; the action view handles them.
		if (item.getItemId() != R.id.action_search) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restoration makes the drawer indicator match whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem searchItem = menu.findItem(R.id.action_search);
		boolean drawerOpen = drawerLayout.isDrawerOpen(contentLayout);
		if (null != searchItem) {
			// Search is hidden while the drawer is open and shown when it is closed.
			searchItem.setVisible(!drawerOpen);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stored so onDrawerClosed can restore this title after the drawer shows the menu title.
		this.title = title;
		if (null != getSupportActionBar()) {
			getSupportActionBar().setTitle(this.title);
		}
	}
	
	/**
	 * homeIndex goes to FragmentMenu; onCreate passes -1 when no home action is declared.
	 */
	public void showMenuFragment(int homeIndex) {
		
		menuFragment = FragmentMenu.newInstance(homeIndex);
		addFragment(menuFragment, "", contentLayout.getId());
	}
}
