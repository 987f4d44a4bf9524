/*
 * Loads one kind of line on a background thread and gives the list to the fragment. The kind is
 * taken from the fragment's request when the task is built; onPostExecute stores the lines and
 * asks the fragment to set up its list view.
 */
package loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.LineItem;
import dravinia.LineRepository;
import es.melvono.busmadridclassic.fragment.FragmentLines;

/**
 * Loads the lines of the fragment's kind (informationRequest.type: "110", "320" or "***").
 */
public class LineLoader extends AsyncTask<String, Void, ArrayList<LineItem>> {

    private final FragmentLines fragment;
    private final Context context;
    private final String type;

    public LineLoader(FragmentLines fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
        // Null when the fragment has no request; it is passed unchanged to loadLinesByType.
        this.type = fragment.informationRequest != null ? fragment.informationRequest.type : null;
    }

    @Override
    protected ArrayList<LineItem> doInBackground(String... params) {
        return new LineRepository().loadLinesByType(context, type);
    }

    @Override
    protected void onPostExecute(ArrayList<LineItem> result) {
        // Only a fragment that still has its layout view receives the lines.
        if (fragment.layoutView != null) {
            fragment.lines = result;
            fragment.setupListView();
        }
    }
}
