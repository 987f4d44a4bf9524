// Stand-in for the Google Mobile Ads InitializationStatus: the (empty) result of the SDK start.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
