// Stand-in for the Google Mobile Ads AdRequest: an ad request with nothing in it (the stand-in SDK serves no ad).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
