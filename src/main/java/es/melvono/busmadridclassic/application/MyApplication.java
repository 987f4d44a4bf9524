/*
 * Application subclass that, at startup, keeps the process-wide analytics instance and asks the
 * Maps SDK for its latest renderer, registering itself as the callback that reports which renderer
 * the SDK actually chose. The analytics instance and the tracker are static, so one pair is shared
 * by the whole process.
 */
package es.melvono.busmadridclassic.application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import androidx.multidex.MultiDexApplication;

import app.priribex.util.AppLog;

public class MyApplication extends MultiDexApplication implements OnMapsSdkInitializedCallback {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // LATEST is requested in onCreate but is not guaranteed, so the renderer reported here is
        // logged.
        switch (renderer) {
            case LATEST:
                AppLog.logDebug("MapsDemo - The latest version of the renderer is used.");
                break;
            case LEGACY:
                AppLog.logDebug("MapsDemo - The legacy version of the renderer is used.");
                break;
        }
    }

    public synchronized Tracker getDefaultTracker() {
        // The tracker is created lazily, only once, and synchronized prevents two threads from
        // creating two. It needs onCreate to have set analytics first.
        if (tracker == null) tracker =
                analytics.newTracker("YOUR_TRACKING_ID");
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        MapsInitializer.initialize(getApplicationContext(),
                MapsInitializer.Renderer.LATEST,  this);
    }
}
