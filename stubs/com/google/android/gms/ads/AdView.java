// Stand-in for Google Mobile Ads' banner view: no ad is served here, so a load folds the banner away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here loading only hides the view; Google's AdView fetches an ad instead.
     */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
