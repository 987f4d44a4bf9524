/*
 * Stores the app context in a singleton and keeps the initial workspace as a string preference
 * under a single key. The integer constants identify workspaces, and RootViewController maps them
 * to sections and action strings. setContext must run before getInitialWorkspace or
 * setInitialWorkspace, since both pass the stored context to the preference helpers.
 */
package app.navigation;

import android.content.Context;

import app.priribex.util.AppUtils;
import app.priribex.util.StringUtils;

public class WorkspaceSettings {

	private static WorkspaceSettings instance = null;
	// Favorites stops
	public final static int FavoritesStopsWorkspace = 6;
	// Urban lines view
	public final static int UrbanLinesWorkspace = 2;
	// Nights lines view
	public final static int NightLinesWorkspace = 3;
	// Other lines view
	public final static int OtherLinesWorkspace = 4;
	// Map view
	public final static int MapWorkspace = 8;
	// Incidents view
	public final static int IncidentsWorkspace = 7;
	// All lines view (any value not listed above opens it)
	public final static int AllLinesWorkspace = 1;
	// *********************************************************************************************
    // # Context
    // *********************************************************************************************
	private Context context = null;

	// *********************************************************************************************
    // # Automatic Singleton definition
    // *********************************************************************************************

    private WorkspaceSettings() {
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    private static synchronized void ensureInstance() {
        if (WorkspaceSettings.instance == null) {
        	WorkspaceSettings.instance = new WorkspaceSettings();
        }
    }
    
    public static WorkspaceSettings getInstance() {
    	ensureInstance();
        return WorkspaceSettings.instance;
    }

	public void setContext(Context context) {
		// Writes through getInstance, so it sets the same shared instance that the static getters
		// read.
		WorkspaceSettings.getInstance().context = context;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
    
    // *********************************************************************************************
    // # Setters/Getters
    // *********************************************************************************************
	
	public static int getInitialWorkspace() {
		// The stored string is converted to an int; a result of 0 becomes FavoritesStopsWorkspace.
		// For example, "4" gives 4, and 0 gives 6. Values outside the constants are returned as
		// they are, and callers treat them as all lines.
		String parameterString = AppUtils.getPreference(WorkspaceSettings.getInstance().context, "PririBex_Settings_InitialWorkspace");
    	int workspace = StringUtils.stringToInt(parameterString);
    	if (workspace == 0) {
    		workspace = WorkspaceSettings.FavoritesStopsWorkspace;
    	}
		return workspace;
	}

	public static void setInitialWorkspace(int workspace) {
		// Saved as decimal text, for example MapWorkspace is written as "8", so
		// getInitialWorkspace reads it back as 8.
		AppUtils.setPreference(WorkspaceSettings.getInstance().context, "PririBex_Settings_InitialWorkspace", String.valueOf(workspace));
	}
	
}
