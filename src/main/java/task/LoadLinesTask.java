package task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.LineItem;
import dravinia.LineRepository;
import es.melvono.busmadridclassic.fragment.FragmentSearchLines;

/**
 * Reads the lines of the local database that match the fragment's search term, then fills the
 * fragment's list and has it set up the list view.
 */
public class LoadLinesTask extends AsyncTask<String, Void, ArrayList<LineItem>> {

	private final FragmentSearchLines fragment;
	private final Context context;

	public LoadLinesTask(FragmentSearchLines fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity().getApplicationContext();
	}

	@Override
	protected ArrayList<LineItem> doInBackground(String... params) {
		return new LineRepository().searchLines(context, fragment.searchInput);
	}

	@Override
	protected void onPostExecute(ArrayList<LineItem> lines) {
		fragment.lines = lines;
		fragment.setupListView();
	}
}
