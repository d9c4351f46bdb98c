/*
 * A banner offering one of seven related apps that is not yet installed on the device. It
 * subscribes to event 3, and each time that event arrives showRandomAppAd decides whether to
 * appear and which app to show. The chosen app's index is stored in AppSettings.current.ad_last,
 * so successive calls rotate through the list. The title, icon and package tables are parallel
 * arrays indexed by the same app index. Tapping the icon opens the store page of the shown app,
 * and any tap hides the banner.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewregistry.ViewEventListener;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.Defaults;

import com.lanrolia.drumbeatmetronome.CustomView.ResourceTextLayout;
import com.lanrolia.drumrudimentplayer.R;

public class LanroLiaAppADView extends ResourceTextLayout implements View.OnClickListener, ViewEventListener {
    /**
     * showRandomAppAd replaces this with the details page of the chosen package; the initial
     * search value is used only if the icon is tapped before any app has been shown.
     */
    String storeUrl = "https://play.google.com/store/search?q=sampledev";

    public LanroLiaAppADView(Context context, AttributeSet attr) {
        super(context, attr);
        // appContext is declared further down with a null initializer, but Java runs field
        // initializers before the constructor body, so this assignment is kept.
        this.appContext = context;

        // In the layout editor no child views are inflated, so the listeners are only attached on
        // a real device.
        if (!isInEditMode()) {
            View view = LinearLayout.inflate(this.getContext(), R.layout.view_kitbreadappad, null);
            addView(view);
            this.setOnClickListener(this);
            this.findViewById(R.id.imageView_LanroLiaAppIcon).setOnClickListener(this);
        }

        // The start event (3) runs onEvent, which picks an app at random chance and sets visibility.
        subscribe(this, 3);
    }

    @Override
    public void onEvent(Object from, int commandCode, Object parameter) {
        showRandomAppAd();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only thing that makes this return false once a context is set.
     */
    protected boolean isPackageInstalled(String packageName) {
        if (appContext == null) return false;

        PackageManager pm = appContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;

        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Invoke url
     *
     * @param url "https://app.example"
     */
    public void openUrl(String url) {
        // The banner hides first, so in debug builds a tap still closes it even though no browser
        // is started.
        this.setVisibility(GONE);
        if (Defaults.isDebug()) return;

        if (appContext != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            appContext.startActivity(browserIntent);
        }
    }

    Context appContext = null;

    protected int getTitleRes(int appIndex) {
        // This table, the icon table and the package list must keep the same order and length; an
        // appIndex outside 0..6 throws ArrayIndexOutOfBoundsException.
        final int[] AppAdText = {
                R.string.AppADText_DrumBeatMetronome,
                R.string.AppADText_DrumJalrilinPlayer,
                R.string.AppADText_EasyDrumMetronome,
                R.string.AppADText_DrumPatternPlayer,
                R.string.AppADText_DrumDynamicPlayer,
                R.string.AppADText_PianoChordHelper,
                R.string.AppADText_GuitarChordHelper,
        };

        return AppAdText[appIndex];
    }

    protected int getIconRes(int appIndex)
    {
        final int[] AppAdIcon = {
                R.drawable.ad_drumbeatmetronome,
                R.drawable.ad_drumrudimentplayer,
                R.drawable.ad_easydrummetronome,
                R.drawable.ad_drumpatternplayer,
                R.drawable.ad_drumdynamicplayer,
                R.drawable.ad_pianochordhelper,
                R.drawable.ad_guitarchordhelper,
        };

        return AppAdIcon[appIndex];
    }

    protected String[] getPackageNames() {
        final String[] AppAdPackage = {
                "com.lanrolia.drumbeatmetronome",
                "com.lanrolia.drumrudimentplayer",
                "com.lanrolia.easydrummetronome",
                "com.lanrolia.drumpatternplayer",
                "com.lanrolia.drumdynamicplayer",
                "com.lanrolia.pianochordhelper",
                "com.lanrolia.guitarchordhelper",
        };

        return AppAdPackage;
    }

    public boolean showRandomAppAd() {
        int chance = (Defaults.isDebug()) ? 100 : 33;
        // floor(random × 100) is an integer from 0 to 99, so with a chance of 33 the banner
        // continues for 33 of the 100 values (0–32). With a chance of 100 it always continues.
        if ((int) Math.floor(Math.random() * 100) >= chance) {
            this.setVisibility(GONE);
            return false;
        }

        String[] packages = getPackageNames();

        if (packages == null || packages.length == 0) {
            this.setVisibility(GONE);
            return false;
        }
        // A negative stored index is raised to 0, so the scan below always starts at ad_last + 1,
        // which is at least 1.
        AppSettings.current.ad_last = Math.max(AppSettings.current.ad_last, 0);

        // The loop runs at most packages.length times and wraps with the modulo. For example, with
        // ad_last 6 and 7 packages it tries 7 % 7 = 0 first, then 1 through 6. If every app is
        // installed or lacks resources, the loop ends and the banner is hidden.
        for (int loop = 0, appIndex = AppSettings.current.ad_last + 1; loop < packages.length; loop++, appIndex++) {
            appIndex %= packages.length;

            // Check installed
            if (isPackageInstalled(packages[appIndex])) continue;

            int title = getTitleRes(appIndex);
            int icon = getIconRes(appIndex);
            // Resource ids of 0 or less are treated as missing, and that app is skipped.
            if (icon <= 0 || title <= 0) continue;

            // Show AD
            this.setVisibility(VISIBLE);
            ((TextView) this.findViewById(R.id.textView_LanroLiaAppTitle)).setText(title);
            this.findViewById(R.id.imageView_LanroLiaAppIcon).setBackgroundResource(icon);
            storeUrl = "https://play.google.com/store/apps/details?id=" + packages[appIndex];
            // Recording the shown index makes the next call start with the following app.
            AppSettings.current.ad_last = appIndex;

            return true;
        }

        this.setVisibility(GONE);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the icon opens the store. A tap on the banner itself falls through to hiding it.
        if (v.getId() == R.id.imageView_LanroLiaAppIcon) {
            openUrl(storeUrl);
        }

        this.setVisibility(GONE);
    }
}
