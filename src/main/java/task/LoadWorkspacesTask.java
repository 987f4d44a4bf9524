/*
 * Builds the seven home workspace choices, each pairing a WorkspaceSettings code with a localized
 * label, on a background thread. The list is then stored in the fragment, and the fragment is
 * asked to set up its spinner.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.Notice;
import app.navigation.WorkspaceSettings;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentSettings;

/**
 * Builds the home workspace choices (code and label, as Notice rows) for the settings spinner,
 * then hands them to the fragment and has it set up the spinner.
 */
public class LoadWorkspacesTask extends AsyncTask<String, Void, ArrayList<Notice>> {

	private final FragmentSettings fragment;
	private final Context context;

	public LoadWorkspacesTask(FragmentSettings fragment) {
		this.fragment = fragment;
		// The application context is taken up front, so the string lookups in doInBackground do
		// not depend on the fragment.
		this.context = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected ArrayList<Notice> doInBackground(String... params) {
		// The choices are added in a fixed order, and the list keeps that order.
		ArrayList<Notice> workspaces = new ArrayList<>();
		// Each Notice pairs a workspace code with the label read from string resources.
		workspaces.add(new Notice(WorkspaceSettings.FavoritesStopsWorkspace, context.getString(R.string.workspace_settings_home_favorites)));
		workspaces.add(new Notice(WorkspaceSettings.AllLinesWorkspace, context.getString(R.string.workspace_settings_home_alllines)));
		workspaces.add(new Notice(WorkspaceSettings.UrbanLinesWorkspace, context.getString(R.string.workspace_settings_home_urbans)));
		workspaces.add(new Notice(WorkspaceSettings.NightLinesWorkspace, context.getString(R.string.workspace_settings_home_nights)));
		workspaces.add(new Notice(WorkspaceSettings.OtherLinesWorkspace, context.getString(R.string.workspace_settings_home_others)));
		workspaces.add(new Notice(WorkspaceSettings.IncidentsWorkspace, context.getString(R.string.workspace_settings_home_incidents)));
		workspaces.add(new Notice(WorkspaceSettings.MapWorkspace, context.getString(R.string.workspace_settings_home_map)));
		return workspaces;
	}

	@Override
	protected void onPostExecute(ArrayList<Notice> workspaces) {
		// The list is stored on the fragment before setupWorkspaceSpinner is called.
		fragment.workspaces = workspaces;
		fragment.setupWorkspaceSpinner();
	}
}
