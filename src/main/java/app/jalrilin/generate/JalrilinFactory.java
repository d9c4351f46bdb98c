/*
 * Generates drum patterns for a bar by drawing integer jalrilin ids at random, expanding each id
 * into a fixed list of strokes laid out over a whole bar, and splicing those strokes into a beat
 * range of the given RhythmSettings. fillFromTable drives the process: it draws ids with
 * pickValidJalrilin, placeSegments turns a boolean mask over the bar's beats into contiguous beat
 * ranges, and placeJalrilin builds the strokes with createStrokes and passes them to placeStrokes.
 * placeStrokes rescales the layout into the range, clears what was there through StrokePatterns
 * and inserts the new strokes. The settings are edited in place, so every successful placement
 * stays in the bar even when a later step fails.
 */
package app.jalrilin.generate;

import android.util.Log;
import shared.drum.rudiment.data.PatternTables;
import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;
import jalrilin.NoteList;
import jalrilin.JalrilinNames;

/**
 * Builds stroke layouts from integer jalrilin ids and places them into bar segments of the
 * settings.
 */
public class JalrilinFactory extends JalrilinNames {

	/**
	 * Rolls RandomUtil.nextInt(100): a roll below 45 gives a single id, below 85 a double id, and
	 * anything else a basic id.
	 */
	public static int pickCategory() {
		int choice = RandomUtil.nextInt(100);

		if (choice < 45) {
			return pickSingleJalrilin();
		}

		if (choice < 85) {
			return pickDoubleJalrilin();
		}

		return pickBasicJalrilin();
	}

	/**
	 * Positions are in beats across a full bar of the given length and are scaled later by
	 * placeStrokes into the target range; for beats = 4, half is 2.0 and the quarters are 1.0 and
	 * 3.0.
	 */
	public static NoteList<Stroke> createStrokes(int jalrilin, int beats) {
		NoteList<Stroke> strokes = new NoteList<>();

		float half = beats * 0.5F;
		float firstQuarter = beats * 0.25F;
		float thirdQuarter = beats * 0.75F;

		switch (jalrilin) {
			case 256: {
				strokes.add(new Stroke(0.0F, 8, "RLRLRLRL", 0, 32));
				break;
			}
			case 257: {
				strokes.add(new Stroke(0.0F, 3, "RLR", 0, 32));
				strokes.add(new Stroke(half, 1, "L", 0, 32));
				break;
			}
			case 258: {
				strokes.add(new Stroke(0.0F, 6, "RLRLRL", 0, 32));
				strokes.add(new Stroke(half, 1, "R", 0, 32));
				break;
			}

			case 512: {
				strokes.add(new Stroke(0.0F, 6, "RRRLLL", 0, 32));
				break;
			}
			case 999: {
				strokes.add(new Stroke(0.0F, 8, "RRLLRRLL", 0, 32));
				strokes.add(new Stroke(half, 1, "R", 0, 1));
				break;
			}
			case 1024: {
				strokes.add(new Stroke(0.0F, 8, "RRLLRRLL", 0, 32));
				break;
			}
			case 1025: {
				strokes.add(new Stroke(0.0F, 4, "RRLL", 0, 32));
				strokes.add(new Stroke(half, 1, "R", 0, 1));
				break;
			}
			case 1026: {
				strokes.add(new Stroke(0.0F, 1, "R", 0, 1));
				strokes.add(new Stroke(firstQuarter, 4, "LLRR", 0, 32));
				strokes.add(new Stroke(thirdQuarter, 1, "L", 0, 1));
				break;
			}
			case 1027: {
				strokes.add(new Stroke(0.0F, 4, "RRLL", 0, 32));
				strokes.add(new Stroke(half, 2, "RR", 0, 32));
				strokes.add(new Stroke(thirdQuarter, 1, "L", 0, 1));
				break;
			}
			case 1028: {
				strokes.add(new Stroke(0.0F, 8, "RRLLRRLL", 0, 32));
				strokes.add(new Stroke(half, 1, "R", 0, 1));
				break;
			}
			case 1030: {
				strokes.add(new Stroke(0.0F, 4, "RRLL", 0, 32));
				strokes.add(new Stroke(firstQuarter, 4, "RRLL", 0, 32));
				strokes.add(new Stroke(half, 4, "RRLL", 0, 32));
				strokes.add(new Stroke(thirdQuarter, 1, "R", 0, 32));
				break;
			}
			case 2048: {
				strokes.add(new Stroke(0.0F, 4, "RLRR", 0, 1));
				break;
			}
			case 2049: {
				strokes.add(new Stroke(0.0F, 6, "RLRLRR", 0, 1));
				break;
			}
			case 2050: {
				strokes.add(new Stroke(0.0F, 8, "RLRLRLRR", 0, 1));
				break;
			}
			case 2051: {
				strokes.add(new Stroke(0.0F, 6, "RLRRLL", 0, 1));
				break;
			}
			case 2052: {
				strokes.add(new Stroke(0.0F, 4, "RRLR", 0, 8));
				break;
			}
			case 2053: {
				strokes.add(new Stroke(0.0F, 4, "RLLR", 0, 4));
				break;
			}

			case 4096: {
				strokes.add(new Stroke(0.0F, 1, "R", 1, 32));
				break;
			}
			case 4097: {
				strokes.add(new Stroke(0.0F, 3, "RLR", 1, 1));
				break;
			}
			case 4098: {
				strokes.add(new Stroke(0.0F, 4, "RRLL", 9, 9));
				break;
			}
			case 4099: {
				strokes.add(new Stroke(0.0F, 4, "RLRL", 1, 2));
				strokes.add(new Stroke(half, 1, "R", 1, 32));
				break;
			}
			case 4100: {
				strokes.add(new Stroke(0.0F, 4, "RLRR", 1, 1));
				break;
			}
			case 4101: {
				strokes.add(new Stroke(0.0F, 4, "RRLR", 1, 1));
				break;
			}
			case 4102: {
				strokes.add(new Stroke(0.0F, 6, "RLRRLL", 1, 1));
				break;
			}
			case 4103: {
				strokes.add(new Stroke(0.0F, 4, "RLRL", 5, 5));
				break;
			}
			case 4104: {
				strokes.add(new Stroke(0.0F, 3, "RRL", 1, 1));
				break;
			}
			// These ids, like the 8192 group below, yield an empty list without logging, which
			// placeStrokes then rejects.
			case 4105: {
				break;
			}
			case 4106: {
				break;
			}

			case 8192: {
				break;
			}
			case 8193: {
				break;
			}
			case 8194: {
				break;
			}
			case 8195: {
				break;
			}
			case 8196: {
				break;
			}
			case 8197: {
				break;
			}
			case 8198: {
				break;
			}
			case 8199: {
				break;
			}

			case 8200: {
				break;
			}

			case 16385: {
				strokes.add(new Stroke(0.0F, 1, "R", 0, 32));
				break;
			}
			case 16386: {
				strokes.add(new Stroke(0.0F, 0, "R", 0, 32));
				break;
			}

			// Any other id is logged and also yields an empty list.
			default: {
				Log.d("-_-", "GetJalrilin Failed : " + jalrilin);
			}
		}

		return strokes;
	}

	public static boolean fillFromTable(RhythmSettings s) {
		if (s == null) {
			return false;
		}

		// First pass: each beat gets a one-hot mask and up to five tries to place a freshly drawn
		// id on that beat alone; the mask has 7 slots, so beat indices here run 0 to 6.
		for (int i = 0; i < s.beatsPerBar; ++i) {
			boolean[] timeSigTemp = {false, false, false, false, false, false, false};
			timeSigTemp[i] = true;

			for (int j = 0; j < 5; ++j) {
				if (placeSegments(s, pickValidJalrilin(), timeSigTemp)) {
					break;
				}
			}
		}

		// Second pass: one id is drawn and reused for every attempt, while a random row of the
		// PatternTables set for the bar length marks the beats it covers.
		int jalrilin = pickValidJalrilin();
		pickValidJalrilin();
		boolean[][] table = null;

		switch (s.beatsPerBar) {
			case 2: {
				table = PatternTables.pairs;
				break;
			}
			case 3: {
				table = PatternTables.triples;
				break;
			}
			case 4:
				table = PatternTables.quads;
				break;
			case 5:
				table = PatternTables.quints;
				break;
			default:
				// A bar length outside 2 to 5 returns false here, after the first pass has already
				// edited the bar.
				return false;
		}

		// Up to five rows are tried; the first row that places at least one range returns true.
		for (int i = 0; i < 5; ++i) {
			if (placeSegments(s, jalrilin, table[RandomUtil.nextInt(table.length)])) {
				return true;
			}

		}

		return false;
	}

	public static boolean placeJalrilin(RhythmSettings settings, int jalrilinIndex, float start, float end) {
		NoteList<Stroke> strokes = createStrokes(jalrilinIndex, settings.beatsPerBar);
		return placeStrokes(settings, strokes, start, end);
	}

	/**
	 * Each maximal run of true flags becomes one range [start, end), where end is the first
	 * unmarked beat, or beatsPerBar if the run reaches the end of the bar or of the mask. For
	 * beatsPerBar 4 and mask {false, true, true, false}, the run starts at 1 and stops at 3,
	 * placing over [1, 3). The result is true only when at least one range was placed. A failed
	 * placement returns false at once, and earlier ranges stay in the bar.
	 */
	public static boolean placeSegments(RhythmSettings settings, int jalrilin, boolean[] segments) {
		if (settings == null) {
			return false;
		}

		boolean success = false;

		int t = 0;

		while (t < settings.beatsPerBar) {
			if ((t < segments.length) && (segments[t])) {
				float start = t;
				float end = settings.beatsPerBar;

				// skip the following marked beats; the segment ends at the first unmarked one
				for (++t; (t < settings.beatsPerBar) && (t < segments.length); ++t) {
					if (!segments[t]) {
						end = t;
						break;
					}
				}

				if (start < end) {
					if (!placeJalrilin(settings, jalrilin, start, end)) {
						return false;
					}
					success = true;
				}
			}
			// After a run, t already sits on the unmarked beat or the bar end, so this step passes
			// over a beat known to be unmarked.
			++t;
		}

		return success;
	}

	public static boolean placeStrokes(RhythmSettings settings, NoteList<Stroke> strokes, float start, float end) {
		if ((strokes == null) || (strokes.size() == 0) || (start >= end) || (start >= settings.beatsPerBar)) {
			return false;
		}

		// rudStart is the position of the entry findStroke returns for start, or 0 when it returns
		// -1; after the range is cleared, boundary strokes are added there and at end.
		int barIndex = StrokePatterns.findStroke(settings.bars, start, false);
		float rudStart = barIndex != -1 ? settings.bars.get(barIndex).position : 0.0F;

		StrokePatterns.removeStrokes(settings, start, end);

		StrokePatterns.addStroke(settings, rudStart);
		StrokePatterns.addStroke(settings, end);

		// Maps the full-bar layout into the range: with beatsPerBar 4 and range [1, 3), scale is
		// 0.5, so a stroke at 2.0 lands at 2 * 0.5 + 1 = 2.0.
		float scale = (end - start) / settings.beatsPerBar;

		// Positions are rewritten on the list's own Stroke objects; placeJalrilin builds a new
		// list with createStrokes for each call.
		for (int i = 0; i < strokes.size(); ++i) {
			Stroke stroke = strokes.get(i);
			stroke.position = (stroke.position * scale + start);

			// On a failed insert, strokes already inserted stay in the bar, and normalize still
			// runs before false is returned.
			if (StrokePatterns.insertStroke(settings, stroke) == -1) {
				StrokePatterns.normalize(settings);
				return false;
			}

		}

		StrokePatterns.normalize(settings);

		return true;
	}

	/**
	 * Starts from a basic id; each round, a roll below 30 picks single, below 60 double, below 90
	 * triplet, and a higher roll keeps the previous value, so a basic id can come only from the
	 * initial pick. It loops until needsRetry accepts the id.
	 */
	public static int pickValidJalrilin() {
		int jalrilin = pickBasicJalrilin();

		for (;;) {
			int choice = RandomUtil.nextInt(100);

			if (choice < 30) {
				jalrilin = pickSingleJalrilin();
			} else if (choice < 60) {
				jalrilin = pickDoubleJalrilin();
			} else if (choice < 90) {
				jalrilin = pickTripletJalrilin();
			}

			if (!needsRetry(jalrilin)) {
				return jalrilin;
			}
		}
	}

	/**
	 * 4096 and 4102 have layouts in createStrokes but are not offered here.
	 */
	public static int pickTripletJalrilin() {
		int[] values = {4097, 4098, 4099, 4100, 4101, 4103, 4104};

		return values[RandomUtil.nextInt(values.length)];
	}

	public static int pickDoubleJalrilin() {
		int[] values = {2048, 2049, 2050, 2051, 2052, 2053};

		return values[RandomUtil.nextInt(values.length)];
	}

	public static int pickBasicJalrilin() {
		int[] values = {256, 257, 258};

		return values[RandomUtil.nextInt(values.length)];
	}

	public static int pickSingleJalrilin() {
		int[] values = {1024, 1025, 1026, 1027, 1028, 1030};

		return values[RandomUtil.nextInt(values.length)];
	}

	/**
	 * Maps only the six base ids, 256 through 16384, to indices 0 to 5.
	 */
	public static int indexOfCategory(int category) {
		switch (category) {
			case 256:
				return 0;
			case 1024:
				return 1;
			case 2048:
				return 2;
			case 4096:
				return 3;
			case 8192:
				return 4;
			// Returns -1 for anything but these exact base values, including all specific jalrilin
			// ids.
			case 16384:
				return 5;
		}

		return -1;
	}

	/**
	 * Ids that pickValidJalrilin must reject.
	 */
	public static boolean needsRetry(int jalrilin) {
		// 258 is a basic id, and 1028 and 1030 are single ids, so the pickers do return them, and
		// each one costs another round.
		switch (jalrilin) {
			case 258: {
				return true;
			}
			case 1028: {
				return true;
			}
			case 1030: {
				return true;
			}
		}
		return false;
	}

}
