package task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.ItemGroup;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.fragment.FragmentSearchStops;

/**
 * Reads the stops of the local database that match the fragment's search term, then fills the
 * fragment's list and has it set up the list view.
 */
public class LoadStopsTask extends AsyncTask<String, Void, ArrayList<ItemGroup>> {

	private final FragmentSearchStops fragment;
	private final Context context;

	public LoadStopsTask(FragmentSearchStops fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected ArrayList<ItemGroup> doInBackground(String... params) {
		return new StopRepository().searchStops(context, fragment.searchInput);
	}

	@Override
	protected void onPostExecute(ArrayList<ItemGroup> stops) {
		fragment.stops = stops;
		fragment.setupListView();
	}
}
