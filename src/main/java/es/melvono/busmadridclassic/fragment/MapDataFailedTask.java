/*
 * Runs on the UI thread after a failed nearby-stop lookup and hides the map's progress bar,
 * leaving the markers as they are.
 */
package es.melvono.busmadridclassic.fragment;

import android.view.View;

class MapDataFailedTask implements Runnable {
    final StopMapCallback callback;

    MapDataFailedTask(StopMapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity != null) {
            callback.fragment.mapViews.progressBar.setVisibility(View.GONE);
        }
    }
}
