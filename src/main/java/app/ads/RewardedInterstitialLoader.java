/*
 * Wraps one RewardedInterstitialAd.load call in a Runnable so the load can be handed to any
 * executor or handler, with all arguments fixed at construction. The load result reaches the
 * supplied callback, and an IllegalStateException from starting the load goes to Crashlytics
 * instead.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class RewardedInterstitialLoader implements Runnable
{
  public final Context context;
  public final String adUnitId;
  public final AdRequest adRequest;
  public final RewardedInterstitialAdLoadCallback callback;

  /**
   * All four arguments are kept as given and passed unchanged to the load each time run is called.
   */
  public RewardedInterstitialLoader(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback callback)
  {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adRequest = adRequest;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    try
    {
      RewardedInterstitialAd.load(this.context, this.adUnitId, this.adRequest, this.callback);
    }
    catch (IllegalStateException e)
    {
      // An IllegalStateException from the load is logged under the
      // "RewardedInterstitialAd.load" tag instead of escaping run().
      FirebaseCrashlytics.getInstance().log("RewardedInterstitialAd.load: " + e.getMessage());
    }
  }
}
