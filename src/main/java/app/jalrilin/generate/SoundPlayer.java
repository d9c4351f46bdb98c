/*
 * Plays short sounds from one shared SoundPool. loadSounds must run first: it builds the pool and
 * fills soundIds, which maps caller-chosen note ids to the pool's sample ids. Until then playNote
 * returns false. playNote turns beep codes into note ids through NoteTables.soundIds, then
 * playSound applies the drum-set shift and plays the sample.
 */
package app.jalrilin.generate;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

import jalrilin.NoteTables;

public class SoundPlayer {

    static final SparseArray<Integer> soundIds = new SparseArray<Integer>();
    static SoundPool pool;

    private static boolean playSound(int soundId, float volume)
    {
        if (soundId == 0 || pool == null || soundIds == null) return false;
        boolean ret = false;
        // The lookup key is the shifted id. With drum_set 1, note 5 is looked up as 1005 and only
        // sounds if loadSounds registered 1005. SoundPool.play returns 0 when it cannot start a
        // stream, which becomes false.
        Integer val = soundIds.get(shiftNoteId(soundId, AppSettings.metronome.drum_set));
        if (val != null && pool.play(val, volume,volume, 0, 0, 1) != 0) ret = true;
        return ret;
    }
    
    public static boolean playNote(int note, float volume)
    {
        int id = 0;
        switch(note)
        {
            // Codes 201 and 203 use index beep_sound_type_a and code 202 uses beep_sound_type_b,
            // and 211 to 213 do the same. The setting must lie in 0 to 8, the range of
            // NoteTables.soundIds. Other values are note ids as they stand.
            case 201:
            case 203:
                id = NoteTables.soundIds[AppSettings.metronome.beep_sound_type_a];
                break;
            case 202:
                id = NoteTables.soundIds[AppSettings.metronome.beep_sound_type_b];
                break;
            case 211:
            case 213:
                id = NoteTables.soundIds[AppSettings.metronome.beep_sound_type_a];
                break;
            case 212:
                id = NoteTables.soundIds[AppSettings.metronome.beep_sound_type_b];
                break;
            default: id = note;
        }

        return playSound(id, volume);

    }
    
    public static void playAll(int[] sounds)
    {
        for (int i = 0; i< sounds.length; i++)
        {
            Integer id = soundIds.get(sounds[i]);
            // Both channel volumes are 0, so each sound starts silently.
            pool.play(id,0.0f,0.0f, 0, 0, 1);
        }
    }
    
    // Load the resources identified by resIds into a SoundPool, and map to sound IDs
    public static void loadSounds(int [] resIds, int [] soundIds, Context context) 
    {
        if (resIds == null || soundIds == null || resIds.length != soundIds.length) {
            return;
        }
        
        // Create SoundPool
        SoundPool soundPool;
        // Older platforms get one stream per resource and newer ones at least 8. Each call
        // replaces the static pool, while earlier map entries stay unless an equal id overwrites
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(resIds.length, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes.Builder audioAttributesBundle = new AudioAttributes.Builder();
            audioAttributesBundle.setUsage(AudioAttributes.USAGE_GAME);
            audioAttributesBundle.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            AudioAttributes audioAttributes = audioAttributesBundle.build();
            soundPool = new SoundPool.Builder()
                .setMaxStreams(Math.max(resIds.length, 8))
                .setAudioAttributes(audioAttributes)
                .build();
        }
        pool = soundPool;
        
        for (int r = 0; r < resIds.length; r++) 
        {
            // Load into pool
            int soundId = pool.load(context, resIds[r], 0);
            
            // Map back using given translation
            SoundPlayer.soundIds.put(soundIds[r], soundId);
            
        }
    }
    

    
    // Sounds stay loaded; nothing is released here.
    public static void release() 
    {
    }


    public static int shiftNoteId(int note, int drums) 
    {
        // Only ids 1 to 69 move. A beep id such as 401 stays 401 for either set.
        if (note >= 1 && note <= 69) {
            // Drum set 1 uses note ids offset by 1000
            if (drums == 1) {
                return note + 1000;
            }
        }

       return note;
    }
    
}
