/*
 * Scans a stroke list and labels short runs of consecutive strokes whose counts, kinds, positions
 * and pattern strings match one of a fixed set of layouts, writing the layout id into jalrilin and
 * a running number into groupId. markGroups clears both fields. Then, at each untagged, unaccented
 * stroke, it takes a window of up to six following strokes, records duration checks in a valid
 * array and calls matchJalrilin. matchJalrilin tries the layouts in a fixed order, and the first
 * hit tags the window through tagStrokes, so markGroups skips the later strokes that window
 * covered.
 */
package app.jalrilin.generate;

import app.rhythm.Stroke;
import jalrilin.NoteList;

/**
 * Tags runs of strokes that match a known jalrilin layout with a category id (group) and a running
 * instance number (groupId).
 */
public class StrokeGrouper {
	
	/**
	 * Shared across all calls: tagStrokes bumps it before each tag, so the first group gets 2, and
	 * the modulo wraps 99998 + 1 to 0, the same value markGroups writes for untagged strokes.
	 */
	static int count = 1; 

	public static void markGroups(NoteList<Stroke> strokes) {
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = strokes.get(i);
			
			stroke.jalrilin = 0;
			stroke.groupId = 0;
		}
		
		for (int i = 0; i < strokes.size(); i++) {
			// Skips strokes an earlier window already tagged, and accented strokes; an accented
			// stroke can still be tagged as part of a window that starts before it.
			if (! (strokes.get(i).jalrilin == 0) || StrokePatterns.hasAccent(strokes.get(i)))
				continue;
		
			Stroke[] temp = new Stroke[6];
			
			for (int i2 = 0; i2 < temp.length; i2++) {
				// Slots past the end of the list stay null; since the window is contiguous, a
				// non-null slot means every earlier slot is non-null too.
				temp[i2] = i + i2 >= strokes.size() ? null : strokes.get(i + i2);
			}
			
			if (temp[0] == null)
				return;
			
			boolean[] valid = new boolean[6];
			
			valid[0] = true;
			
			if (temp[0] != null && temp[1] != null && temp[0].duration == temp[1].duration)
				valid[1] = true;
			
			// Any one of the three durations must equal the sum of the other two; durations 0.5,
			// 0.25, 0.25 pass because 0.5 = 0.25 + 0.25.
			if (temp[2] != null && ((temp[0].duration == temp[1].duration + temp[2].duration) || (temp[1].duration == temp[0].duration + temp[2].duration) || (temp[2].duration == temp[0].duration + temp[1].duration)))
				valid[2] = true;
			
			// The fourth stroke must have the first's duration and start exactly three durations
			// after it, compared as exact floats.
			if (temp[3] != null && temp[3].duration == temp[0].duration && temp[3].position == temp[0].position + temp[0].duration * 3.0F)
				valid[3] = true;
			
			matchJalrilin(temp, valid);
		}
	}
	
	/**
	 * Position is compared with exact float equality, and the pattern check uses the string
	 * StrokePatterns.getLrPattern builds from the stroke.
	 */
	private static boolean matchesStroke(Stroke temp, float position, int count, String name, int kind, int dur) {
		if (temp == null || temp.position != position || temp.count != count || temp.kind != kind) {
			return false;
		}
		return StrokePatterns.getLrPattern(temp).equals(name);
	}
	
	/**
	 * Tags only the first length slots of the window, skipping nulls, and returns the match flag
	 * unchanged, so a caller can test and tag in one condition.
	 */
	private static boolean tagStrokes(Stroke[] strokes, boolean value, int id, int length) {
		if (value) {
			count++;
			count = count % 99999;
			for (int i = 0; i < length; i++) {
				if (strokes[i] != null) {
					strokes[i].jalrilin = id;
					strokes[i].groupId = count;
				}
			}
		}
		return value;
	}

	private static boolean matchJalrilin(Stroke[] temp, boolean[] valid) {
		// position2 is where the second stroke must start, right after the first; position4 is two
		// durations in; position6 is the third stroke's own position when valid[2] holds, and
		// three durations in otherwise.
		float position1 = temp[0].position;
		float position2 = temp[0].position + temp[0].duration;
		float position4 = temp[0].position + temp[0].duration * 2.0F;
		float position5 = temp[0].position + temp[0].duration * 3.0F;
		
		boolean double2 = valid[1];
		boolean triple3 = valid[2];
		boolean quadruple4 = valid[3];
		
		float position6 = valid[2] ? temp[2].position : position5;
		
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 8, "RLRLRLRL", 0, 32), 256 , 1)) return true;
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 3, "RLR", 0, 32))) && (matchesStroke(temp[1], position2, 1, "L", 0, 32)), 257 , 2)) return true;
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 6, "RLRLRL", 0, 32))) && (matchesStroke(temp[1], position2, 1, "R", 0, 32)), 258 , 2)) return true;
		
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 6, "RRRLLL", 0, 32), 512 , 1)) return true;
		// 512 is recognised in two shapes: the single six-count stroke above, or two three-count
		// RRR strokes back to back.
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 3, "RRR", 0, 32))) && (matchesStroke(temp[1], position2, 3, "RRR", 0, 32)), 512 , 2)) return true;
		
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 4, "RRLL", 0, 32))) && (matchesStroke(temp[1], position2, 1, "R", 0, 1)), 1025 , 2)) return true;
		// 1026 and 1027 need only valid[2]; valid[1] is not checked for them.
		if (tagStrokes(temp, (((triple3) && (matchesStroke(temp[0], position1, 1, "R", 0, 1))) && (matchesStroke(temp[1], position2, 4, "LLRR", 0, 32))) && (matchesStroke(temp[2], position6, 1, "L", 0, 1)), 1026 , 3)) return true;
		if (tagStrokes(temp, (((triple3) && (matchesStroke(temp[0], position1, 4, "RRLL", 0, 32))) && (matchesStroke(temp[1], position2, 2, "RR", 0, 32))) && (matchesStroke(temp[2], position6, 1, "L", 0, 1)), 1027 , 3)) return true;
		// 1028 is tested before 1024 because both begin with the same eight-count RRLLRRLL stroke;
		// in the other order, every 1028 window would be tagged as the one-stroke 1024.
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 8, "RRLLRRLL", 0, 32))) && (matchesStroke(temp[1], position2, 1, "R", 0, 1)), 1028 , 2)) return true;
		if (tagStrokes(temp, ((((quadruple4) && (matchesStroke(temp[0], position1, 4, "RRLL", 0, 32))) && (matchesStroke(temp[1], position2, 4, "RRLL", 0, 32))) && (matchesStroke(temp[2], position4, 4, "RRLL", 0, 32))) && (matchesStroke(temp[3], position6, 1, "R", 0, 32)), 1030 , 4)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 8, "RRLLRRLL", 0, 32), 1024 , 1)) return true;

		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RLRR", 0, 1), 2048 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 6, "RLRLRR", 0, 32), 2049 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 8, "RLRLRLRR", 0, 32), 2050 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 6, "RLRRLL", 0, 32), 2051 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RRLR", 0, 8), 2052 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RLLR", 0, 4), 2053 , 1)) return true;

		if (tagStrokes(temp, matchesStroke(temp[0], position1, 1, "R", 1, 32), 4096 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 3, "RLR", 1, 1), 4097 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RRLL", 9, 9), 4098 , 1)) return true;
		if (tagStrokes(temp, ((double2) && (matchesStroke(temp[0], position1, 4, "RLRL", 1, 2))) && (matchesStroke(temp[1], position2, 1, "R", 1, 32)), 4099 , 2)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RLRR", 1, 1), 4100 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RRLR", 1, 1), 4101 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 6, "RLRRLL", 1, 1), 4102 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 4, "RLRL", 5, 5), 4103 , 1)) return true;
		if (tagStrokes(temp, matchesStroke(temp[0], position1, 3, "RRL", 1, 1), 4104 , 1)) return true;

		// No layout matched, so nothing is tagged and the counter is unchanged.
		return false;
	}

}
