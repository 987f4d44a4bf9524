/*
 * Fetches the directions of a line on a background thread and hands the list back to the fragment.
 * The line is read from the fragment's request once, when the loader is built, so later changes to
 * the request do not affect a load already running.
 */
package loader;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.LabelInfo;
import app.model.LineItem;
import dravinia.LineRepository;
import es.melvono.busmadridclassic.fragment.FragmentLineDirections;

/**
 * Gives the two directions of the fragment's line (informationRequest.workspace).
 */
public class DirectionsLoader extends AsyncTask<String, Void, ArrayList<LabelInfo>> {

    private final FragmentLineDirections fragment;
    private final LineItem line;

    public DirectionsLoader(FragmentLineDirections fragment) {
        this.fragment = fragment;
        this.line = fragment.informationRequest != null ? fragment.informationRequest.workspace : null;
    }

    @Override
    protected ArrayList<LabelInfo> doInBackground(String... params) {
        // With no line, the result is an empty list rather than null.
        return line != null ? new LineRepository().loadDirections(line) : new ArrayList<LabelInfo>();
    }

    @Override
    protected void onPostExecute(ArrayList<LabelInfo> result) {
        // A null contentView means the fragment no longer has its view; the result is then
        // dropped.
        if (fragment.contentView != null) {
            fragment.directions = result;
            fragment.populateList();
        }
    }
}
