package es.melvono.busmadridclassic.application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import androidx.multidex.MultiDexApplication;

import app.priribex.util.AppLog;

/**
 * Application entry point, which also receives the callback reporting which Maps renderer was
 * granted.
 */
public class MyApplication extends MultiDexApplication implements OnMapsSdkInitializedCallback {

    private static GoogleAnalytics sdkInitializer;
    private static Tracker cachedSdk;

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                AppLog.logDebug("MapsDemo - The latest version of the renderer is used.");
                break;
            case LEGACY:
                AppLog.logDebug("MapsDemo - The legacy version of the renderer is used.");
                break;
        }
    }

    public synchronized Tracker getMapsSdk() {
        // The tracker is created lazily, only once, and synchronized prevents two threads from
        // creating two. It needs onCreate to have set sdkInitializer first.
        if (cachedSdk == null) cachedSdk =
                sdkInitializer.newTracker("YOUR_TRACKING_ID");
        return cachedSdk;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sdkInitializer = GoogleAnalytics.getInstance(this);
        // The latest renderer is requested, but the SDK may still fall back to legacy, which is
        // reported through onMapsSdkInitialized.
        MapsInitializer.initialize(getApplicationContext(),
                MapsInitializer.Renderer.LATEST,  this);
    }
}
