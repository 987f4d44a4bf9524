// Stand-in for the Google Mobile Ads FullScreenContentCallback: full-screen ad events, empty by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
