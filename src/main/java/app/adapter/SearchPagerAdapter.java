package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import es.melvono.busmadridclassic.fragment.FragmentSearchLines;
import es.melvono.busmadridclassic.fragment.FragmentSearchStops;

import app.navigation.AppResources;

/**
 * The two pages of the search screen: the stops and the lines that match the query. After the
 * query changes, refresh() rebuilds both pages for it.
 */
public class SearchPagerAdapter extends FragmentStatePagerAdapter {

	/** The search term handed to each page. */
	public String query;

	public SearchPagerAdapter(FragmentManager fragmentManager, String query) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.query = query;
	}

	/** Rebuilds the pages with the current query. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return FragmentSearchStops.newInstance(query);
		}
		return FragmentSearchLines.newInstance(query);
	}

	@Override
	public int getItemPosition(Object object) {
		// No page is kept over a refresh: each one is built again for the new query.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return AppResources.getInstance().getStringByName(position == 0 ? "workspace_searcher_tab_stops" : "workspace_searcher_tab_lines");
	}
}
