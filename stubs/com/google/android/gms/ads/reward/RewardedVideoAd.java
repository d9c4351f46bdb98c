// Stand-in for Google Mobile Ads' rewarded video: no ad network is reachable here, so a video never
// loads, each load reports a failure (code 3, no fill) on the main thread, and nothing is shown.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    /**
     * Always false here, unlike the library, where it is true once a video has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    // Nothing ever loads, so there is no video to show
    public void show() {
    }
}
