/*
 * Holds the metronome options as public fields, answers lookups by string key, and decides for
 * each beat whether it sounds. getSetting answers its own keys first and passes unknown keys to
 * refData. readState and writeState move the same fields in one fixed order behind a version
 * number, so a field added to one must be added to the other at the same position. shouldPlay
 * takes its enabled and advanced flags from the global AppSettings.metronome instance, not from
 * this object.
 */
package app.rhythm;

import app.jalrilin.generate.AppSettings;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;

public class MetronomeSettings implements RhythmStore {

	public boolean enabled = false;
	public boolean advanced = false;
	public int min_bpm = 30;
	public int max_bpm = 180;
	public int bpm = 60;
	public int accent = 0;
	public int beep = 0;
	public int voice = 0;
	public int beep_sound_type_a = 2;
	public int beep_sound_type_b = 0;
	public int layout = 1;
	public int rest = 0;
	public int volume = 0;
	public int bass = 0;
	public int drum_set = 1;
	public int hand_reverse_automatic = 0;
	public int ready_count = 0;
	public int one_plus = 0;
	public boolean changed_view = false;
	public int drum_sound_grace_note = 0;
	public int drum_sound_type_a = 0;
	public int drum_sound_type_b = 0;
	public int drum_sound_type_c = 0;
	public int drum_sound_type_d = 0;
	public int drum_sound_type_e = 0;
	public int drum_sound_type_f = 0;
	public int ad_last = 0;
	public boolean edit_disable = true;
	public int clear_count = 2;
	/**
	 * Fallback for keys getSetting does not recognise; when null, such keys yield -1.
	 */
	public BaseSettings refData = null;

	/**
	 * "Primary" and "Secondary" return the same fields as "DrumSound_TypeA" and "DrumSound_TypeB",
	 * and edit_disable is reported as 1 or 0. A null key throws NullPointerException, as any
	 * String switch does.
	 */
	public int getSetting(String key)
	{
		switch (key) {
		case "BPM":
			return bpm;
		case "Accent":
			return accent;
		case "Beep":
			return beep;
		case "Voice":
			return voice;
		case "Layout":
			return layout;
		case "BeepSound_TypeA":
			return beep_sound_type_a;
		case "BeepSound_TypeB":
			return beep_sound_type_b;
		case "Rest":
			return rest;
		case "Volume":
			return volume;
		case "Bass":
			return bass;
		case "DrumSound_TypeC":
			return drum_sound_type_c;
		case "DrumSound_TypeD":
			return drum_sound_type_d;
		case "DrumSound_GraceNote":
			return drum_sound_grace_note;
		case "DrumSound_TypeA":
			return drum_sound_type_a;
		case "DrumSound_TypeB":
			return drum_sound_type_b;
		case "AutomaticHandReverse":
			return hand_reverse_automatic;
		case "ReadyCount":
			return ready_count;
		case "OnePlus":
			return one_plus;
		case "LastAppADIndex":
			return ad_last;
		case "EditLocked":
			return edit_disable ? 1 : 0;
		case "ClearCount":
			return clear_count;
		case "DrumSet":
			return drum_set;
		case "Primary":
			return drum_sound_type_a;
		case "Secondary":
			return drum_sound_type_b;
		case "DrumSound_TypeE":
			return drum_sound_type_e;
		case "DrumSound_TypeF":
			return drum_sound_type_f;
		}

		// A result of -1 means no value was found, and callers cannot tell it apart from a stored
		// -1.
		if (refData != null) {
			return refData.getSetting(key);
		}
		return -1;
	}

	public boolean isLayoutOn()
	{
		return layout != 0;
	}

	/**
	 * Adds a signed delta, clamps the result to [min_bpm, max_bpm] and reports whether bpm
	 * changed. With the defaults, 175 plus 10 becomes 180 and returns true, and a further +5
	 * leaves 180 and returns false.
	 */
	public boolean changeBpm(int value) {
		int oldBpm = bpm;
		bpm += value;
		if (bpm < min_bpm)
		{
			bpm = min_bpm;
		} else if (bpm > max_bpm)
		{
			bpm = max_bpm;
		}

		return oldBpm != bpm;
	}

	/**
	 * rest picks which beat index returns true: 1 the first, 2 the second, 3 the last, 4 the
	 * second-to-last, 5 every inner beat. For size 4 and rest 5, beats 1 and 2 return true, and
	 * rest 0 or any value outside 0..5 returns false.
	 */
	public boolean isAccentBeat(int beat, int size) {
		boolean accent = false;
		switch (rest) {
		case 0:
			break;
		case 1:
			accent = (beat == 0);
			break;
		case 2:
			accent = (beat == 1);
			break;
		case 3:
			accent = (beat == size - 1);
			break;
		case 4:
			accent = (beat == size - 2);
			break;
		case 5:
			accent = (beat != 0 && beat != size - 1);
			break;
		}
		return accent;
	}

	public boolean shouldPlay(int beat, Stroke bar) {
		int size = bar.count;
		MetronomeSettings settings = AppSettings.metronome;
		if (settings.enabled)
		{
			// Stays -1 when advanced is off or accent is outside 0..5, and is passed on unchanged
			// in that case.
			int appPatterns = -1;

            if (settings.advanced) {
                // bit mask of the strokes to match
                switch (accent)
                {
                case 0:
                    appPatterns = 1;
                    break;
                case 1:
                    appPatterns = 2;
                    break;
                case 2:
                    appPatterns = 4;
                    break;
                case 3:
                    appPatterns = 5;
                    break;
                case 4:
                    appPatterns = 8;
                    break;
                case 5:
                    appPatterns = 32;
                    break;
                }
            }
            return bar.matchesPattern(appPatterns, beat);
		}

		// When the metronome is disabled, accent picks the index directly: 0 first, 1 second, 2
		// last, 3 first or last, 4 second-to-last, 5 none. For a 4-beat bar with accent 4, only
		// beat 2 returns true.
		boolean res = false;
		switch (accent) {
		case 0:
			res = (beat == 0);
			break;
		case 1:
			res = (beat == 1);
			break;
		case 2:
			res = (beat == size - 1);
			break;
		case 3:
			res = (beat == 0 || beat == size - 1);
			break;
		case 4:
			res = (beat == size - 2);
			break;
		case 5:
			break;
		}
		return res;
	}

	/**
	 * Each value is cast from a boxed object, so a type or order mismatch throws and the method
	 * returns false. Fields assigned before the failure keep their new values.
	 */
	@Override
	public boolean readState(ObjectInputStream stream) {
		try {
			// One unused integer after hand_reverse_automatic is always discarded. Versions below
			// 2 stop after ad_last, and version 2 adds drum_sound_type_e, drum_sound_type_f and
			// fourteen more unused integers.
			long version = (long) stream.readObject();
			bpm = (int) stream.readObject();
			accent = (int) stream.readObject();
			beep = (int) stream.readObject();
			voice = (int) stream.readObject();
			layout = (int) stream.readObject();
			beep_sound_type_a = (int) stream.readObject();
			beep_sound_type_b = (int) stream.readObject();
			rest = (int) stream.readObject();
			bass = (int) stream.readObject();
			volume = (int) stream.readObject();
			drum_sound_type_c = (int) stream.readObject();
			drum_sound_type_d = (int) stream.readObject();
			drum_sound_grace_note = (int) stream.readObject();
			drum_sound_type_a = (int) stream.readObject();
			drum_sound_type_b = (int) stream.readObject();
			hand_reverse_automatic = (int) stream.readObject();
			((Integer) stream.readObject()).intValue();
			ready_count = (int) stream.readObject();
			one_plus = (int) stream.readObject();
			ad_last = (int) stream.readObject();
			if (version >= 2) {
				drum_sound_type_e = (int) stream.readObject();
				drum_sound_type_f = (int) stream.readObject();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
				((Integer) stream.readObject()).intValue();
			}

			// The remainder wraps each option into its number of choices, so a stored accent of 8
			// becomes 2; bpm and ad_last stay as read. Java's remainder keeps the sign, so a
			// negative stored value stays negative.
			accent %= 6;
			beep %= 4;
			voice %= 4;
			layout %= 2;
			beep_sound_type_a %= 6;
			beep_sound_type_b %= 6;
			rest %= 6;
			volume %= 5;
			bass %= 5;
			drum_sound_grace_note %= 7;
			drum_sound_type_a %= 6;
			drum_sound_type_b %= 6;
			drum_sound_type_c %= 6;
			drum_sound_type_d %= 6;
			drum_sound_type_e %= 6;
			drum_sound_type_f %= 6;
			hand_reverse_automatic %= 2;
			ready_count %= 3;
			one_plus %= 4;
			return true;
		}
		catch (Exception e)
		{
			// nothing to handle
		}
		return false;
	}

	/**
	 * Always writes version 2. Autoboxing stores the ints as Integer, which is what readState's
	 * casts expect. An exception returns false, possibly after part of the record has been
	 * written.
	 */
	@Override
	public boolean writeState(ObjectOutput stream) {
		try
		{
			int _v = 0;
			stream.writeObject(Long.valueOf(2));
			stream.writeObject(bpm);
			stream.writeObject(accent);
			stream.writeObject(beep);
			stream.writeObject(voice);
			stream.writeObject(layout);
			stream.writeObject(beep_sound_type_a);
			stream.writeObject(beep_sound_type_b);
			stream.writeObject(rest);
			stream.writeObject(bass);
			stream.writeObject(volume);
			stream.writeObject(drum_sound_type_c);
			stream.writeObject(drum_sound_type_d);
			stream.writeObject(drum_sound_grace_note);
			stream.writeObject(drum_sound_type_a);
			stream.writeObject(drum_sound_type_b);
			stream.writeObject(hand_reverse_automatic);
			// Fills the unused slots that readState skips, which keeps later fields at their
			// expected positions.
			stream.writeObject(_v);
			stream.writeObject(ready_count);
			stream.writeObject(one_plus);
			stream.writeObject(ad_last);
			stream.writeObject(drum_sound_type_e);
			stream.writeObject(drum_sound_type_f);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			stream.writeObject(_v);
			return true;
		}
		catch (Exception e)
		{
			// Nothing to handle
		}
		return false;
	}

	/**
	 * bass picks beat positions: 1 every fourth beat, 2 positions 0 and 2 of each eight, 3
	 * positions 0 and 1 of each eight, 4 positions 0 and 3 of each four. With bass 2, beat 10
	 * reduces to 2 and returns true.
	 */
	public boolean matchesPattern(int beat) {
		boolean res = false;
		switch (bass) {
		case 0:
			break;
		case 1:
			res = (beat % 4 == 0);
			break;
		case 2:
			beat %= 8;
			res = (0 == beat || beat == 2);
			break;
		case 3:
			beat %= 8;
			res = (0 == beat || beat == 1);
			break;
		case 4:
			beat %= 4;
			res = (0 == beat || beat == 3);
			break;
		}
		return res;
	}
}
