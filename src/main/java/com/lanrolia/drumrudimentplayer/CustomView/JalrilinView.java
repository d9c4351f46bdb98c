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

/**
 * Staff view that draws and sounds rudiments, mapping the style settings onto note indices.
 */
public class JalrilinView extends StaffView {

    public JalrilinView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);

        // In the layout editor, sample rudiments are placed over beats 0-2, 2-3 and 3-4 so the
        // preview is not empty.
        if (isInEditMode()) {

            RhythmSettings settings = getBeatModel();

            JalrilinFactory.placeJalrilin(settings, 999, 0.f, 2.f);
            JalrilinFactory.placeJalrilin(settings, 999, 2.f, 3.f);
            JalrilinFactory.placeJalrilin(settings, 999, 3.f, 4.f);
        }
    }

    /**
     * Maps a style number 0-5 onto a note index; any other value falls back to 1. The accent
     * argument is not used.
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
    public int computeNoteIndex(boolean first, boolean secondary, boolean hit, int addition, int type, int total, Stroke stroke) {

        if (!hit)
            return mapIndex(secondary ? AppSettings.current.drum_sound_type_f : AppSettings.current.drum_sound_type_e, first);

        if (!first)
            return mapIndex(secondary ? AppSettings.current.drum_sound_type_d : AppSettings.current.drum_sound_type_c, first);

        return mapIndex(secondary ? AppSettings.current.drum_sound_type_b : AppSettings.current.drum_sound_type_a, first);
    }

    @Override
    protected Paint getNotePaint(int addition, int type, boolean remove, boolean targetOnly, boolean secondaryRich, boolean neighbor, boolean secondary) {

        if (remove)
            return getPaint(!secondaryRich ? "HitA" : "HitB");

        if (secondary)
            return getPaint("B");

        return getPaint(neighbor ? "Rest" : "Front");
    }

    @Override
    protected void onBeatRange(int addition, float total, float type, float base, float strength) {

        if (isPreview) return;

        // In sound mode 0, additions 0-7 play a note, and addition 0 gets its own sound and a
        // louder 0.6 volume.
        if (AppSettings.current.beep == 0 && addition >= 0 && addition <= 7)
            SoundPlayer.playNote(addition == 0 ? 403 : 401, addition == 0 ? 0.6f : 0.4f);
    }

    @Override
    protected int getBeatStep(int i) {

        // Jalrilin type 6 passes the step index through unchanged. Any other type gives the same
        // mapped step for every i.
        return AppSettings.current.drum_sound_grace_note == 6 ? i : mapIndex(AppSettings.current.drum_sound_grace_note, false);
    }
}
