/*
 * Checks MainActivity under Robolectric: the default pattern and BPM, that every view id resolves,
 * the play toggle, the rewarded-video flow, and what survives a restart. Each test starts its own
 * activity through Screen and reads results back from views, notices and the shared
 * RhythmSettings. The restart test reads the static AppSettings.current and ViewRegistry.viewSets,
 * which outlive a single activity.
 */
package com.lanrolia.drumrudimentplayer.CustomActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolia.drumrudimentplayer.CustomView.JalrilinEditorView;
import com.lanrolia.drumrudimentplayer.R;
import com.lanrolia.drumrudimentplayer.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import app.jalrilin.generate.AppSettings;
import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;
import viewregistry.ViewRegistry;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheDefaultRudimentsOnTheStaff() {
        MainActivity activity = Screen.start();
        RhythmSettings pattern = ((JalrilinEditorView) activity.findViewById(R.id.viewDrumBeat)).getBeatModel();

        // assertSame proves the activity's state and the staff's model are one object, so edits on
        // the staff are the state the activity keeps.
        assertSame(activity.getCurrentState(), pattern);
        // Four beats with no gaps from 0 to 4, so the strokes between the first and last must
        // close the bar.
        Screen.assertValidPattern(pattern, 4);
        // A Seven Stroke Roll on beats 1-2 and a Pataflafla on 3-4
        assertEquals(1027, pattern.bars.get(0).jalrilin);
        // A bar of 4 that ends at 4 with its last stroke at position 2 means that stroke lasts 2
        // beats, covering the third and fourth beats on a 0-based scale.
        Stroke last = pattern.bars.get(pattern.bars.size() - 1);
        assertEquals(4103, last.jalrilin);
        assertEquals(2f, last.position, 0f);
        // The BPM figure is read as the first child of layout_BPM, so this breaks if that layout's
        // child order changes.
        TextView bpm = (TextView) ((ViewGroup) activity.findViewById(R.id.layout_BPM)).getChildAt(0);
        assertEquals("60", bpm.getText().toString());
    }

    @Test
    public void mainScreenHoldsEveryViewThatTheCodeLooksUp() throws Exception {
        MainActivity activity = Screen.start();
        // Every public static field of the generated R.id is read by reflection, and getInt(null)
        // works because they are static ints. This covers ids from every layout in the app, so an
        // id that is not on the main screen fails here. The field name is the failure message.
        for (Field id : R.id.class.getFields()) {
            assertNotNull(id.getName(), activity.findViewById(id.getInt(null)));
        }
    }

    @Test
    public void playButtonStartsAndStopsTheBeat() {
        MainActivity activity = Screen.start();
        JalrilinEditorView staff = activity.findViewById(R.id.viewDrumBeat);
        View background = activity.findViewById(R.id.MainBackground);

        // The first click starts the staff and tints the background. The cast below assumes the
        // background is a plain ColorDrawable.
        Screen.click(activity, R.id.button_Start);
        assertTrue(staff.isPlaying());
        assertEquals(activity.getColor(R.color.colorBackgroundPlaying), ((ColorDrawable) background.getBackground()).getColor());

        // The second click on the same button stops it again, so one button both starts and stops.
        Screen.click(activity, R.id.button_Start);
        assertFalse(staff.isPlaying());
        assertEquals(activity.getColor(R.color.colorBackgroundStop), ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void rewardButtonReportsTheVideoFailureAndOnlyARewardShowsTheDrumSet() {
        MainActivity activity = Screen.start();

        // The loading notice appears at once. RewardedVideoAd.loadAd reports its failure through a
        // post to the main looper, so that failure is not seen yet.
        Screen.click(activity, R.id.button_ShowRewardAD);
        assertEquals(activity.getString(R.string.Notice_LoadingVideoAD), Screen.notice(activity));
        // Running the pending main-looper tasks delivers onRewardedVideoAdFailedToLoad, which
        // swaps the notice to the failure text. The drum-set button is still hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Notice_LoadingVideoFailed), Screen.notice(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.button_SelectDrum).getVisibility());

        // Calling the listener directly with a null reward shows that the reward alone reveals the
        // drum button and hides the ad button.
        activity.onRewarded(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_SelectDrum).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_ShowRewardAD).getVisibility());
    }

    @Test
    public void settingsAndPatternSurviveARestart() {
        // A controller is kept, not just the activity, so the test can drive the first screen
        // through pause, stop and destroy.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Screen.click(first.get(), R.id.button_Bass);
        // One press moves beats per bar from the default 4 to 5, which is checked after the
        // restart.
        Screen.click(first.get(), R.id.button_BeatsPerBar);
        Screen.click(first.get(), R.id.button_RandomPattern);
        // The text snapshots are taken before teardown because the first activity's objects are
        // compared against a fresh one.
        String pattern = Screen.strokes((RhythmSettings) first.get().getCurrentState());
        String hands = Screen.hands((RhythmSettings) first.get().getCurrentState());
        JalrilinEditorView firstStaff = first.get().findViewById(R.id.viewDrumBeat);
        first.pause().stop().destroy();

        MainActivity second = Screen.start();
        assertEquals(1, AppSettings.current.bass);
        // The restarted staff must show the same strokes, rudiment ids and left-hand marks as
        // before the teardown.
        RhythmSettings shown = ((JalrilinEditorView) second.findViewById(R.id.viewDrumBeat)).getBeatModel();
        assertEquals(pattern, Screen.strokes(shown));
        assertEquals(hands, Screen.hands(shown));
        assertEquals(5, shown.beatsPerBar);

        // The closed screen is let go: its staff is no longer kept, and Play here leaves it still
        for (int i = 0; i < ViewRegistry.viewSets.size(); i++) assertFalse(ViewRegistry.viewSets.valueAt(i).contains(firstStaff));
        Screen.click(second, R.id.button_Start);
        assertFalse(firstStaff.isPlaying());
    }
}
