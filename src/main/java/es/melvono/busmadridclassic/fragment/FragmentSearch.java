/*
 * Shows search results as tabs: a ViewPager gets a SearchPagerAdapter built from the query string,
 * and a SlidingTabLayout is bound to that pager. The query comes from newInstance, is written to
 * the saved state in onSaveInstanceState and read back in onViewCreated before the adapter is
 * created. setQuery later pushes a new query into the existing adapter and refreshes it.
 */
package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.SlidingTabLayout;

import app.adapter.SearchPagerAdapter;

public class FragmentSearch extends Fragment {
	
	private String query;
	private SearchPagerAdapter adapter;
	private SlidingTabLayout tabs;
	private ViewPager pager;
				 
	public FragmentSearch() {
	}
 
	public static FragmentSearch newInstance(String query) {
		FragmentSearch fragment = new FragmentSearch();
		// The query lives in a field, kept in the saved state when the fragment is recreated.
		fragment.query = query;
		
		return (fragment);		
	}
 
    @Override 
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// When the system recreates the fragment through the no-argument constructor, the field
		// starts null, so the saved query must be restored before the adapter is built from it.
		if (savedInstanceState != null) {
			query = savedInstanceState.getString("query");
		}
		/* Set the pager with the adapter. */
        pager = view.findViewById(R.id.viewpager);	
		adapter = new SearchPagerAdapter(getActivity().getSupportFragmentManager(), query);
		pager.setAdapter(adapter);
        /* Finally, load the tabs in the tab layout and initialize the colors of indicator and divider. */
        tabs = view.findViewById(R.id.sliding_tabs);
        tabs.setViewPager(pager);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorOnPrimary);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.colorOnPrimary);
            }

        });
	}
    
    /**
     * Call only after onViewCreated has run, since adapter is assigned there and is null before
     * that.
     */
    public void setQuery(String query){
    	this.query = query;

    	adapter.query = query;
    	adapter.refresh();
    }
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.workspace_searcher, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
	}

}
