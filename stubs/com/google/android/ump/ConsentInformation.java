// Stand-in for the UMP ConsentInformation: the user's consent state, kept in the app's default
// SharedPreferences ("ump_consent_status"). It is REQUIRED until the stand-in consent form has
// been answered, then OBTAINED. No server is asked.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final String KEY_STATUS = "ump_consent_status";

    private final Context context;
    private boolean updated;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getConsentStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_STATUS, ConsentStatus.REQUIRED);
    }

    /** A form can be had once the consent info has been updated. */
    public boolean isConsentFormAvailable() {
        return updated;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
