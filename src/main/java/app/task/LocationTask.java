package app.task;

import android.content.Context;
import android.os.AsyncTask;


import java.util.Hashtable;

import app.model.ItemGroup;
import app.navigation.FavoriteStops;
import dravinia.StopRepository;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FragmentFavoriteStops;

/**
 * Loads the favourite stops (despite its name): reads the stored favourite ids, loads those stops
 * from the database off the main thread, then hands them to the fragment and lets it set up its
 * list.
 */
public class LocationTask extends AsyncTask<String, Void, Hashtable<String, ItemGroup>> {
    private final FragmentFavoriteStops fragment;
    private final Context context;

    public LocationTask(FragmentFavoriteStops fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
    }

    @Override
    protected Hashtable<String, ItemGroup> doInBackground(String... params) {
        return new StopRepository().loadStopsById(context, FavoriteStops.joinStopIds());
    }

    @Override
    protected void onPostExecute(Hashtable<String, ItemGroup> stops) {
        // The fragment's views are gone once it is destroyed.
        if (fragment.contentView == null) {
            return;
        }
        fragment.favoriteStops = stops;
        fragment.listView = fragment.contentView.findViewById(R.id.workspace_stopsfavorites_listview);
        fragment.emptyView = fragment.contentView.findViewById(R.id.workspace_stopsfavorites_empty);
        fragment.listView.setEmptyView(fragment.emptyView);
        fragment.setupListView();
    }
}
