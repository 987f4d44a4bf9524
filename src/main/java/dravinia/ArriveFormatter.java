package dravinia;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

import app.model.ItemGroup;

/**
 * Turns stop ids ("id, id, ...": found by the bus service, a line's route or a search) into the
 * stops of the local database, in the order of the ids. Ids the database does not know are left out.
 */
public class ArriveFormatter {

    public ArrayList<ItemGroup> format(Context context, String stopIds) {
        ArrayList<ItemGroup> stops = new ArrayList<>();
        Hashtable<String, ItemGroup> found = new StopRepository().loadStopsById(context, stopIds);
        for (String id : stopIds.split(",")) {
            ItemGroup stop = found.get(id.trim());
            if (stop != null) {
                stops.add(stop);
            }
        }
        return stops;
    }
}
