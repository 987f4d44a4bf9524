// Stand-in for the Google Mobile Ads SDK start (MobileAds.initialize): nothing to start, so it
// reports on the main thread that the SDK is ready.
package startup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import results.ActivityResult;

public final class ActivityResults {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(ActivityResult result);
    }

    public static void initialize(Activity activity, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new ActivityResult()));
    }
}
