package base.app.data.setting;

import com.lanrolia.drumrudimentplayer.R;

/**
 * Texts and colours of each value of a named setting, indexed by the value that
 * MetronomeSettings.getSetting gives for that name.
 */
public class SettingResources {

    /**
     * Values 0 to 4; the test shows a stored bass of 9 read back as 4.
     */
    private static final int[] BASS = {
        R.string.Value_Off, R.string.Value_Bass1, R.string.Value_Bass2, R.string.Value_Bass3, R.string.Value_Bass4,
    };

    // The drums that JalrilinView plays for values 0 to 5, and for the grace note 6 keeps the note's own
    private static final int[] SOUNDS = {
        R.string.Value_Snare, R.string.Value_HiHat, R.string.Value_HighTom,
        R.string.Value_MidTom, R.string.Value_FloorTom, R.string.Value_BassDrum, R.string.Value_SameAsNote,
    };

    /**
     * Parallel to SOUNDS: same seven entries in the same order, so one value indexes both.
     */
    private static final int[] SOUND_COLORS = {
        R.color.colorWhite, R.color.colorYellow, R.color.colorHitB,
        R.color.colorHitA, R.color.colorC, R.color.colorRed, R.color.colorWhite,
    };

    private static final int[] ON_OFF = { R.string.Value_On, R.string.Value_Off };

    // Only 0 sounds the beat click
    private static final int[] BEEP = { R.string.Value_On, R.string.Value_Off, R.string.Value_Off, R.string.Value_Off };

    private static final int[] DRUM_SET = { R.string.Value_Kit1, R.string.Value_Kit2 };

    /**
     * Must keep the length of DRUM_SET, since the same value indexes either array.
     */
    private static final int[] DRUM_SET_NOTICE = { R.string.Notice_DrumSet1, R.string.Notice_DrumSet2 };

    private static final int[] BEATS = {
        R.string.Value_0, R.string.Value_1, R.string.Value_2, R.string.Value_3, R.string.Value_4, R.string.Value_5,
    };

    private static final int[] BEATS_NOTICE = {
        R.string.Notice_Beats0, R.string.Notice_Beats1, R.string.Notice_Beats2,
        R.string.Notice_Beats3, R.string.Notice_Beats4, R.string.Notice_Beats5,
    };

    /**
     * Only DrumSet and BeatsPerBar have notice texts; other names ignore the flag, and an unlisted
     * name gives null.
     */
    public static int[] getResourceIds(String name, boolean notice) {
        switch (name) {
            case "Bass":
                return BASS;
            case "DrumSound_TypeA":
            case "DrumSound_TypeB":
            case "DrumSound_TypeC":
            case "DrumSound_TypeD":
            case "DrumSound_TypeE":
            case "DrumSound_TypeF":
            case "DrumSound_GraceNote":
                return SOUNDS;
            case "AutomaticHandReverse":
                return ON_OFF;
            case "Beep":
                return BEEP;
            case "DrumSet":
                return notice ? DRUM_SET_NOTICE : DRUM_SET;
            case "BeatsPerBar":
                return notice ? BEATS_NOTICE : BEATS;
        }
        return null;
    }

    // Null where the values share the plain text colour
    public static int[] getColorIds(String name) {
        // name must not be null. Every name with the DrumSound_ prefix gets the sound colours.
        return name.startsWith("DrumSound_") ? SOUND_COLORS : null;
    }
}
