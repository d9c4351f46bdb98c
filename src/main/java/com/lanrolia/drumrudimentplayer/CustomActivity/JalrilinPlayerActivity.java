/*
 * The main screen activity. It keeps the metronome settings in the shared AppSettings.current and
 * the pattern in the inherited currentState, which createState builds as a RhythmSettings.
 * onCreate applies default settings. onPostCreate then loads the saved settings and the "data"
 * slot, attaches the beat editor and registers it with event 1. Every click first passes through
 * BaseActivity, then through four handler groups, each returning early for ids it does not own.
 * Events from child views such as 7, 8 and 9 switch panels and redraw through onEvent. Rewarded-ad
 * callbacks switch the reward button to the drum-set button.
 */
package com.lanrolia.drumrudimentplayer.CustomActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import viewregistry.ViewEventListener;
import viewregistry.ViewRegistry;
import app.rhythm.BaseSettings;
import app.rhythm.MetronomeSettings;
import app.rhythm.RhythmSettings;
import jalrilin.NoteTables;
import jalrilin.JalrilinNames;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.ObjectFileStore;
import app.jalrilin.generate.RandomUtil;
import app.jalrilin.generate.JalrilinFactory;
import app.jalrilin.generate.SoundPlayer;
import app.jalrilin.generate.StrokePatterns;
import shared.drum.rudiment.data.ButtonIdTables;
import shared.drum.rudiment.data.PatternTables;

import com.google.android.gms.ads.reward.RewardItem;
import com.lanrolia.drumbeatmetronome.CustomView.Composite.SaveLoadPreviewView;
import com.lanrolia.drumrudimentplayer.CustomView.JalrilinEditorView;
import com.lanrolia.drumrudimentplayer.R;

import java.util.HashMap;

/**
 * Main screen: jalrilin categories and slots, sound settings, save/load panel and reward ads,
 * driven by command codes.
 */
public class JalrilinPlayerActivity extends BaseActivity implements ViewEventListener, ViewRegistry {
    @Override
    protected int[] getPrimaryIds() {
        return ButtonIdTables.primaryIds;
    }

    @Override
    protected int[] getSecondaryIds() {
        return ButtonIdTables.secondaryIds;
    }

    @Override
    public BaseSettings createState() {
        return new RhythmSettings();
    }

    /**
     * Called after the settings file is loaded, so whatever was stored is normalised: beep may
     * only be 0 or 3, the two values the Beep button toggles between, and any other value becomes
     * 3. ready_count is always reset to 1.
     */
    void ensureSettingsDefaults() {
        MetronomeSettings setting = AppSettings.current;
        if (setting.beep != 0 && setting.beep != 3) {
            setting.beep = 3;
        }

        AppSettings.current.ready_count = 1;
    }

    public final RhythmSettings getCurrentPattern() {
        // Returns null when currentState is not a RhythmSettings, so callers depend on createState
        // having built one.
        BaseSettings raw = this.currentState;
        return (raw instanceof RhythmSettings) ? ((RhythmSettings) raw) : null;
    }

    /**
     * Order must match the columns of PatternTables rows; the position in this array is the
     * jalrilin index.
     */
    protected int[] getSlotButtonIds() {
        return new int[] {
            R.id.button_JalrilinSlot1,
            R.id.button_JalrilinSlot2,
            R.id.button_JalrilinSlot3,
            R.id.button_JalrilinSlot4,
            R.id.button_JalrilinSlot5,
            R.id.button_JalrilinSlot6,
            R.id.button_JalrilinSlot7,
        };
    }

    /**
     * Runs in onCreate, before onPostCreate passes this same object to ObjectFileStore.load. The
     * 30–140 range is the one BPMEditView reports when a step is refused.
     */
    protected void applyDefaultSettings() {
        AppSettings.current.enabled = true;
        AppSettings.current.min_bpm = 30;
        AppSettings.current.max_bpm = 140;
        AppSettings.current.bpm = 60;
        AppSettings.current.accent = 5;
        AppSettings.current.beep = 3;
        AppSettings.current.voice = 3;
        AppSettings.current.layout = 1;
        AppSettings.current.rest = 0;
        AppSettings.current.bass = 0;
        AppSettings.current.drum_sound_grace_note = 0;
        AppSettings.current.drum_sound_type_a = 0;
        AppSettings.current.drum_sound_type_b = 0;
        AppSettings.current.drum_sound_type_c = 0;
        AppSettings.current.drum_sound_type_d = 0;
        AppSettings.current.drum_sound_type_e = 0;
        AppSettings.current.drum_sound_type_f = 0;
        AppSettings.current.drum_set = 0;
        AppSettings.current.hand_reverse_automatic = 0;
        AppSettings.current.changed_view = true;
    }

    public final void refreshJalrilinList() {
        updateSlotButtons();
    }

    /**
     * Holds one of the flag values set by the category buttons (256, 1024, 2048, 4096 or 16384).
     * JalrilinFactory.indexOfCategory turns it into the row index used with PatternTables.
     */
    protected int categoryFlags = 256;

    /**
     * Stays null until onPostCreate looks it up, so updateSlotButtons and the Category3 handlers
     * must not run before then.
     */
    protected JalrilinEditorView beatEditor = null;

    protected void setupDefaultBeat() {
        // Place the default rudiments into the current pattern
        RhythmSettings pattern = getCurrentPattern();

        // The two placements cover adjacent ranges, 0 to 2 and 2 to 4, so the second starts where
        // the first ends. This runs only when no settings file could be loaded.
        JalrilinFactory.placeJalrilin(pattern, 1027, 0.0f, 2.0f);
        JalrilinFactory.placeJalrilin(pattern, 4103, 2.0f, 4.0f);
    }

    /**
     * Works in two passes. First every slot button is hidden: GONE when the category has four or
     * more titles, INVISIBLE otherwise so the row keeps its width. Then one button per title is
     * shown, labelled and tinted. A title row longer than the seven slot buttons would overrun
     * slotButtons.
     */
    protected void updateSlotButtons() {
        // Find index of category icon
        int categoryId = JalrilinFactory.indexOfCategory(categoryFlags);
        if (categoryId == -1) return;

        int countSelected = beatEditor.countSelected();
        String[] titles = PatternTables.jalrilinTitles[categoryId];
        int[] slotButtons = getSlotButtonIds();

        for (int loop = 0; loop < slotButtons.length; loop++) {
            View button = findCachedView(slotButtons[loop]);
            int visibility = (titles.length >= 4) ? View.GONE : View.INVISIBLE;
            button.setVisibility(visibility);
        }

        for (int loop = 0; loop < titles.length; loop++) {
            // Some rudiments need two or more selected slots
            int jalrilinId = PatternTables.jalrilinIds[categoryId][loop];
            // A rudiment that needs retry is tinted as disabled until at least two cells are
            // selected. For example, with one cell selected and needsRetry true, enable is false.
            // The button is still shown, and toggleJalrilinSlot reports the requirement when it is
            // tapped.
            boolean enable = (countSelected >= 2 || !JalrilinFactory.needsRetry(jalrilinId));
            Button button = tintSlotButton(slotButtons[loop], enable);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setText(titles[loop]);
            }
        }
    }

    void updateRewardButtons() {
        boolean observingReward = isWithinRewardWindow(120.0f);
        // If the reward window check fails, renewRewardIfExpired gets a chance to make the reward
        // active again, and its result decides the buttons instead.
        if (!observingReward) observingReward = renewRewardIfExpired(3.0f);

        // The two visibilities are always opposite, so exactly one of the reward button and the
        // drum-set button is shown.
        int visibilityOfRewardButton = (observingReward) ? View.GONE : View.VISIBLE;
        int visibilityOfDrumButton = (observingReward) ? View.VISIBLE : View.GONE;

        findCachedView(R.id.button_ShowRewardAD).setVisibility(visibilityOfRewardButton);
        findCachedView(R.id.button_SelectDrum).setVisibility(visibilityOfDrumButton);
    }

    protected Button tintSlotButton(int id, boolean enable) {
        Button button = (Button) findCachedView(id);
        // findCachedView may return null, in which case the null is returned untinted and
        // updateSlotButtons skips that button.
        if (button != null) {
            button.setTextColor( ContextCompat.getColor(this, (enable) ? R.color.colorButtonText : R.color.colorButtonDisabledText) );
        }
        return button;
    }

    @Override
    public void onEvent(Object from, int commandCode, Object parameter) {
        super.onEvent(from, commandCode, parameter);

        int invalidateMode = 0;
        // Codes 4 and 7 fall through to invalidateViews(0), and code 8 from BPMEditView to
        // invalidateViews(2). Codes 9, 10 and 3 do their own work and return early. Any other
        // code, including the 5 this class sends after setting changes, returns without a redraw
        // here.
        switch (commandCode) {
            case 4:
                findCachedView(R.id.button_Start).invalidate();
                showPanel(0);
                break;

            case 7:
                showPanel(0);
                break;
            case 9:
                showPanel(0);
                // Code 9 follows a successful load in SaveLoadPreviewView, so the panel is
                // replaced by the beat view and views 1 and 3 are redrawn with the loaded pattern.
                invalidateViews(1);
                invalidateViews(3);
                return;

            case 8:
                invalidateMode = 2;
                break;

            case 10:
                // Toggles against the editor's own playing state rather than a field of this
                // class.
                setPlaying(!beatEditor.isPlaying());
                showPanel(0);
                invalidateViews(1);
                return;

            case 3:
                SoundPlayer.playAll(ButtonIdTables.secondaryIds);
                return;

            default:
                return;
        }
        invalidateViews(invalidateMode);
    }

    @Override
    public void setPlaying(boolean enabled) {
        super.setPlaying(enabled);

        View mainBackground = findCachedView(R.id.MainBackground);
        // The background colour is the visible sign of whether playback is running.
        mainBackground.setBackgroundColor(ContextCompat.getColor(this, (enabled) ? R.color.colorBackgroundPlaying : R.color.colorBackgroundStop));
        findCachedView(R.id.button_Start).invalidate();
    }

    protected void setJalrilinListMode(boolean useList) {
        // The category row and the slot list are always shown one at a time. Entering the list
        // refreshes the slot buttons for the current categoryFlags.
        findCachedView(R.id.linearlayout_JalrilinCategory).setVisibility((useList) ? View.GONE : View.VISIBLE);
        findCachedView(R.id.linearlayout_JalrilinList).setVisibility((useList) ? View.VISIBLE : View.GONE);
        if (useList) updateSlotButtons();
    }

    /**
     * slot is the position in getSlotButtonIds. There are three outcomes: no selection shows a
     * notice, a single cell with a rudiment that needs retry shows another notice, and otherwise
     * the editor places the rudiment on the selection. The placement branch returns before
     * showMessage, so nothing is shown through it.
     */
    protected void toggleJalrilinSlot(int slot) {
        int categoryId = JalrilinFactory.indexOfCategory(categoryFlags);
        // A slot past the category's jalrilin count is ignored.
        if (PatternTables.jalrilinIds[categoryId].length <= slot) return;

        int messageId = 0;
        // The editor is looked up again from the cache here instead of using the beatEditor field.
        JalrilinEditorView beatEditor = (JalrilinEditorView) findCachedView(R.id.viewDrumBeat);
        int countSelected = beatEditor.countSelected();

        // Jalrilin
        if (countSelected == 0) {
            messageId = R.string.Notice_SelectASlot;

        } else {
            int jalrilinId = PatternTables.jalrilinIds[categoryId][slot];
            // Check number
            if (countSelected == 1 && JalrilinFactory.needsRetry(jalrilinId)) {
                messageId = R.string.Notice_TwoOrMoreSlotRequired;

            } else {
                // The jalrilin name is announced only when the editor places it.
                if (beatEditor.placeOnSelection(jalrilinId)) {
                    // Event 13 carries display text, the same code BPMEditView uses for its range
                    // notice; here it is the rudiment name in quotes.
                    this.sendEvent(this, 13, "\"" + JalrilinNames.getName(jalrilinId) + "\"");
                }
                return;
            }
        }

        showMessage(messageId);
    }

    void showPanel(int panelId) {
        View beatView = findCachedView(R.id.viewDrumBeat);
        View saveloadPreview = findCachedView(R.id.viewSaveLoadPreview);

        // Panel 0 shows the beat editor and panel 2 shows the save/load preview. Any other id
        // hides both.
        beatView.setVisibility((panelId == 0) ? View.VISIBLE : View.GONE);
        saveloadPreview.setVisibility(panelId == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // stopPlayback runs both before and after the handlers, so it is the last thing every
        // click does.
        currentState.stopPlayback();

        super.onClick(v);
        // Each click is offered to all four groups, and each group returns for ids outside its
        // switch, so the buttons listed in these switches are acted on by only one group.
        onClick_Category1(v);
        onClick_Category2(v);
        onClick_Category3(v);
        onClick_Category4(v);

        // Save and Load have just opened panel 2 in onClick_Category4; closing it here would undo
        // that.
        if (v.getId() != R.id.button_Save && v.getId() != R.id.button_Load) {
            // Close save-load panel
            showPanel(0);
        }

        currentState.stopPlayback();
    }

    /**
     * Sound buttons step their setting and wrap with a modulo: bass cycles 0–4, types A to F cycle
     * 0–5, the grace note cycles 0–6 and automatic hand reverse cycles 0–1. For example, bass 4
     * becomes (4 + 1) % 5 = 0. The BPM area only toggles the BPM editor and returns before the
     * common event.
     */
    public void onClick_Category1(View v) {
        int toggleValue;
        MetronomeSettings setting = AppSettings.current;

        switch (v.getId()) {
            case R.id.layout_BPM:
                View bpmContainer = findCachedView(R.id.viewBPMEdit);
                toggleValue = (bpmContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
                bpmContainer.setVisibility(toggleValue);
                return;

            case R.id.button_Bass:
                setting.bass = (setting.bass + 1) % 5;
                break;

            case R.id.button_TypeA:
                setting.drum_sound_type_a = (setting.drum_sound_type_a + 1) % 6;
                break;
            case R.id.button_TypeB:
                setting.drum_sound_type_b = (setting.drum_sound_type_b + 1) % 6;
                break;
            case R.id.button_TypeC:
                setting.drum_sound_type_c = (setting.drum_sound_type_c + 1) % 6;
                break;
            case R.id.button_TypeD:
                setting.drum_sound_type_d = (setting.drum_sound_type_d + 1) % 6;
                break;
            case R.id.button_TypeE:
                setting.drum_sound_type_e = (setting.drum_sound_type_e + 1) % 6;
                break;
            case R.id.button_TypeF:
                setting.drum_sound_type_f = (setting.drum_sound_type_f + 1) % 6;
                break;

            case R.id.button_GraceNote:
                setting.drum_sound_grace_note = (setting.drum_sound_grace_note + 1) % 7;
                break;

            case R.id.button_AutomaticHandReverse:
                setting.hand_reverse_automatic = (setting.hand_reverse_automatic + 1) % 2;
                break;

            default:
                return;
        }

        // Common
        this.sendEvent(this, 5);
        invalidateViews(3);
        invalidateViews(1);
    }

    /**
     * A category button stores its flag and opens the slot list, Back returns to the category row,
     * and a slot button is mapped to its index by searching getSlotButtonIds. That index must line
     * up with the PatternTables columns.
     */
    public void onClick_Category2(View v) {
        int categoryTag;

        // Jalrilin
        switch (v.getId()) {
            case R.id.button_JalrilinCategory1:
                categoryTag = 256;
                break;

            case R.id.button_JalrilinCategory2:
                categoryTag = 1024;
                break;

            case R.id.button_JalrilinCategory3:
                categoryTag = 2048;
                break;

            case R.id.button_JalrilinCategory4:
                categoryTag = 4096;
                break;

            case R.id.button_Back:
                setJalrilinListMode(false);
                return;

            case R.id.button_JalrilinCategory5:
                categoryTag = 16384;
                break;

            // Jalrilin slot tapped
            case R.id.button_JalrilinSlot1:
            case R.id.button_JalrilinSlot2:
            case R.id.button_JalrilinSlot3:
            case R.id.button_JalrilinSlot4:
            case R.id.button_JalrilinSlot5:
            case R.id.button_JalrilinSlot6:
            case R.id.button_JalrilinSlot7:
                int[] ids = getSlotButtonIds();
                for (int loop = 0; loop < ids.length; loop++) {
                    if (ids[loop] == v.getId()) {
                        toggleJalrilinSlot(loop);
                        break;
                    }
                }

                invalidateViews(1);
                return;

            default:
                return;
        }

        // Category tapped
        categoryFlags = categoryTag;
        setJalrilinListMode(true);
    }

    /**
     * Handlers for random fill, the reward ad, beep, drum set, beats per bar and random hands.
     * Only SelectDrum and BeatsPerBar reach the shared event at the end, which sends code 5 with
     * the tapped view as sender.
     */
    public void onClick_Category3(View v) {
        MetronomeSettings setting = AppSettings.current;

        switch (v.getId()) {
            case R.id.button_RandomToSelection: {
                if(beatEditor.countSelected() == 0) {
                    // Notify to select a cell.
                    showMessage(R.string.Notice_SelectASlot);
                    return;
                }

                // With at least one cell selected, the selected beats' auto-renew flags are toggled.
                beatEditor.toggleAutoRenew();
                invalidateViews(1);
                return;
            }

            case R.id.button_RandomPattern: {
                JalrilinFactory.fillFromTable(beatEditor.getBeatModel());
                invalidateViews(1);
                return;
            }

            case R.id.button_ShowRewardAD: {
                setPlaying(false);
                // When no video is ready, only a notice is shown here. onRewardedVideoAdLoaded
                // later shows the video once loading finishes.
                boolean isVideoAvailable = loadRewardedVideo();
                if (isVideoAvailable) {
                    showRewardedVideo();

                } else {
                    showMessage(R.string.Notice_LoadingVideoAD);
                }

                return;
            }

            case R.id.button_Beep:
                // Beep only alternates between 3 and 0, matching the values ensureSettingsDefaults
                // allows.
                setting.beep = (setting.beep != 3) ? 3 : 0;
                this.sendEvent(this, 5);
                invalidateViews(3);
                return;

            case R.id.button_SelectDrum:
                setting.drum_set = (setting.drum_set + 1) % 2;
                break;

            case R.id.button_BeatsPerBar: {
                setPlaying(false);

                // beatsPerBar cycles from 2 to 5: 5 becomes 6, which wraps to 2, while a value
                // below 2 after the increment (for example 0 becomes 1) is set to 4.
                currentState.beatsPerBar++;
                if (currentState.beatsPerBar > 5) {
                    currentState.beatsPerBar = 2;

                } else if (currentState.beatsPerBar < 2) {
                    currentState.beatsPerBar = 4;
                }

                // The strokes are refilled for the new bar length before event 9 is sent, so
                // redraws see the refilled pattern.
                StrokePatterns.fillStrokes(getCurrentPattern(), 2);
                sendEvent(v, 9);
                break;
            }

            case R.id.button_RandomHand: {
                // The three types A, C and E draw from NoteTables.counts and the three types B, D
                // and F from NoteTables.indexes, each picked with its own random index.
                setting.drum_sound_type_a = NoteTables.counts[RandomUtil.nextInt(NoteTables.counts.length)];
                setting.drum_sound_type_b = NoteTables.indexes[RandomUtil.nextInt(NoteTables.indexes.length)];
                setting.drum_sound_type_c = NoteTables.counts[RandomUtil.nextInt(NoteTables.counts.length)];
                setting.drum_sound_type_d = NoteTables.indexes[RandomUtil.nextInt(NoteTables.indexes.length)];
                setting.drum_sound_type_e = NoteTables.counts[RandomUtil.nextInt(NoteTables.counts.length)];
                setting.drum_sound_type_f = NoteTables.indexes[RandomUtil.nextInt(NoteTables.indexes.length)];
                this.sendEvent(this, 5);

                invalidateViews(3);
                invalidateViews(1);
                return;
            }

            default:
                return;
        }

        // Common
        this.sendEvent(v, 5);
    }

    /**
     * Playback is stopped and the preview panel's mode is set, which also reloads its previews,
     * before showPanel(2) makes the panel visible.
     */
    public void onClick_Category4(View v) {
        switch (v.getId()) {
            case R.id.button_Save:
                setPlaying(false);
                ((SaveLoadPreviewView) findCachedView(R.id.viewSaveLoadPreview)).setSaveMode(true);
                break;

            case R.id.button_Load:
                setPlaying(false);
                ((SaveLoadPreviewView) findCachedView(R.id.viewSaveLoadPreview)).setSaveMode(false);
                break;

            default:
                return;
        }

        showPanel(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Defaults are applied here, before onPostCreate loads the saved settings into the same
        // AppSettings.current object.
        applyDefaultSettings();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // AppSettings.current is pointed at the pattern before any loading, so both refer to the
        // same currentState object.
        AppSettings.current.refData = this.currentState;

        // Attach the beat view.
        beatEditor = (JalrilinEditorView) findCachedView(R.id.viewDrumBeat);

        applyState(this.currentState);

        // Load settings
        if (!ObjectFileStore.load("setting", AppSettings.current, this)) {
            // Setup default values.
            setupDefaultBeat();
        }
        // This reads the plain "data" slot, which is separate from the numbered slots "data0" to
        // "data15" that SaveLoadPreviewView uses.
        readState("data", currentState);

        // Runs after the settings load so a stored beep value is normalised.
        ensureSettingsDefaults();

        // Start with the first jalrilin category
        categoryFlags = 256;
        // Starting with the category row visible means the slot buttons are first filled when a
        // category is tapped.
        setJalrilinListMode(false);

        // Register the beat view
        HashMap<String, View> reg = new HashMap<String, View>();
        // The editor is registered under the key "MainBeatNoteView" in the map sent with event 1.
        reg.put("MainBeatNoteView", beatEditor);

        sendEvent(null, 5);
        sendEvent(null, 1, reg);
        this.sendValue(3, 0.1f);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        super.onRewarded(reward);

        // Grant reward
        updateRewardButtons();
        showMessage(R.string.Notice_VideoADRewardOK);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        super.onRewardedVideoAdFailedToLoad(errorCode);
        showMessage(R.string.Notice_LoadingVideoFailed);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        super.onRewardedVideoAdLoaded();
        // This completes a request from button_ShowRewardAD that found no video ready and only
        // showed the loading notice.
        showRewardedVideo();
    }
}
