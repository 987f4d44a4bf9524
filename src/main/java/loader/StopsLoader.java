/*
 * Reads the stops of one line in one direction on a background thread and returns them to the
 * fragment. The context and the request are captured when the task is built. onPostExecute stores
 * the stops and has the fragment fill its list, but only while the fragment's view exists.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.ItemGroup;
import app.model.WorkspaceSection;
import dravinia.LineRepository;
import es.melvono.busmadridclassic.fragment.FragmentLineStops;

/**
 * Loads the stops of the fragment's line (informationRequest.workspace) in the chosen direction
 * (informationRequest.info.label), in route order.
 */
public class StopsLoader extends AsyncTask<String, Void, ArrayList<ItemGroup>> {

    private final FragmentLineStops fragment;
    private final Context context;
    private final WorkspaceSection request;

    public StopsLoader(FragmentLineStops fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
        this.request = fragment.informationRequest;
    }

    @Override
    protected ArrayList<ItemGroup> doInBackground(String... params) {
        // If the request, its line or its direction is missing, an empty list is returned and the
        // repository is not called.
        if (request == null || request.workspace == null || request.info == null) {
            return new ArrayList<ItemGroup>();
        }
        // The line code and the trimmed direction label select the stops.
        return new LineRepository().loadLineStops(context, request.workspace.code, request.info.label.trim());
    }

    @Override
    protected void onPostExecute(ArrayList<ItemGroup> result) {
        // Results that arrive after the fragment's view is gone are dropped.
        if (fragment.contentView != null) {
            fragment.stops = result;
            fragment.populateList();
        }
    }
}
