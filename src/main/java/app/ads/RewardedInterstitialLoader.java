package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.gg0;
import com.google.android.gms.internal.ads.ij0;

import adrequest.AdLoadRequest;

/**
 * Runnable that starts one rewarded interstitial load for this ad unit and request; results go to
 * the callback.
 */
public final class RewardedInterstitialLoader implements Runnable
{
  public final Context context;
  public final String adUnitId;
  public final AdLoadRequest adRequest;
  public final RewardedLoadCallback callback;

  public RewardedInterstitialLoader(Context context, String adUnitId, AdLoadRequest adRequest, RewardedLoadCallback callback)
  {
    this.context = context;
    this.adUnitId = adUnitId;
    this.adRequest = adRequest;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    Context localContext = this.context;
    String str = this.adUnitId;
    AdLoadRequest localAdRequest = this.adRequest;
    RewardedLoadCallback localAdLoadCallback = this.callback;

    try
    {
      new ij0(localContext, str).d(localAdRequest.toInternalRequest(), localAdLoadCallback);
      return;
    }
    catch (IllegalStateException localIllegalStateException)
    {
      // An IllegalStateException from the load is handed to gg0 under the
      // "RewardedInterstitialAd.load" tag instead of escaping run().
      gg0.c(localContext).b(localIllegalStateException, "RewardedInterstitialAd.load");
    }
  }
}
