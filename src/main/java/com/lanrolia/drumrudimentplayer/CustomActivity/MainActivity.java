/*
 * The entry activity: it reuses the full main screen and, after the parent's post-create setup,
 * also loads a banner. Clicks go straight to the parent.
 */
package com.lanrolia.drumrudimentplayer.CustomActivity;

import android.os.Bundle;
import android.view.View;

public class MainActivity extends JalrilinPlayerActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadBanner();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
