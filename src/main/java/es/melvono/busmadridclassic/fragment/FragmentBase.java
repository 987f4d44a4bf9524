/*
 * Abstract base for the app's content fragments. A subclass places its layout id in the state
 * bundle, and this class inflates that layout and then lets the subclass add its banner and
 * content. onCreate reads the layout id and fetches an inflater. onCreateView inflates rootView
 * and then calls setupAds and setupContentView in that order. Each resume copies the subclass
 * title and subtitle to the host ActivityBase. Pause dismisses the dialog held in the dialog
 * field, and destroy releases the banner.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.apk.R;

import app.priribex.util.AppLog;
import app.navigation.ConsentManager;

import java.io.Serializable;

import app.model.WorkspaceSection;

public abstract class FragmentBase extends Fragment implements Serializable {
    protected static final long serialVersionUID = 3730216408507842692L;
    public AdView adView;
    protected LayoutInflater inflater;
    private int layoutResId;
    public View rootView;
    public WorkspaceSection informationRequest;
    public DialogFragment dialog;

    private void resetState(int type) {
    }

    /**
     * Runs from the listener set in attachAdListener once an ad has loaded; a null banner is
     * ignored.
     */
    private void showAdView(AdView adView) {
        if (adView != null) {
            adView.setVisibility(AdView.VISIBLE);
        }
    }

    public FragmentBase() {
    }

    @Override
    public void onPause() {
        AppLog.logDebug("** FragmentBase - onPause " + getClass().getName());
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
        resetState(0);
    }

    @Override
    public void onResume() {
        AppLog.logDebug("** FragmentBase - onResume " + getClass().getName());

        // The host must be an ActivityBase or this cast throws. The title and subtitle are stored
        // on the activity as well as shown in its action bar, and its options menu is rebuilt for
        // this fragment.
        ActivityBase activity = (ActivityBase) getActivity();
        activity.title = getTitle();
        activity.subtitle = getSubtitle();
        activity.getSupportActionBar().setTitle(getTitle());
        activity.getSupportActionBar().setSubtitle(getSubtitle());
        activity.supportInvalidateOptionsMenu();
        if (adView != null)
            adView.resume();

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public AdRequest buildAdRequest() {
        return ConsentManager.getInstance().createAdRequest(getActivity());
    }

    /**
     * Gives an anchored adaptive banner size for the current orientation, as wide as the display
     * in density-independent pixels.
     */
    protected AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density give dp, truncated by the cast. For example, 1080 px at
        // density 2.75 is 392.7, so the ad is 392 dp wide.
        int adWidth = (int) (widthPixels / density);

        // Build the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    public abstract String getSubtitle();

    public abstract String getTitle();

    protected abstract void setupAds();

    /**
     * Needs rootView, so it only works from setupAds during onCreateView or later. It does nothing
     * when the layout has no adView container or the unit id is null.
     */
    protected void addAdView(String adUnitId) {
        RelativeLayout rl = rootView.findViewById(R.id.adView);
        if (rl == null || adUnitId == null) {
            return;
        }

        AdView adView = new AdView(getActivity());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(adUnitId);

        // Kept in a field so onResume and onDestroy can reach the same banner later. A banner
        // from an earlier view of this fragment is destroyed first.
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.adView = adView;

        if (this.adView != null) {
            configureAdView(this.adView);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(this.adView, rlp);
        }
    }

    /**
     * The listener is attached before the request is sent, so the callback that shows the banner
     * is already in place when the ad arrives.
     */
    protected void configureAdView(AdView adView) {
        if (adView != null) {
            attachAdListener(adView);
            loadAdRequest(adView);
        }
    }

    protected abstract void setupContentView();

    /**
     * A null request skips loading. Any exception is written to the app log and to Crashlytics
     * instead of reaching the caller.
     */
    public void loadAdRequest(AdView adView) {
        if (adView != null) {
            try {
                AdRequest adRequest = buildAdRequest();
                if (adRequest != null) {
                    adView.loadAd(adRequest);
                }
            } catch (Exception e) {
                AppLog.logError(e.getMessage());
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        }
    }

    protected void attachAdListener(AdView adView) {
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Make the banner visible.
                    showAdView(adView);
                }
            });
        }
    }

    /**
     * The layout id comes from the bundle, so a subclass must pass a non-null bundle holding
     * layoutResId before calling super, as FragmentFavoriteStops does. A missing key reads as 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutResId = savedInstanceState
                .getInt("layoutResId");
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before the two setup calls, because addAdView and the subclass
        // content look up their containers inside it.
        rootView = inflater.inflate(layoutResId, container, false);

        setupAds();

        setupContentView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The banner is released here rather than in onDestroyView, and the field is cleared.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLog.logDebug("FragmentBase - onDestroyView " + getClass().getName());
        super.onDestroyView();
    }
}
