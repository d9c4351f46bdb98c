/*
 * Specialises the inherited staff view for this player. It maps six sound settings in
 * AppSettings.current to note sounds, picks note paints by highlight, mark and rest, and plays a
 * click on beats 0 to 7 when the beep setting is 0. In the layout editor it fills the bar with
 * three sample segments.
 */
package com.lanrolia.drumrudimentplayer.CustomView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.JalrilinFactory;
import app.jalrilin.generate.SoundPlayer;

import com.lanrolia.drumbeatmetronome.CustomView.StaffView;

public class JalrilinView extends StaffView {

    public JalrilinView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);

        // Sample segments over 0–2, 2–3 and 3–4 keep the layout editor preview from showing an
        // empty bar.
        if (isInEditMode()) {

            RhythmSettings settings = getBeatModel();

            JalrilinFactory.placeJalrilin(settings, 999, 0.f, 2.f);
            JalrilinFactory.placeJalrilin(settings, 999, 2.f, 3.f);
            JalrilinFactory.placeJalrilin(settings, 999, 3.f, 4.f);
        }
    }

    /**
     * Maps setting values 0–5 to sound indices 1, 6, 3, 4, 5, 2; any other value gives 1.
     */
    private int mapIndex(int i, boolean accent) {

        switch (i) {

            case 0: return 1;
            case 1: return 6;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 2;
        }

        return 1;
    }

    @Override
    public int computeNoteIndex(boolean isAccent, boolean useHatToneB, boolean isOpenNote, int barIndex, int barCount, int noteIndex, Stroke stroke) {

        // Non-open notes use settings e and f, open unaccented notes c and d, open accented notes
        // a and b; useHatToneB picks the later letter of each pair.
        if (!isOpenNote)
            return mapIndex(useHatToneB ? AppSettings.current.drum_sound_type_f : AppSettings.current.drum_sound_type_e, isAccent);

        if (!isAccent)
            return mapIndex(useHatToneB ? AppSettings.current.drum_sound_type_d : AppSettings.current.drum_sound_type_c, isAccent);

        return mapIndex(useHatToneB ? AppSettings.current.drum_sound_type_b : AppSettings.current.drum_sound_type_a, isAccent);
    }

    @Override
    protected Paint getNotePaint(int barIndex, int noteIndex, boolean highlight, boolean isAccent, boolean isUpStem, boolean isRest, boolean hasNoteMark) {

        // Highlight takes precedence over marks and rests, with HitB for up stems and HitA
        // otherwise.
        if (highlight)
            return getPaint(!isUpStem ? "HitA" : "HitB");

        if (hasNoteMark)
            return getPaint("B");

        return getPaint(isRest ? "Rest" : "Front");
    }

    @Override
    protected void onBeatRange(int noteIndex, float position, float fraction, float lastBeatPos, float beatPos) {

        if (isPreview) return;

        // With the beat click on (beep 0), beats 0-7 play a click, and beat 0 gets its own sound
        // and a louder 0.6 volume.
        if (AppSettings.current.beep == 0 && noteIndex >= 0 && noteIndex <= 7)
            SoundPlayer.playNote(noteIndex == 0 ? 403 : 401, noteIndex == 0 ? 0.6f : 0.4f);
    }

    @Override
    protected int getBeatStep(int i) {

        // Grace note sound 6 passes the step index through unchanged. Any other sound gives the
        // same mapped step for every i.
        return AppSettings.current.drum_sound_grace_note == 6 ? i : mapIndex(AppSettings.current.drum_sound_grace_note, false);
    }
}
