/*
 * Reads every line from the local database on a background thread and pairs each line with the
 * heading of its section. The pair travels as a StopsData back to the fragment, which is filled
 * only while its view still exists.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import app.model.LineItem;
import app.navigation.AppResources;
import data.StopsData;
import dravinia.LineRepository;
import es.melvono.busmadridclassic.fragment.FragmentAllLines;

/**
 * Loads every line from the local database, in sections by kind, into FragmentAllLines.
 */
public class AllLinesLoadTask extends AsyncTask<String, Void, StopsData> {

    private final FragmentAllLines fragment;
    private final Context context;

    public AllLinesLoadTask(FragmentAllLines fragment) {
        this.fragment = fragment;
        // Taken while the fragment is attached, so doInBackground needs only this context.
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    protected StopsData doInBackground(String... params) {
        ArrayList<LineItem> lines = new LineRepository().loadAllLines(context);
        // Holds one heading per line at the same index, so titles.get(i) is the section heading of
        // lines.get(i).
        ArrayList<String> titles = new ArrayList<String>();
        for (LineItem line : lines) {
            titles.add(sectionTitle(line.type));
        }
        return new StopsData(lines, titles);
    }

    @Override
    protected void onPostExecute(StopsData result) {
        // The fragment may have been destroyed while the lines loaded.
        if (fragment.allLinesView != null) {
            fragment.lines = result;
            fragment.setupListView();
        }
    }

    /**
     * Type "110" gives the urban heading, "320" the night heading, and any other value, null
     * included, the others heading.
     */
    private static String sectionTitle(String type) {
        if ("110".equals(type)) return AppResources.getInstance().getStringByName("workspace_urbans_subtitle");
        if ("320".equals(type)) return AppResources.getInstance().getStringByName("workspace_nights_subtitle");
        return AppResources.getInstance().getStringByName("workspace_others_subtitle");
    }
}
