package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

/**
 * Keeps the ads consent information of the app (set by ActivityBase.initConsentInfo) and builds
 * the ad requests, which are made only once the user has answered the consent form.
 */
public class ConsentManager {

	private static ConsentManager instance = null;

	/** The consent information asked for at start. */
	public ConsentInformation consentInformation;
	/** True while a consent form is showing. */
	public boolean formShowing;

	private ConsentManager() {
	}

	public static synchronized ConsentManager getInstance() {
		if (instance == null) {
			instance = new ConsentManager();
		}
		return instance;
	}

	/**
	 * Personalised ads need the IAB TCF purposes 1 (store information on the device), 3 (build an
	 * ads profile) and 4 (choose personalised ads), as the consent form writes them.
	 */
	public boolean canShowPersonalizedAds(Context context) {
		String purposes = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
		return purposes.length() >= 4 && purposes.charAt(0) == '1' && purposes.charAt(2) == '1' && purposes.charAt(3) == '1';
	}

	/**
	 * Tells the user that without consent only non-personalised ads are shown, and offers the
	 * consent form again.
	 */
	public static void showNoValidConsentError(ActivityBase activity, boolean force) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.consent_no_valid_message)
				.setPositiveButton(R.string.consent_no_valid_btn_review, (dialog, which) -> activity.loadConsentForm(force))
				.setNegativeButton(R.string.consent_no_valid_btn_close, null)
				.show();
	}

	/**
	 * Returns null (no ad is requested) while the consent is unknown or still required.
	 */
	public static AdRequest createAdRequest(Activity activity) {
		if (activity == null) {
			return null;
		}
		int status = UserMessagingPlatform.getConsentInformation(activity).getConsentStatus();
		if (status != ConsentInformation.ConsentStatus.OBTAINED && status != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
			return null;
		}
		return new AdRequest.Builder().build();
	}
}
