// Stand-in for Google Mobile Ads' rewarded video listener, with the callbacks the app handles.
package com.google.android.gms.ads.reward;

/**
 * Lacks the library's opened, started, closed and left-application callbacks.
 */
public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
