package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanrolia.drumbeatmetronome.CustomView.PatternView;
import com.lanrolia.drumrudimentplayer.R;

import java.util.ArrayList;

import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.ObjectFileStore;
import app.jalrilin.generate.SoundPlayer;
import app.rhythm.BaseSettings;
import app.rhythm.RhythmStore;
import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;
import viewregistry.ViewInvalidator;
import viewregistry.ViewRegistry;

/**
 * Screen base: keeps the current pattern state and the pattern views that show it, saves and
 * loads states, loads the sounds, takes the layout's clicks and the events its subclass handles,
 * and runs the banner and the rewarded video ad.
 */
public abstract class BaseActivity extends Activity
        implements ViewEventListener, ViewRegistry, View.OnClickListener, RewardedVideoAdListener {

    /**
     * Set by the subclass's createState in onCreate and stays null until then; onPause saves it
     * and loadState reads into it.
     */
    protected BaseSettings currentState = null;

    /**
     * Holds the first findViewById result per id, null results included, so an id missing from the
     * layout also gives null on every later call.
     */
    private final SparseArray<View> cachedViews = new SparseArray<>();
    private final ArrayList<PatternView> components = new ArrayList<>();
    private RewardedVideoAd rewardedVideoAd = null;
    // Time of the last reward granted by a watched video, 0 for none
    private long rewardTime = 0;

    /**
     * Sound resources and the ids they play under, handed together to SoundPlayer.loadSounds;
     * entry i of one matches entry i of the other, as in ButtonIdTables.
     */
    protected abstract int[] getPrimaryIds();

    protected abstract int[] getSecondaryIds();

    public abstract BaseSettings createState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state is created before anything else here, since onPause and loadState both use it.
        currentState = createState();
        SoundPlayer.loadSounds(getPrimaryIds(), getSecondaryIds(), this);

        // This screen takes codes 3, 4, 7, 8, 9 and 10. A second subscribe to a code is ignored,
        // so each event still arrives once.
        for (int code : new int[] { 3, 4, 7, 8, 9, 10 }) {
            subscribe(this, code);
        }

        // The only place the ad is set; loadRewardedVideo and showRewardedVideo need onCreate to
        // have run first.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings and pattern are written on every pause, under the names "setting" and "data";
        // loadState("data") reads the pattern back.
        ObjectFileStore.save("setting", AppSettings.current, this);
        writeState("data", currentState);
    }

    @Override
    protected void onDestroy() {
        SoundPlayer.release();
        // The static registries keep nothing of a destroyed screen, and hand it no more events
        ViewInvalidator.unregisterViews(this);
        EventDispatcher.unsubscribeAll(this);
        super.onDestroy();
    }

    public BaseSettings getCurrentState() {
        return currentState;
    }

    // The first lookup of an id is kept, so later ones do not search the layout again
    public View findCachedView(int id) {
        if (cachedViews.indexOfKey(id) < 0) {
            cachedViews.put(id, findViewById(id));
        }
        return cachedViews.get(id);
    }

    public void addComponent(PatternView view) {
        components.add(view);
    }

    /**
     * Hands the given state to every registered view; currentState itself stays as it was.
     */
    public void applyState(BaseSettings state) {
        for (PatternView view : components) {
            view.setPattern(state);
        }
    }

    public void setPlaying(boolean enabled) {
        for (PatternView view : components) {
            view.setPlaying(enabled);
        }
    }

    // A pattern read back gets its hands, accents and rudiment names worked out, as after a click
    public boolean readState(String name, RhythmStore state) {
        if (!ObjectFileStore.load(name, state, this)) return false;
        if (state instanceof BaseSettings) ((BaseSettings) state).stopPlayback();
        return true;
    }

    public boolean writeState(String name, RhythmStore state) {
        return ObjectFileStore.save(name, state, this);
    }

    public boolean loadState(String name) {
        return readState(name, currentState);
    }

    public void showMessage(int id) {
        // The message goes out as code 13 with the resolved text as data, so only code 13
        // subscribers show it.
        sendEvent(this, 13, getString(id));
    }

    /**
     * The layout must hold an AdView under R.id.adView.
     */
    public void loadBanner() {
        ((AdView) findCachedView(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    // True when a video is ready to show; otherwise one is requested
    protected boolean loadRewardedVideo() {
        // Callers poll this: each false result has just started a new request.
        if (rewardedVideoAd.isLoaded()) return true;
        rewardedVideoAd.loadAd(new AdRequest.Builder().build());
        return false;
    }

    protected void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
    }

    protected boolean isWithinRewardWindow(float minutes) {
        // For example, 5 minutes gives 300000 ms. A rewardTime of 0 never counts as within the
        // window.
        return rewardTime != 0 && System.currentTimeMillis() - rewardTime < minutes * 60000.0f;
    }

    // A reward older than the given minutes is dropped, and the drum set goes back to the first kit
    protected boolean renewRewardIfExpired(float minutes) {
        if (isWithinRewardWindow(minutes)) return true;
        // The kit goes back only when a reward had been recorded, so a kit picked without one is
        // left alone.
        if (rewardTime != 0) AppSettings.current.drum_set = 0;
        rewardTime = 0;
        return false;
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Each reward restarts the window from now.
        rewardTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData) {
    }

    @Override
    public void subscribe(Object originObject, int eventCode) {
        // EventDispatcher keys the subscription on this screen; originObject is not stored.
        EventDispatcher.subscribe(this, originObject, eventCode);
    }

    @Override
    public void unsubscribe(Object originObject) {
        EventDispatcher.unsubscribe(this, originObject);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode) {
        EventDispatcher.sendEvent(this, originObject, eventCode);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode, Object eventData) {
        EventDispatcher.sendEvent(this, originObject, eventCode, eventData);
    }

    @Override
    public void sendValue(int eventCode, float value) {
        EventDispatcher.sendValue(this, eventCode, value);
    }

    @Override
    public void registerView(View view, int id) {
        ViewInvalidator.registerView(this, view, id);
    }

    @Override
    public void invalidateViews(int id) {
        ViewInvalidator.invalidateViews(this, id);
    }
}
