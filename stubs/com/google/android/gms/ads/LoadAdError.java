// Stand-in for the Google Mobile Ads LoadAdError: the code and message of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError {

    /** Code of a load that found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
