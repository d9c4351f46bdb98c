/*
 * Robolectric tests of the pattern rules: placing rudiments into a pattern filled by
 * StrokePatterns.fillStrokes, the timing and thinning done by StrokePatterns.normalize, hand
 * alternation under the hand_reverse_automatic setting, flam cue marking, reading stored state
 * back into range, and which sound resource SoundPlayer plays for the drum set and beep settings.
 * AppSettings.current is one static object shared by every test, so two tests set drum_set or
 * hand_reverse_automatic back to 0 after changing them.
 */
package app.jalrilin.generate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanrolia.drumrudimentplayer.R;
import com.lanrolia.drumrudimentplayer.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import app.rhythm.MetronomeSettings;
import app.rhythm.RhythmSettings;
import app.rhythm.RhythmStore;
import app.rhythm.Stroke;
import shared.drum.rudiment.data.ButtonIdTables;

@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {

    @Test
    public void placementTagsARudimentOfSeveralStrokesAndRejectsWhatCannotBePlaced() {
        RhythmSettings pattern = new RhythmSettings();
        // fillStrokes with 1 gives four strokes here, as firstHands below shows with its
        // four-entry array.
        StrokePatterns.fillStrokes(pattern, 1);

        // Six Stroke Roll: a single, four strokes and a single over the whole bar
        assertTrue(JalrilinFactory.placeJalrilin(pattern, 1026, 0f, 4f));
        Screen.assertValidPattern(pattern, 4);
        // The three strokes of the rudiment take the place of all four filled strokes, and each
        // carries id 1026 and the first stroke's group number.
        assertEquals(3, pattern.bars.size());
        for (Stroke s : pattern.bars) {
            assertEquals(1026, s.jalrilin);
            assertEquals(pattern.bars.get(0).groupId, s.groupId);
        }

        // The stroke text is kept so the rejected placements below can be shown to leave the
        // pattern untouched.
        String placed = Screen.strokes(pattern);
        // Each call must return false: id 4105 over the first beat, an empty range from 2 to 2, a
        // range starting at the end of the 4-beat bar, and a segment mask with no beat set.
        assertFalse(JalrilinFactory.placeJalrilin(pattern, 4105, 0f, 1f));
        assertFalse(JalrilinFactory.placeJalrilin(pattern, 256, 2f, 2f));
        assertFalse(JalrilinFactory.placeJalrilin(pattern, 256, 4f, 5f));
        assertFalse(JalrilinFactory.placeSegments(pattern, 256, new boolean[] { false, false, false, false }));
        assertEquals(placed, Screen.strokes(pattern));
    }

    @Test
    public void theLastStrokeIsTimedAndThinnedOverTheRestOfTheBar() {
        RhythmSettings pattern = new RhythmSettings();
        pattern.bars.add(new Stroke(0f, 1));
        // This stroke has no stroke after it, so it spans to the bar end: one beat over two notes
        // puts note 1 at 3 + 0.5 = 3.5.
        pattern.bars.add(new Stroke(3f, 2));
        StrokePatterns.normalize(pattern);
        assertEquals(3.5f, pattern.bars.get(1).times[1], 0f);

        // Four strokes in a quarter beat are too dense: one is dropped, as anywhere in the bar
        pattern.bars.add(new Stroke(3.75f, 4));
        StrokePatterns.normalize(pattern);
        // normalize lowers count on the stroke object itself, so the thinning shows there.
        assertEquals(3, pattern.bars.get(2).count);
    }

    @Test
    public void handsAlternateOnlyWhileAutomaticHandReverseIsOn() {
        RhythmSettings pattern = new RhythmSettings();
        // Value 0 is On, the first of the ON_OFF texts in SettingResources, so the four filled
        // strokes alternate hands.
        AppSettings.current.hand_reverse_automatic = 0;
        StrokePatterns.fillStrokes(pattern, 1);
        assertArrayEquals(new boolean[] { false, true, false, true }, firstHands(pattern));

        // With 1, Off, normalize recomputes leftHand and no stroke starts on the left hand.
        AppSettings.current.hand_reverse_automatic = 1;
        StrokePatterns.normalize(pattern);
        assertArrayEquals(new boolean[] { false, false, false, false }, firstHands(pattern));
        AppSettings.current.hand_reverse_automatic = 0;
    }

    /**
     * leftHand[0] of each stroke, true where its first note is played by the left hand.
     */
    private static boolean[] firstHands(RhythmSettings pattern) {
        boolean[] hands = new boolean[pattern.bars.size()];
        for (int i = 0; i < hands.length; i++) hands[i] = pattern.bars.get(i).leftHand[0];
        return hands;
    }

    @Test
    public void flamCueComesJustBeforeItsBeatAndWrapsToTheEndOfTheBar() {
        RhythmSettings pattern = new RhythmSettings();
        StrokePatterns.fillStrokes(pattern, 1);
        // Rudiment 4096 over the first beat makes the first stroke a flam at position 0.
        JalrilinFactory.placeJalrilin(pattern, 4096, 0f, 1f);
        Stroke flam = pattern.bars.get(0);

        // The window from 3.9 to 4 takes in the grace note of the beat-0 flam, wrapped to the bar
        // end: cues[0] is set, no note is hit, and the call returns false.
        assertFalse(pattern.markBeatsInRange(3.9f, 4f, 1f));
        assertTrue(flam.cues[0]);
        assertFalse(flam.hits[0]);

        pattern.clearMarks();
        // A window from just below 0 to 0.01 covers the flam's main note, which is marked hit with
        // the time passed as the third argument.
        assertTrue(pattern.markBeatsInRange(-0.001f, 0.01f, 2f));
        assertTrue(flam.hits[0]);
        assertEquals(2f, flam.hitTimes[0], 0f);
    }

    @Test
    public void storedValuesAreWrappedIntoRangeAndABrokenStreamFails() throws Exception {
        MetronomeSettings settings = new MetronomeSettings();
        // Bass 9 reads back as 4, the last of the five Bass values in SettingResources; accent 7
        // reads back as 1.
        settings.accent = 7;
        settings.bass = 9;
        byte[] stored = store(settings);
        MetronomeSettings read = new MetronomeSettings();
        assertTrue(read.readState(stream(stored)));
        assertEquals(1, read.accent);
        assertEquals(4, read.bass);
        // Half of the stored bytes breaks the stream partway, and readState reports false instead
        // of throwing.
        assertFalse(new MetronomeSettings().readState(stream(Arrays.copyOf(stored, stored.length / 2))));

        RhythmSettings pattern = new RhythmSettings();
        StrokePatterns.fillStrokes(pattern, 2);
        pattern.beatsPerBar = 9;
        RhythmSettings readPattern = new RhythmSettings();
        assertTrue(readPattern.readState(stream(store(pattern))));
        assertEquals(4, readPattern.beatsPerBar);
        // The stroke text past its first character must survive the round trip unchanged.
        assertEquals(Screen.strokes(pattern).substring(1), Screen.strokes(readPattern).substring(1));
    }

    private static byte[] store(RhythmStore state) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes its buffered block data before the bytes are
        // taken.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            assertTrue(state.writeState(out));
        }
        return bytes.toByteArray();
    }

    private static ObjectInputStream stream(byte[] bytes) throws Exception {
        return new ObjectInputStream(new ByteArrayInputStream(bytes));
    }

    @Test
    public void secondDrumSetAndBeepsPlayTheirOwnSounds() {
        // The 18 sound resources are loaded under the parallel ids of ButtonIdTables.
        SoundPlayer.loadSounds(ButtonIdTables.primaryIds, ButtonIdTables.secondaryIds, RuntimeEnvironment.getApplication());
        AppSettings.current.drum_set = 1;
        AppSettings.current.beep_sound_type_a = 2;

        // With drum set 1, note 1 plays sound_1001 instead of sound_1, and with beep type 2, note
        // 201 plays sound_403.
        assertTrue(SoundPlayer.playNote(1, 1f));
        assertTrue(SoundPlayer.playNote(201, 1f));
        assertTrue(shadowOf(SoundPlayer.pool).wasResourcePlayed(R.raw.sound_1001));
        assertFalse(shadowOf(SoundPlayer.pool).wasResourcePlayed(R.raw.sound_1));
        assertTrue(shadowOf(SoundPlayer.pool).wasResourcePlayed(R.raw.sound_403));
        AppSettings.current.drum_set = 0;
    }
}
