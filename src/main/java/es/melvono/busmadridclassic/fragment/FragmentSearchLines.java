package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.view.smoothie.AsyncListView;

import app.adapter.LinesAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

import app.navigation.AppResources;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

import app.model.ActionRequest;
import app.model.LineItem;
import app.model.WorkspaceSection;

import task.LoadLinesTask;

/**
 * Lists the lines matching the search term, loaded by LoadLinesTask. Tapping a line broadcasts
 * "showLineDirections".
 */
public class FragmentSearchLines extends FragmentBase {
	private static final long serialVersionUID = -137776403596381455L;
	
	/** The container for the view. */
	public View contentView;
	/** The list. */
	public AsyncListView listView;
	/** View for the empty list. */
	public View emptyView;
    /** The lines. */
	public ArrayList<LineItem> lines = new ArrayList<>();
    /** The adapter. */
	public LinesAdapter adapter;
	/** The search term. */
	public String searchInput;
	/**
	 * Task that loads the lines list.
	 */
	private LoadLinesTask loadTask;

	/**
	 * Sets the content view.
	 */
    @Override
	protected void setupContentView() {
	   /* Load the layout of the service section. */
		contentView = inflater.inflate(R.layout.workspace_searcher_lines, null);
		ViewGroup parentView = rootView.findViewById(R.id.workspace_base_content_components);
		if ((contentView != null) && (parentView != null)) {
			parentView.addView(contentView);
			emptyView = contentView.findViewById(R.id.workspace_searcher_lines_empty);
			// Loading starts only when the content view was inflated and attached to its parent.
			loadLines();
		}
	}
    
    /**
     * Load lines.
     */
    private void loadLines() {
        /* Launch the task. */
        loadTask = new LoadLinesTask(this);
        AppUtils.executeSerial(loadTask, new String[0]);
    }
    
    /**
     * Sets up the list view.
     */
    public void setupListView() {
        // The adapter wraps the lines list object itself, so it shows whatever that list holds at
        // this point. Nothing happens once onDestroy has cleared contentView.
        if (contentView != null) {
        	/* Set up the list view. */
            listView = contentView.findViewById(R.id.workspace_lines_listview);
            if (listView != null) {
            	/* Set the adapter. */
                adapter = new LinesAdapter(getActivity(), R.layout.workspace_lines_item, lines);
                listView.setAdapter(adapter);
                listView.setFastScrollEnabled(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        LineItem line = (LineItem)adapter.getItem(position);
                        if (line != null){
                            /* Build the parameters. */
                            Hashtable<String,Object> param = new Hashtable<>();
                            /* Build the information request. */
                            informationRequest = new WorkspaceSection();
                            informationRequest.workspace = line;
                            informationRequest.enabled = false;
                            param.put("informationRequest", informationRequest);
            				/* Build request action with parameters. */
            				ActionRequest action = new ActionRequest("showLineDirections", param);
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
    	// This only ever makes a view visible. Nothing here hides either view, so any visibility
    	// the layout gives them stays as it is.
    	if ((lines == null) || (lines.size() == 0)) {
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
     * @return the fragment search lines
     */
    public static FragmentSearchLines newInstance(String search) {
	    /* Creates. */
	    FragmentSearchLines fragment = new FragmentSearchLines();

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
	    // throws. The trimmed value is also what the subtitle quotes.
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
        // With lines null, updateEmptyView treats the list as empty.
        lines = null;
        adapter = null;
        /* Destroy. */
		super.onDestroy();
    }
}
