// Stand-in for the UMP ConsentForm: a plain dialog asking for consent to personalised ads. Either
// answer makes the consent status OBTAINED and writes the IAB TCF purpose consents
// ("IABTCF_PurposeConsents", all 1s for yes, all 0s for no) to the default SharedPreferences,
// then reports the dismissal.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Ads consent")
                .setMessage("Allow this app to use your data to show personalised ads?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> answer(activity, true, listener))
                .setNegativeButton("Do not consent", (d, w) -> answer(activity, false, listener))
                .show();
    }

    private void answer(Activity activity, boolean consent, OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putInt(ConsentInformation.KEY_STATUS, ConsentInformation.ConsentStatus.OBTAINED)
                .putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000")
                .apply();
        listener.onConsentFormDismissed(null);
    }
}
