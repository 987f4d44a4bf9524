package es.melvono.busmadridclassic.fragment;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.model.SearcherSuggestionProvider;

import app.adapter.SettingsAdapter;

import java.util.ArrayList;

import app.navigation.AppResources;
import app.navigation.FavoriteStops;
import app.navigation.RootViewController;
import app.navigation.WorkspaceSettings;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;

import app.model.Notice;
import app.model.WorkspaceSection;

import task.LoadWorkspacesTask;

/**
 * Settings screen: a spinner for the initial workspace, plus rows to clear the search history,
 * remove all favourites and show the consent form again.
 */
public class FragmentSettings extends FragmentBase {
	private static final long serialVersionUID = 7466155205007046662L;
	/** The container for the view. */
	public View contentView;
	/** The workspace spinner. */
	Spinner workspaceSpinner;
    /** The workspaces to fill the combo. */
	public ArrayList<Notice> workspaces = new ArrayList<>();
    /** The adapter. */
	public SettingsAdapter adapter;
	/** Object for handling of the variable layout of options. */
	private LinearLayout optionsLayout;
    /**
     * Task that loads the workspaces list.
     */
	public LoadWorkspacesTask loadTask;

	/**
	 * Sets the content view.
	 */
    @Override
	protected void setupContentView() {
	   /* Load the layout of the service section. */
		contentView = inflater.inflate(R.layout.workspace_settings, null);
		ViewGroup parentView = rootView.findViewById(R.id.workspace_base_content_components);
		if ((contentView != null) && (parentView != null)) {
			parentView.addView(contentView);				
			// The workspaces load in the background while the option rows are added right away.
			// The spinner is filled later through setupWorkspaceSpinner.
			loadWorkspaces();
			addOtherOptions();
		}
	}

	/**
     * Load workspaces.
     */
    private void loadWorkspaces() {
        /* Launch the task. */
    	loadTask = new LoadWorkspacesTask(this);
        AppUtils.executeParallel(loadTask, new String[0]);	
    }
    
    /**
     * Sets up the workspace spinner.
     */
    public void setupWorkspaceSpinner() {
        // The adapter wraps the workspaces list object. The selection comes from
        // findSelectedPosition before the listener is attached.
        if (contentView != null) {
        	/* Set up the combo. */
            workspaceSpinner = contentView.findViewById(R.id.workspace_settings_spinner);
            if (workspaceSpinner != null) {
            	/* Set the adapter. */
                adapter = new SettingsAdapter(getActivity(), R.layout.workspace_settings_initial_workspace_item, workspaces);
                workspaceSpinner.setAdapter(adapter);
                workspaceSpinner.setSelection(adapter.findSelectedPosition());
                workspaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        Notice workspace = (Notice)adapter.getItem(position);
                        if (workspace != null){
                        	// The selected workspace's id is what gets stored as the initial
                        	// workspace. Spinner listeners can also fire for the initial
                        	// selection, which writes back the same value.
                        	WorkspaceSettings.setInitialWorkspace(workspace.id);
                        }
    				}
    				@Override
					public void onNothingSelected(AdapterView<?> parent) { }
    			});
            }
        }
    }
    
    /**
     * Adds the other options.
     */
    private void addOtherOptions() {
    	// Relies on contentView being non-null; the only caller checks it first.
    	optionsLayout = contentView.findViewById(R.id.workspace_settings_others_options_layout);
		if (optionsLayout != null) {
		   /* Clear the history option. */
			addClearHistoryOption();
			/* Removes the favorites. */
			addRemoveFavoritesOption();
			/* Update the consent for ads. */
			addUpdateConsentOption();
		}
    }

    /**
     * Adds the "clear history" option.
     */
    private void addClearHistoryOption() {
    	/* The click over this option will delete the entire search history. */
    	RelativeLayout view =  (RelativeLayout)inflater.inflate(R.layout.workspace_settings_other_option_item_clearrecentquery, null);
    	if (view != null) {
    		TextView label = view.findViewById(R.id.workspace_settings_other_option_item_clearrecentquery_label);
    		if (label != null) {
    			label.setText(AppResources.getInstance().getStringByName("workspace_settings_others_clearRecentQuery"));
    			optionsLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
                            /* Clear the suggestions of the search box. */
                            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity().getApplicationContext(),
                                    "es.melvono.busmadridclassic.model.SearcherSuggestionProvider", 
                                    SearcherSuggestionProvider.MODE);
                            // Deletes every saved query at once, with no confirmation step.
                            suggestions.clearHistory();
                            ((ActivityBase)getActivity()).showToast(AppResources.getInstance().getStringByName("message_delete_history_searches"), Toast.LENGTH_SHORT);
				        }
                });     
    		}
    	}
     }
    
    /**
     * Adds the "remove favorites" option.
     */
    private void addRemoveFavoritesOption() {
        /* The click over this option will delete the entire list of favorites. */
        RelativeLayout view =  (RelativeLayout)inflater.inflate(R.layout.workspace_settings_other_option_item_removefavorites, null);
    	if (view != null) {
    		TextView label = view.findViewById(R.id.workspace_settings_other_option_item_removefavorites_label);
    		if (label != null) {
    			label.setText(AppResources.getInstance().getStringByName("workspace_settings_others_removeFavorites"));
    			optionsLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
                            /* Removes all favorite stops. */
                            FavoriteStops.clearAll();
                            ((ActivityBase)getActivity()).showToast(AppResources.getInstance().getStringByName("message_delete_favorites"), Toast.LENGTH_SHORT);
				        }
                });    
    		}
    	}
     }

    /**
     * Adds the "update consent" option.
     */
    private void addUpdateConsentOption() {
        /* The click over this option will show the consent form again. */
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.workspace_settings_other_option_item_update_consent, null);
        if (view != null) {
            TextView label = view.findViewById(R.id.workspace_settings_other_option_item_updateconsent_label);
            if (label != null) {
                label.setText(AppResources.getInstance().getStringByName("workspace_settings_others_updateConsent"));
                optionsLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* Force a consent update. */
                        RootViewController.getInstance().showConsentForm();
                    }
                });
            }
        }
    }

    @Override
	public String getSubtitle() {
		return AppResources.getInstance().getStringByName("workspace_settings_subtitle");
	}

	@Override
	public String getTitle() {
		return AppResources.getInstance().getStringByName("workspace_settings_title");
	}
	
	@Override
	protected void setupAds() {
		addAdView("ca-app-pub-0000000000000000/3333333333");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	AppLog.logDebug(this.getClass().getName() + " onCreate");
    	if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
        } 
		savedInstanceState.putInt("layoutResId", R.layout.workspace_base_content);
		
		/* Get the arguments.*/
		Bundle args = getArguments();
		if (args != null){
	    	/* Get information. */
	    	informationRequest = (WorkspaceSection)args.getSerializable("informationRequest");
		}
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public void onDestroy() {
    	/* Clean views. */
    	contentView = null;
    	/* Cancel the toast. */
        if (getActivity() != null) {
        	((ActivityBase)getActivity()).cancelToast();
        }
    	workspaceSpinner = null;
        workspaces = null;
        adapter = null;
        /* Destroy. */
		super.onDestroy();
    }            
}
