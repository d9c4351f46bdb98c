package app.jalrilin.generate;

import app.rhythm.MetronomeSettings;
import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;
import jalrilin.NoteList;

import java.util.ArrayList;

/**
 * Stroke patterns in terms of hands and stroke kinds, plus helpers that
 * lay out the strokes of a rhythm.
 * 
 * <br>
 * The lrPatterns array contains strings of letters indicating Left or Right
 * hand strokes.
 * <br>
 * The sdPatterns array contains symbols for strokes or doubles. S=stroke, D=double,
 * T=triple, and R/L being other hand.
 * <br>
 * Arrays are indexed by stroke count starting with zero, then by pattern index.
 * 
 */
public class StrokePatterns
{
    // Pattern of right and left hand strokes for a given number of strokes
    public static final String lrPatterns[][] = 
    {
        // Zero strokes
        { "" },
        // Single strokes
        { "R",  "L"},  
        // Two strokes
        { "RL",  "RR",  "LR" },
        // Triplets
        { "RLR",  "RRL",  "RLL",  "RRR",  "LRL" },
        // Four strokes
        { "RLRL",  "RRLL", "RRLR",  "RLLR", "RLRR", "LLRR" },
        // Five notes.
        { "RLRLR",  "RRLLR",  "RLLRR" },
        // Sixlets (six notes)
        { "RLRLRL",  "RLRLRR",  "RLLRRL",  "RLRRLL",  "RRLLRR", "RRRLLL" },
        // Seven notes
        { "RLRLRLR",  "RRLLRRL",  "RRRLLLR" },
        // Eight notes
        { "RLRLRLRL",  "RLRLRLRR",  "RRLLRRLL" },
        // Nine notes
        { "RLRLRLRLR",  "RRLLRRLLR" },
        // Ten notes
        { "RLRLRLRLRL",  "RRLLRRLLRR" },
        // 11 notes
        { "RLRLRLRLRLR",  "RRLLRRLLRRL" },
        // 12 notes
        { "RLRLRLRLRLRL", "RRLLRRLLRRLL" }, 
    };

    // Pattern of symbols to indicate which strokes in a group are doubles or triplets
    public static final String sdPatterns[][] = 
    {
        // Zero strokes
        { "" },                          
        // Single strokes
        { "S",  "S"},  
        // Two strokes
        { "SS",  "DD",  "SS" },
        // Triplets
        { "SSS",  "DDS",  "SDD",  "TTT",  "SSS" },
        // Four strokes
        { 
            "SSSS",  
            "DDDD", 
            "DDSS",
            "SDDS",
            "SSDD",
            "DDDD" 
        },
        // Five notes
        { "SSSSS",  
          "DDDDS", 
          "SDDDD", 
        },       

        // Sixlets (six notes)
        { "SSSSSS",   
            "SSSSDD",
            "SDDDDS",  
            "SSDDDD",  
            "DDDDDD",
            "TTTTTT" 
        },

        // Seven notes
        { 
            "SSSSSSS",
            "DDDDDDS",
            "TTTTTTS",
        },  

        // 8 notes
        { 
            "SSSSSSSS", 
            "SSSSSSDD", 
            "DDDDDDDD"
        },  

        // Nine notes
        { 
            "SSSSSSSSS",
            "DDDDDDDDR", 
        },  

        // 10 notes
        { 
            "SSSSSSSSSS",
            "DDDDDDDDDD", 
        },  

        // 11 notes
        { 
            "SSSSSSSSSSS",
            "DDDDDDDDDDL", 
        },  

        // 12 notes
        { 
            "SSSSSSSSSSSS",
            "DDDDDDDDDDDD",
         }                 
    };

    // Smallest grid step, in beats
    public static float baseUnit()
    {
        // All grid, tuplet and spacing checks scale from this quarter-beat step.
        return 0.25f;
    }

    public static float defaultSpacing(RhythmSettings rhythm)
    {
        // Rhythms of six or more beats get half-beat spacing; a null rhythm gets one beat.
        if (rhythm != null && rhythm.beatsPerBar >= 6) {
            return 0.5f;
        }
        return 1.0f;
    }

    // Number of beams drawn for a stroke of the given duration; tuplets get one less
    public static int beamCount(float duration, int count)
    {
        boolean tuplet = isTuplet(duration, count);
        // A duration of a whole beat or more draws no beams unless it is a tuplet, which gets one.
        if (duration >= 1.0f) {
            return tuplet ? 1 : 0;
        }
        // Thresholds halve per extra beam, e.g. 0.2 beats falls below 0.25 and gives 3 beams; a
        // tuplet at 0.2 gives 2.
        int beams;
        if (duration < 0.0625f) {
            beams = 5;
        } else if (duration < 0.125f) {
            beams = 4;
        } else if (duration < 0.25f) {
            beams = 3;
        } else if (duration < 0.5f) {
            beams = 2;
        } else {
            beams = 1;
        }
        return tuplet && beams > 1 ? beams - 1 : beams;
    }

    // Adds a stroke at the position; -1 if one is already there
    public static int addStroke(RhythmSettings rhythm, float position)
    {
        // Null rhythm returns 0, which is indistinguishable from inserting at index 0.
        if (rhythm == null) {
            return 0;
        }
        for (int i = 0; i < rhythm.bars.size(); i++) {
            // Exact float equality, so a position differing only by rounding is treated as new.
            if (rhythm.bars.get(i).position == position) {
                return -1;
            }
        }
        return insertStroke(rhythm, new Stroke(position, 0));
    }

    // Replaces all strokes: one stroke per beat with the given count, or a single stroke if count is 0
    public static int fillStrokes(RhythmSettings rhythm, int count)
    {
        // A fresh rhythm is filled when none is given, but the caller never sees it.
        if (rhythm == null) {
            rhythm = new RhythmSettings();
        }
        rhythm.bars.clear();
        if (count == 0) {
            // Count 0 means a single stroke at 0 whose count equals the beat total.
            rhythm.bars.add(new Stroke(0.0f, rhythm.beatsPerBar));
        } else {
            for (int beat = 0; beat < rhythm.beatsPerBar; beat++) {
                rhythm.bars.add(new Stroke(beat, count));
            }
        }
        normalize(rhythm);
        return count;
    }

    // Inserts the stroke in position order; returns its index, or -1 if it was dropped
    public static int insertStroke(RhythmSettings rhythm, Stroke stroke)
    {
        if (rhythm == null) {
            return 0;
        }
        for (int i = 0; i < rhythm.bars.size(); i++) {
            // Inserts before the first stroke that starts later, keeping position order; validate
            // may then remove it, hence the contains check.
            if (stroke.position < rhythm.bars.get(i).position) {
                rhythm.bars.add(i, stroke);
                validate(rhythm);
                if (!rhythm.bars.contains(stroke)) {
                    return -1;
                }
                return i;
            }
        }
        ArrayList<Stroke> strokes = rhythm.bars;
        // A stroke at or after every existing position is appended; normalize can reorder or drop
        // it, so the returned index is only a best guess.
        strokes.add(strokes.size(), stroke);
        normalize(rhythm);
        return rhythm.bars.size() - 1;
    }

    // Index of the stroke at (exact) or covering the position, or -1
    public static int findStroke(NoteList<Stroke> strokes, float position, boolean exact)
    {
        // Negative positions and null lists give -1.
        if (strokes != null && !(position < 0.0f)) {
            for (int i = 0; i < strokes.size(); i++) {
                Stroke stroke = strokes.get(i);
                if (exact && position == stroke.position) {
                    return i;
                }
                if (!exact) {
                    float start = stroke.position;
                    // Covering range is half-open: the start is included and start + duration is
                    // not.
                    if (position >= start && position < start + stroke.duration) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    // Counting label for a position: beat number, or "e", "n", "a" within a beat
    public static String countLabel(float position)
    {
        // Tolerance of about 1/60 beat absorbs float drift; only beats 0 to 6 are labelled, as "1"
        // to "7".
        float low = position - 0.01666f;
        float high = position + 0.01666f;
        for (int beat = 0; beat < 7; beat++) {
            float value = beat;
            if (value > low && value < high) {
                return Integer.toString(beat + 1);
            }
        }
        // Subtracts at most 7 whole beats, so positions of 8 beats or more never reduce into one
        // beat and get an empty label.
        for (int i = 0; i < 7; i++) {
            if (position >= 1.0f) {
                position -= 1.0f;
            }
        }
        float fractionLow = position - 0.01666f;
        float fractionHigh = position + 0.01666f;
        if (0.25f > fractionLow && 0.25f < fractionHigh) {
            return "e";
        }
        if (0.5f > fractionLow && 0.5f < fractionHigh) {
            return "n";
        }
        if (0.75f > fractionLow && 0.75f < fractionHigh) {
            return "a";
        }
        return "";
    }

    // True if the value is an exact multiple of the scaled base unit
    public static boolean isOnGrid(float value, float scale)
    {
        float step = baseUnit() * scale;
        // Repeated subtraction needs exact float arithmetic: 0.75 with step 0.25 reaches 0
        // exactly, but values not exactly representable drift past 0 and give false. A step of 0
        // or less returns false.
        for (; value >= 0.0f && step > 0.0f; value -= step) {
            if (value == 0.0f) {
                return true;
            }
        }
        return false;
    }

    public static boolean removeStrokes(RhythmSettings rhythm, float start, float end)
    {
        if (rhythm == null) {
            return false;
        }
        for (int i = 0; i < rhythm.bars.size(); i++) {
            Stroke stroke = rhythm.bars.get(i);
            // Recomputes the remove flag for every stroke, so earlier marks are overwritten.
            stroke.remove = overlaps(stroke, start, end);
        }
        return removeMarked(rhythm);
    }

    public static boolean isLeftHand(RhythmSettings rhythm, int index, int sub)
    {
        boolean left = false;
        if (rhythm != null && index >= 0 && index < rhythm.bars.size()) {
            String pattern = getLrPattern(rhythm.bars.get(index));
            if (pattern.length() > sub && pattern.charAt(sub) == 'L') {
                left = true;
            }
            // A flipped stroke mirrors its pattern, so R becomes left and L becomes right.
            if (rhythm.bars.get(index).flipped) {
                left = !left;
            }
        }
        return left;
    }

    public static boolean hasAccent(Stroke stroke)
    {
        MetronomeSettings metronome = AppSettings.metronome;
        if (metronome == null) {
            return false;
        }
        // Accent mode 0 turns all accents off.
        if (metronome.rest == 0) {
            return false;
        }
        for (int i = 0; i < stroke.count; i++) {
            if (AppSettings.metronome.isAccentBeat(i, stroke.count)) {
                return true;
            }
        }
        return false;
    }

    // True if the stroke starts or ends strictly inside the range
    public static boolean overlaps(Stroke stroke, float start, float end)
    {
        float position = stroke.position;
        if (position > start && position < end) {
            return true;
        }
        float finish = stroke.position + stroke.duration;
        // Strokes that exactly match or enclose the range without either edge falling strictly
        // inside do not count.
        return finish > start && finish < end;
    }

    public static boolean isTooDense(Stroke stroke, int extra)
    {
        if (stroke != null) {
            int count = stroke.count;
            if (count + extra > 0) {
                float duration = stroke.duration;
                // Fewer than 0.11 beat per sub-stroke counts as too dense, e.g. 4 strokes in 0.4
                // beats gives 0.1.
                if (duration > 0.0f && duration / (count + extra) < 0.11f) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getLrPattern(Stroke stroke)
    {
        if (stroke != null) {
            int count = stroke.count;
            // Count 0 and out-of-range counts or patterns give "", which callers treat as a single
            // right stroke.
            if (count != 0 && count < lrPatterns.length) {
                int pattern = stroke.pattern;
                if (pattern < lrPatterns[count].length) {
                    return lrPatterns[count][pattern];
                }
            }
        }
        return "";
    }

    // True if a multi-stroke duration is not a power-of-two multiple of the base unit
    public static boolean isTuplet(float duration, int count)
    {
        if (count != 0 && count != 1) {
            float unit = baseUnit();
            // Durations of 1/16 to 16 times the base unit, doubling each time, are plain; anything
            // else with two or more strokes is a tuplet, e.g. 3 strokes in 0.75 beat.
            if (duration != 16.0f * unit && duration != 8.0f * unit && duration != 4.0f * unit
                    && duration != 2.0f * unit && duration != unit && duration != 0.5f * unit
                    && duration != 0.25f * unit && duration != 0.125f * unit && duration != unit * 0.0625f) {
                return true;
            }
        }
        return false;
    }

    protected static boolean removeMarked(RhythmSettings rhythm)
    {
        if (rhythm == null) {
            return false;
        }
        boolean removed = false;
        for (int i = 0; i < rhythm.bars.size(); i++) {
            if (rhythm.bars.get(i).remove) {
                // Stepping i back after removal keeps the next stroke from being skipped, since
                // validate may also have changed the list.
                rhythm.bars.remove(i);
                validate(rhythm);
                i--;
                removed = true;
            }
        }
        if (removed) {
            normalize(rhythm);
        }
        return removed;
    }

    public static boolean isSingleStroke(RhythmSettings rhythm, int index, int sub)
    {
        if (rhythm != null && index >= 0 && index < rhythm.bars.size()) {
            Stroke stroke = rhythm.bars.get(index);
            if (stroke != null) {
                int count = stroke.count;
                if (count != 0 && count < sdPatterns.length) {
                    int pattern = stroke.pattern;
                    if (pattern < sdPatterns[count].length) {
                        String symbols = sdPatterns[count][pattern];
                        // Out-of-range inputs default to true, treating the sub-stroke as a
                        // single.
                        return symbols.length() > sub && symbols.charAt(sub) == 'S';
                    }
                }
            }
        }
        return true;
    }

    // Refills the rhythm with the next stroke count per beat, up to 4
    public static int nextDivision(RhythmSettings rhythm)
    {
        normalize(rhythm);
        int count = 1;
        if (rhythm != null) {
            ArrayList<Stroke> strokes = rhythm.bars;
            if (strokes != null && strokes.size() > 0) {
                // Division is taken from the first stroke only and capped at 4, so after 4 it
                // stays at 4.
                count = Math.min(rhythm.bars.get(0).count + 1, 4);
            }
        }
        fillStrokes(rhythm, count);
        return count;
    }

    public static boolean isSimple(Stroke stroke)
    {
        // Two strokes across three quarters of a beat are always treated as not simple.
        if (stroke.count == 2 && stroke.duration == 0.75f) {
            return false;
        }
        // Divides by count, so a stroke with count 0 gives an infinite or NaN value and is never
        // simple.
        return isOnGrid(stroke.position, 1.0f) && isOnGrid(stroke.duration / stroke.count, 0.5f);
    }

    // Cleans up the strokes, makes sure one starts at 0 and recomputes the hands
    public static void normalize(RhythmSettings rhythm)
    {
        if (rhythm == null) {
            rhythm = new RhythmSettings();
        }
        validate(rhythm);
        // Guarantees the rhythm starts at 0 by inserting an empty stroke there when the first
        // stroke starts later.
        if (rhythm.bars.size() > 0 && rhythm.bars.get(0).position != 0.0f) {
            addStroke(rhythm, 0.0f);
            validate(rhythm);
        }
        // Hands are recomputed only after the list is settled, since they depend on each
        // neighbour's final pattern.
        StrokeGrouper.markGroups(rhythm.bars);
        assignHands(rhythm);
    }

    private static void assignHands(RhythmSettings rhythm)
    {
        // Starting with L means the first stroke, which begins with R by default, is never
        // flipped.
        char previous = 'L';
        for (int i = 0; i < rhythm.bars.size(); i++) {
            Stroke stroke = rhythm.bars.get(i);
            String pattern = getLrPattern(stroke);
            if (pattern.length() == 0) {
                pattern = "R";
            }
            char first = pattern.charAt(0);
            // Swap hands when a stroke would start with the hand that ended the previous one
            boolean flip = i != 0 && AppSettings.metronome.hand_reverse_automatic == 0 && first == previous;
            stroke.flipped = flip;
            for (int sub = 0; sub < stroke.count; sub++) {
                stroke.doubled[sub] = AppSettings.metronome.shouldPlay(sub, stroke);
                stroke.leftHand[sub] = isLeftHand(rhythm, i, sub);
                stroke.single[sub] = isSingleStroke(rhythm, i, sub);
                stroke.accented[sub] = AppSettings.metronome.isAccentBeat(sub, stroke.count);
            }
            previous = pattern.charAt(pattern.length() - 1);
            if (flip) {
                // The flipped stroke's last hand is mirrored too, so the next stroke compares
                // against the hand actually played.
                previous = previous == 'R' ? 'L' : 'R';
            }
        }
    }

    // Computes durations and sub-stroke times; marks overlapping strokes for removal
    protected static void computeTiming(RhythmSettings rhythm)
    {
        if (rhythm.bars.size() == 0) {
            return;
        }
        // Each duration is the gap to the next stroke; a stroke that starts at or after its
        // successor is marked for removal.
        for (int i = 0; i < rhythm.bars.size() - 1; i++) {
            Stroke stroke = rhythm.bars.get(i);
            float next = rhythm.bars.get(i + 1).position;
            if (next < stroke.position) {
                stroke.remove = true;
            } else {
                stroke.duration = next - stroke.position;
                if (stroke.duration <= 0.0f) {
                    stroke.remove = true;
                }
            }
        }
        Stroke last = rhythm.bars.get(rhythm.bars.size() - 1);
        // The last stroke always runs to the end of the rhythm.
        last.duration = rhythm.beatsPerBar - last.position;
        for (int i = 0; i < rhythm.bars.size(); i++) {
            Stroke stroke = rhythm.bars.get(i);
            if (!stroke.remove) {
                int count = stroke.count;
                stroke.spacing = count == 0 ? 0.0f : stroke.duration / count;
                for (int sub = 0; sub < stroke.count; sub++) {
                    stroke.times[sub] = stroke.position + stroke.spacing * sub;
                    stroke.beatTimes[sub] = stroke.times[sub];
                    // Reduces the time to its offset within a beat, e.g. 2.5 becomes 0.5.
                    while (stroke.beatTimes[sub] >= 1.0f) {
                        stroke.beatTimes[sub] -= 1.0f;
                    }
                }
            }
        }
        for (Stroke stroke : rhythm.bars) {
            if (isTooDense(stroke, 0)) {
                // Only one sub-stroke is dropped per pass; times computed above are not redone.
                stroke.count--;
            }
        }
    }

    // Clamps stroke values, then recomputes timing until nothing more is removed
    private static void validate(RhythmSettings rhythm)
    {
        if (rhythm.bars.size() == 0) {
            return;
        }
        for (int i = 0; i < rhythm.bars.size(); i++) {
            Stroke stroke = rhythm.bars.get(i);
            if (stroke.position < 0.0f) {
                stroke.position = 0.0f;
            }
            // Strokes starting on or after the last beat are removed; the rest have count clamped
            // to 0–9 and pattern kept in range for lrPatterns.
            if (stroke.position >= rhythm.beatsPerBar) {
                stroke.remove = true;
            } else {
                if (stroke.count < 0) {
                    stroke.count = 0;
                } else if (stroke.count > 9) {
                    stroke.count = 9;
                }
                if (stroke.pattern < 0) {
                    stroke.pattern = 0;
                } else if (stroke.pattern >= lrPatterns[stroke.count].length) {
                    stroke.pattern = lrPatterns[stroke.count].length - 1;
                }
            }
        }
        // Removal changes neighbours' durations, so timing is recomputed until a pass removes
        // nothing.
        do {
            computeTiming(rhythm);
        } while (removeMarked(rhythm));
    }

}
