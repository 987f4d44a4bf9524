package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;


import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import app.adapter.StopsAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import app.navigation.AppResources;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

import app.model.ActionRequest;
import app.model.ItemGroup;
import app.model.WorkspaceSection;

import task.LoadStopsTask;

import view.StopViews;

/**
 * Lists the stops matching the search term, loaded by LoadStopsTask. Tapping a stop broadcasts
 * "showStop".
 */
public class FragmentSearchStops extends FragmentBase {
	private static final long serialVersionUID = 6777289940675686337L;

	/** The container for the view. */
	public View contentView;
	/** The stop views. */
	private StopViews stopViews;
    /** The list. */
	AsyncListView listView;
	/** View for the empty stops list. */
	public View emptyView;
    /** The stops to fill the list. */
	public ArrayList<ItemGroup> stops = new ArrayList<>();
    /** The adapter. */
	public StopsAdapter adapter;
	/** The search term. */
	public String searchInput;
    /**
     * Task that loads the stops list.
     */
	private LoadStopsTask loadTask;

	/**
	 * Sets the content view.
	 */
    @Override
	protected void setupContentView() {
	   /* Load the layout. */
		contentView = inflater.inflate(R.layout.workspace_searcher_stops, null);
		ViewGroup parentView = rootView.findViewById(R.id.workspace_base_content_components);
		if ((contentView != null) && (parentView != null)) {
			parentView.addView(contentView);

			// The button references are looked up from parentView and kept as the tag of
			// contentView.
			stopViews = new StopViews();
		   /* Set up the list view and buttons. */
            stopViews.listView = parentView.findViewById(R.id.workspace_stops_listview);
            stopViews.listButton = parentView.findViewById(R.id.workspace_stops_listview_floatingbutton_list);
        	stopViews.mapButton =	parentView.findViewById(R.id.workspace_stops_listview_floatingbutton_map);
        	stopViews.informationButton = parentView.findViewById(R.id.workspace_stops_listview_floatingbutton_information);
			contentView.setTag(stopViews);
			emptyView = contentView.findViewById(R.id.workspace_searcher_stops_empty);

			// loadStops dereferences all three buttons in stopViews, so it must stay after they
			// are looked up. A missing button id throws there.
			loadStops();
		}
	}
    
    /**
	 * Load stops.
	 */
	private void loadStops() {
        /* Hide the floating buttons. */
        stopViews.informationButton.setVisibility(View.INVISIBLE);
        // All three floating buttons are hidden before the load, and nothing in this class shows
        // them again.
        stopViews.listButton.setVisibility(View.INVISIBLE);
        stopViews.mapButton.setVisibility(View.INVISIBLE);
        /* Launch the task. */
        loadTask = new LoadStopsTask(this);
        AppUtils.executeSerial(loadTask, new String[0]);
	}

    /**
     * Sets up the list view.
     */
    public void setupListView() {
        // The adapter wraps the stops list object itself. Nothing happens once onDestroy has cleared
        // contentView.
        if (contentView != null) {
            /* Set up the list view. */
            listView = contentView.findViewById(R.id.workspace_stops_listview);
            if (listView != null) {
            	/* Set the adapter. */
                adapter = new StopsAdapter(getActivity(), R.layout.workspace_line_stops_route_item, stops);
                listView.setAdapter(adapter);
                listView.setFastScrollEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ItemGroup stop = (ItemGroup)adapter.getItem(position);
                        if (stop != null){
                            /* Build the parameters. */
                            Hashtable<String,Object> param = new Hashtable<>();
                            /* Build the information request. */
                            informationRequest = new WorkspaceSection();
                            informationRequest.type = "---";
                            informationRequest.group = stop;
                            param.put("informationRequest", informationRequest);
            				/* Build request action with parameters. */
            				ActionRequest action = new ActionRequest("showStop", param);
                            /* Send the action. */
            				AppUtils.broadcastMessage(getActivity(), action);	            	
                        }
    				}
    			});
            }
            // Runs even when the list view is missing, so the empty view can still be shown.
            updateEmptyView();
        }

    }
    
    /**
     * Update empty view.
     */
    private void updateEmptyView() {
    	// This only ever makes a view visible. Nothing here hides either view.
    	if ((stops == null) || (stops.size() == 0)) {
    		if (emptyView != null) {
    			emptyView.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (listView != null) {
    			listView.setVisibility(View.VISIBLE);
    		}
    	}
    }

    /**
     * New instance.
     *
     * @param search the search term
     * @return the fragment search stops
     */
    public static FragmentSearchStops newInstance(String search) {
	    /* Creates. */
	    FragmentSearchStops fragment = new FragmentSearchStops();

	    /* Sets the arguments for the fragment. */
	    Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("searcherInput", search);
        fragment.setArguments(args);

        return (fragment);
    }

	@Override
	public String getSubtitle() {
		return AppResources.getInstance().getStringByName("workspace_searcher_subtitle") + " \"" + searchInput + "\":";
	}

	@Override
	public String getTitle() {
		return AppResources.getInstance().getStringByName("workspace_searcher_title");
	}
	
	@Override
	protected void setupAds() {
		addAdView("ca-app-pub-0000000000000000/2222222222");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	AppLog.logDebug(this.getClass().getName() + " onCreate");
    	/* Get the arguments. */
        Bundle args = getArguments();
	    // A searcherInput argument is required: trim() is called on it directly, so a missing key
	    // throws.
	    if (args != null) {
	    	/* Clean the user entry. */
	    	searchInput = args.getString("searcherInput").trim();
	    }

        if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
        } 
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public void onDestroy() {
    	/* Clean views. */
    	contentView = null;
        listView = null;
        // With stops null, updateEmptyView treats the list as empty.
        stops = null;
        adapter = null;
        /* Destroy. */
		super.onDestroy();
    }
}
