package app.rhythm;

import app.jalrilin.generate.StrokePatterns;

import java.util.Arrays;

/**
 * One group of strokes of a pattern: count notes spread over duration beats from position, with
 * the hands of lrPatterns[count][pattern], flam bits in kind and accent bits in mode.
 */
public class Stroke {

    public float position;
    public float duration;
    public int count;
    public int pattern;
    public int kind;
    public int mode;

    // Rudiment id and running group number tagged by StrokeGrouper
    public int jalrilin;
    public int groupId;

    public boolean remove;
    public boolean flipped;
    public boolean hasNote;

    // Layout written back by the views while drawing
    public float spacing;
    public float beatX;
    /**
     * Every per-note array has 12 slots, so count must not go above 12.
     */
    public final float[] noteX = new float[12];
    public final float[] noteY = new float[12];

    // Playback marks; a negative hit time means the note was not hit
    public final float[] hitTimes = new float[12];
    public final boolean[] hits = new boolean[12];
    public final boolean[] cues = new boolean[12];

    // Per-note values recomputed by StrokePatterns.normalize
    public final boolean[] leftHand = new boolean[12];
    public final boolean[] doubled = new boolean[12];
    public final boolean[] accented = new boolean[12];
    public final boolean[] single = new boolean[12];
    public final boolean[] rests = new boolean[12];
    public final float[] times = new float[12];
    public final float[] beatTimes = new float[12];
    public final int[] levels = new int[12];

    public Stroke() {
        // -1 marks each note as not hit; drawStrokeHit skips any time at or below 0.
        Arrays.fill(hitTimes, -1.0f);
    }

    public Stroke(float position, int count) {
        this();
        this.position = position;
        this.count = count;
    }

    /**
     * hands selects the pattern by its index in lrPatterns[count]; a hand string that is not
     * there gives pattern 0.
     */
    public Stroke(float position, int count, String hands, int kind, int mode) {
        this(position, count);
        // count indexes lrPatterns directly, so it must be a row of that table.
        pattern = Math.max(Arrays.asList(StrokePatterns.lrPatterns[count]).indexOf(hands), 0);
        this.kind = kind;
        this.mode = mode;
    }

    // A grace note (flam) comes before note i
    public boolean hasCue(int i) {
        // For example, kind 5 (binary 101) puts a cue before notes 0 and 2.
        return ((kind >> i) & 1) != 0;
    }

    // Accent bit of the beat, within the mask; -1 takes every bit
    public boolean matchesPattern(int mask, int beat) {
        // For example, mode 6 (binary 110) with mask -1 is true for beat 1 and false for beat 0.
        return (((mode & mask) >> beat) & 1) != 0;
    }
}
