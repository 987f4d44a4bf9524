// Stand-in for the Google Mobile Ads listener told when the SDK start has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
