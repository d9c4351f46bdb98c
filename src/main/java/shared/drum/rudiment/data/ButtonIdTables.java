package shared.drum.rudiment.data;

import com.lanrolia.drumrudimentplayer.R;

/**
 * Sound resources and the sound ids that SoundPlayer plays them under, parallel: drum sounds 1-6,
 * the same plus 1000 for drum set 1, and the beat clicks 401-406.
 */
public class ButtonIdTables {

    public static final int[] primaryIds = {
        R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4, R.raw.sound_5, R.raw.sound_6,
        R.raw.sound_1001, R.raw.sound_1002, R.raw.sound_1003, R.raw.sound_1004, R.raw.sound_1005, R.raw.sound_1006,
        R.raw.sound_401, R.raw.sound_402, R.raw.sound_403, R.raw.sound_404, R.raw.sound_405, R.raw.sound_406,
    };

    /**
     * Entry i here is the sound id of entry i in primaryIds, so both arrays must keep the same
     * length and order.
     */
    public static final int[] secondaryIds = {
        1, 2, 3, 4, 5, 6,
        1001, 1002, 1003, 1004, 1005, 1006,
        401, 402, 403, 404, 405, 406,
    };
}
