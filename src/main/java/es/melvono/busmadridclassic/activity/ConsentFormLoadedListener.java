/*
 * Receives a loaded consent form, stores it on the activity, and shows it when ConsentManager's
 * consent information exists and the status is REQUIRED, or OBTAINED while personalized ads cannot
 * be shown, or when force is set. Example: status OBTAINED, ads allowed and force false leaves the
 * form stored but not shown. The formShowing flag keeps to one open form at a time.
 */
package es.melvono.busmadridclassic.activity;

import app.navigation.ConsentManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

// Consent form listener.
class ConsentFormLoadedListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    /**
     * outer supplies the application context and reloads the form, while activity receives and
     * shows it; loadConsentForm passes the same instance for both.
     */
    final ActivityBase outer;
    final ActivityBase activity;
    /**
     * When true, the form is shown whatever the consent status, as long as the consent information
     * exists.
     */
    final boolean force;

    ConsentFormLoadedListener(ActivityBase outer, ActivityBase activity, boolean force) {
        this.outer = outer;
        this.activity = activity;
        this.force = force;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        // Stored before any check, so the form is kept on the activity even when it is not shown.
        activity.consentForm = consentForm;
        if(ConsentManager.getInstance().consentInformation != null &&
                (ConsentManager.getInstance().consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED ||
                        (ConsentManager.getInstance().consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED &&
                                !ConsentManager.getInstance().canShowPersonalizedAds(outer.getApplicationContext()))
                        || force)) {
            // formShowing keeps a second form from showing while one is open. The dismiss listener
            // clears it.
            if(!ConsentManager.getInstance().formShowing) {
                ConsentManager.getInstance().formShowing = true;
                consentForm.show(activity, new ConsentFormDismissListener(this));
            }
        }
    }

}
