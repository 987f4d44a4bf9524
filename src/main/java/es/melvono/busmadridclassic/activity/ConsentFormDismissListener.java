/*
 * Handles the consent form being closed. It clears ConsentManager's formShowing flag, and if
 * closing reported an error it reloads the form with the same force flag. Otherwise, when consent
 * was obtained but personalized ads still cannot be shown, it shows ConsentManager's
 * no-valid-consent error.
 */
package es.melvono.busmadridclassic.activity;

import app.navigation.ConsentManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

// Consent form listener.
class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    /**
     * Gives access to the activity that reloads the form and to the force flag of the load that
     * opened it.
     */
    final 	ConsentFormLoadedListener parent;

    ConsentFormDismissListener(ConsentFormLoadedListener parent) {
        this.parent = parent;
    }

    @Override
    public void onConsentFormDismissed(FormError error) {
        // Cleared first so that the reload, or any later load, can show a form again.
        ConsentManager.getInstance().formShowing = false;
        if(error != null) {
            parent.outer.loadConsentForm(parent.force);
        } else if(ConsentManager.getInstance().consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED &&
                !ConsentManager.getInstance().canShowPersonalizedAds(parent.outer.getApplicationContext())) {
            ConsentManager.showNoValidConsentError(parent.activity, parent.force);
        }
    }

}
