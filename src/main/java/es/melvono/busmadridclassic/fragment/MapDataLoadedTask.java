/*
 * Runs on the UI thread with a nearby-stop result: it stores the result as the fragment's stops,
 * adds markers for stops not yet drawn, and hides the progress bar whether or not the result was
 * null.
 */
package es.melvono.busmadridclassic.fragment;

import android.view.View;

import app.model.ItemGroup;

import java.util.ArrayList;

class MapDataLoadedTask implements Runnable {

    final StopMapCallback callback;

    final Object result;

    MapDataLoadedTask(StopMapCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != null) {
            callback.fragment.stops = (ArrayList<ItemGroup>) result;
            callback.fragment.addStopMarkers();
        }
        callback.fragment.mapViews.progressBar.setVisibility(View.GONE);
    }
}
