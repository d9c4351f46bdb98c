/*
 * Edits the staff pattern through synthesized touches and main-screen buttons: placing rudiments,
 * random patterns, changing beats per bar, timed playback, save/load slots and page arrows.
 * Screen.assertValidPattern checks after each step that the strokes still fill the bar without
 * gaps. The playback test reaches into the staff's beatDeadline and, by reflection, into
 * SoundPlayer's private static pool.
 */
package com.lanrolia.drumrudimentplayer.CustomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolia.drumrudimentplayer.CustomActivity.MainActivity;
import com.lanrolia.drumrudimentplayer.R;
import com.lanrolia.drumrudimentplayer.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.jalrilin.generate.SoundPlayer;
import app.jalrilin.generate.StrokePatterns;
import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;

@RunWith(RobolectricTestRunner.class)
public class PatternEditingTest {

    @Test
    public void rudimentFromASlotFillsTheSelectedBeats() {
        MainActivity activity = Screen.start();
        JalrilinEditorView staff = activity.findViewById(R.id.viewDrumBeat);
        // With 4 beats, Screen.touch presses the middle of beat 2 and then drags to beat 3, which
        // selects those two beats.
        Screen.touch(staff, MotionEvent.ACTION_DOWN, 2, 4);
        Screen.touch(staff, MotionEvent.ACTION_MOVE, 3, 4);
        assertEquals(2, staff.countSelected());

        // Category 3's first slot shows a short label. Its notice below gives the full name in
        // quotes.
        Screen.click(activity, R.id.button_JalrilinCategory3);
        Button slot = activity.findViewById(R.id.button_JalrilinSlot1);
        assertEquals("Single P.diddle", slot.getText().toString());
        slot.performClick();

        RhythmSettings pattern = staff.getBeatModel();
        Screen.assertValidPattern(pattern, 4);
        // The placed rudiment is the last stroke, starting at beat 2. Beat 0's stroke keeps its
        // default id, so only the selection changed.
        Stroke placed = pattern.bars.get(pattern.bars.size() - 1);
        assertEquals(2f, placed.position, 0f);
        assertEquals("RLRR", StrokePatterns.getLrPattern(placed));
        assertEquals(2048, placed.jalrilin);
        assertEquals(1027, pattern.bars.get(0).jalrilin);
        assertEquals("\"Single Paradiddle\"", Screen.notice(activity));
    }

    @Test
    public void rudimentSlotAsksForEnoughSelectedBeats() {
        MainActivity activity = Screen.start();
        JalrilinEditorView staff = activity.findViewById(R.id.viewDrumBeat);
        String before = Screen.strokes(staff.getBeatModel());
        Screen.click(activity, R.id.button_JalrilinCategory2);

        // With nothing selected, the slot refuses and asks for a selection.
        Screen.click(activity, R.id.button_JalrilinSlot1);
        assertEquals(activity.getString(R.string.Notice_SelectASlot), Screen.notice(activity));

        // The Nine Stroke Roll takes two beats or more
        Screen.touch(staff, MotionEvent.ACTION_DOWN, 1, 4);
        Screen.click(activity, R.id.button_JalrilinSlot5);
        assertEquals(activity.getString(R.string.Notice_TwoOrMoreSlotRequired), Screen.notice(activity));
        assertEquals(before, Screen.strokes(staff.getBeatModel()));
    }

    @Test
    public void randomPatternAndBeatsPerBarLeaveValidPatterns() {
        MainActivity activity = Screen.start();
        RhythmSettings pattern = ((JalrilinEditorView) activity.findViewById(R.id.viewDrumBeat)).getBeatModel();
        // Each press cycles beats per bar. From the default 4 the order is 5, 2, 3 and back to 4,
        // which this array follows.
        for (int beats : new int[] { 5, 2, 3, 4 }) {
            Screen.click(activity, R.id.button_BeatsPerBar);
            Screen.assertValidPattern(pattern, beats);
            // Right after a change there is one stroke per beat.
            assertEquals(beats, pattern.bars.size());
            // Twenty random patterns per setting give the gapless check repeated chances to catch
            // a bad layout.
            for (int i = 0; i < 20; i++) {
                Screen.click(activity, R.id.button_RandomPattern);
                Screen.assertValidPattern(pattern, beats);
            }
        }
    }

    @Test
    public void playCycleMarksAndSoundsCrossedNotesAndRenewsFlaggedBeats() throws Exception {
        MainActivity activity = Screen.start();
        JalrilinEditorView staff = activity.findViewById(R.id.viewDrumBeat);
        RhythmSettings pattern = staff.getBeatModel();
        // Beat 3, the last of 4, is selected and flagged for renewal by RandomToSelection before
        // playback starts.
        Screen.touch(staff, MotionEvent.ACTION_DOWN, 3, 4);
        Screen.click(activity, R.id.button_RandomToSelection);
        Screen.click(activity, R.id.button_Start);
        // pool is a private static field, so it is opened by reflection and read with get(null).
        Field pool = SoundPlayer.class.getDeclaredField("pool");
        pool.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(staff.getWidth(), staff.getHeight(), Bitmap.Config.ARGB_8888));

        // 1.1 beats in at 60 BPM
        staff.beatDeadline = System.currentTimeMillis() - 1100;
        staff.draw(canvas);
        for (Stroke s : pattern.bars) {
            for (int i = 0; i < s.count; i++) {
                // The note time spreads count notes evenly over the stroke. For example, position
                // 0, duration 2 and count 4 give times 0, 0.5, 1 and 1.5. Notes between 1 and 2
                // are left unchecked to absorb timing slack.
                float time = s.position + s.duration * i / s.count;
                if (time <= 1f) assertTrue(s.hits[i] && s.hitTimes[i] >= 0);
                if (time >= 2f) assertFalse(s.hits[i] || s.hitTimes[i] >= 0);
            }
        }
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.sound_1));

        // Past the end of the bar: beat 4, flagged for renewal, gets a new rudiment
        assertFalse(startsAt(pattern, 3f));
        // 4300 ms at 60 BPM is 4.3 beats, past the 4-beat bar. The flagged beat 3 is then refilled
        // as a stroke of its own.
        staff.beatDeadline = System.currentTimeMillis() - 4300;
        staff.draw(canvas);
        assertTrue(startsAt(pattern, 3f));
        Screen.assertValidPattern(pattern, 4);
    }

    private static boolean startsAt(RhythmSettings pattern, float position) {
        // Exact float equality is enough here because the positions compared are whole beats.
        for (Stroke s : pattern.bars) if (s.position == position) return true;
        return false;
    }

    @Test
    public void savedSlotLoadsBackAndAnEmptySlotSaysItHasNoData() {
        MainActivity activity = Screen.start();
        RhythmSettings pattern = (RhythmSettings) activity.getCurrentState();
        String saved = Screen.strokes(pattern);
        String savedHands = Screen.hands(pattern);
        View panel = activity.findViewById(R.id.viewSaveLoadPreview);

        // Save opens the preview panel, and clicking preview 1 writes the current pattern to slot
        // 1.
        Screen.click(activity, R.id.button_Save);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Screen.click(activity, R.id.viewPreviewData1);
        assertEquals(activity.getString(R.string.Notice_SaveOK, 1), Screen.notice(activity));

        // Changing beats per bar alters the live pattern, so the later load has something to
        // restore.
        Screen.click(activity, R.id.button_BeatsPerBar);
        assertNotEquals(saved, Screen.strokes(pattern));

        // Load reopens the panel. Slot 1's preview has an empty center text and the saved strokes,
        // while slot 2 shows its no-data text.
        Screen.click(activity, R.id.button_Load);
        JalrilinView preview = activity.findViewById(R.id.viewPreviewData1);
        assertEquals("", preview.centerText[0]);
        assertEquals(saved, Screen.strokes(preview.getBeatModel()));
        assertEquals(savedHands, Screen.hands(preview.getBeatModel()));
        assertEquals(activity.getString(R.string.Notice_PreviewTextNoSavedData), ((JalrilinView) activity.findViewById(R.id.viewPreviewData2)).centerText[0]);
        Screen.click(activity, R.id.viewPreviewData2);
        assertEquals(activity.getString(R.string.Notice_LoadFailed, 2), Screen.notice(activity));

        // Loading writes back into the same RhythmSettings object captured at the start, and then
        // the panel closes.
        Screen.click(activity, R.id.viewPreviewData1);
        assertEquals(activity.getString(R.string.Notice_LoadOK, 1), Screen.notice(activity));
        assertEquals(saved, Screen.strokes(pattern));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void pageArrowsMoveOverFourPages() {
        MainActivity activity = Screen.start();
        // The panel opens on page 1, where the previous arrow is hidden.
        Screen.click(activity, R.id.button_Load);
        TextView page = activity.findViewById(R.id.textView_Description);
        assertEquals("1", page.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_PreviousPage).getVisibility());

        // performClick runs the listener even on an invisible arrow, so the fourth click checks
        // that the page stops at 4.
        for (int i = 0; i < 4; i++) Screen.click(activity, R.id.imageView_NextPage);
        assertEquals("4", page.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_NextPage).getVisibility());

        Screen.click(activity, R.id.imageView_PreviousPage);
        assertEquals("3", page.getText().toString());
    }
}
