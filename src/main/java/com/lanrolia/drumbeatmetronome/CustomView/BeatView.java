/*
 * Tracks the playback position of a repeating beat pattern by wall-clock time and turns each
 * redraw into one step of that timeline. setPlaying stamps the current time and sets beatDeadline
 * to that time plus a start delay. Each onDraw then calls updateBeat, which gets the phase in
 * beats from the elapsed seconds and bpm. It marks the beats passed since the previous frame on
 * the pattern and reports the crossed note through the onBeatRange and onBeatStep hooks.
 * lastBeatPos carries the previous frame's phase between calls, and a phase that goes down counts
 * as a completed cycle.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.rhythm.BaseSettings;
import app.rhythm.MetronomeSettings;
import jalrilin.NoteTables;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.Defaults;

public abstract class BeatView
	extends PatternView {

	/**
	 * Time in milliseconds at which beat zero falls; getElapsedSeconds measures from it.
	 */
	public long beatDeadline = 0;

	protected float lastBeatPos = 0;
	public int beatCount = 0;
	private long lastTime = 0;

	public BeatView(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	final int findNoteIndex(float lastBeatPos, float beatPos) {
		// wrap around if needed
		int wrapCount = 0;
		float lbpOffset = 0;
		float lbp = lastBeatPos, bp = beatPos;

		// Both positions are shifted down together by whole beats until both are below 1. For
		// example, 2.9 and 3.1 become -0.1 and 0.1, with wrapCount 3 and lbpOffset 3.0.
		if (lastBeatPos <= beatPos) {
			while(lbp >= 1.0f || bp >= 1.0f) {
				lbp--;
				bp--;
				wrapCount++;
				lbpOffset += 1.0f;
			}
		}

		// A backward move to a non-negative position returns note 0 and reports the distance from
		// the old position to the beat count. For example, 4 beats and 3.9 give 0.1.
		if (lastBeatPos > beatPos && beatPos >= 0.0f) {
			// the position wrapped over the end of the measure
			int b = getBeatCount();
			int noteIndex = 0;
			lastBeatPos = b - lastBeatPos;
			onBeatRange(noteIndex, 0, 0, lastBeatPos, beatPos);

			return noteIndex;
		} else if (lbp <= 0.0f && 0.0f <= bp) {
			int noteIndex = wrapCount;
			onBeatRange(noteIndex, lbpOffset, 0, lastBeatPos, beatPos);
			return noteIndex;
		} else {
			int start = 0;

			// Past the middle of a beat, the first three table entries are skipped.
			if (lbp > 0.5f) start = 3;

			// The first table fraction inside the shifted range wins, and its code, not its index,
			// is returned.
			for(int i = start; i < NoteTables.fractions.length; i++) {
				float f = NoteTables.fractions[i];
				if (lbp <= f && f <= bp) {
					int noteIndex = NoteTables.codes[i];
					onBeatRange(noteIndex, lbpOffset + f, f, lastBeatPos, beatPos);
					return noteIndex;
				}
			}
		}

		// no note position was crossed
		return 99;
	}

	@Override
	public void setPlaying(boolean play)
	{
		// get time first, and reset beat counter state
		lastTime = System.currentTimeMillis();
		reset();

		// then actually start playing
		playing = play;

		// add delay
		if (playing) beatDeadline = lastTime + getStartDelay();

		BaseSettings b = getPattern();
		if (b != null) b.clearHighlights();

		// Setting lastBeatPos 0.001 below the phase for the new lastTime and beatDeadline puts a
		// note exactly at that phase inside the first frame's range.
		lastBeatPos = getPhase() - 0.001f;

		invalidate();
	}

	protected int getBeatStep(int repeatIndex)
	{
		return 1;
	}

	protected void onBeatStep(int noteIndex, float lastBeatPos, float beatPos) {}
	protected void onBeatRange(int noteIndex, float position, float fraction, float lastBeatPos, float beatPos) {}

	protected void updateBeat() {

		BaseSettings b = getPattern();
		if (b == null) return;

		if (playing) {

			lastTime = System.currentTimeMillis();
			// During the start delay nothing is marked and the view only keeps redrawing.
			if (lastTime < beatDeadline) {
				invalidate();
				return;
			}

			float beatPos = getPhase();

			b.clearMarks();
			float t = getElapsedSeconds();
			float lastBeatPos = this.lastBeatPos;

			// check whether the measure has wrapped (continued after having
			// slipped over the boundary)
			if (this.lastBeatPos > beatPos) {
				// On a wrap, the tail of the old cycle up to beatCount × beatsPerCycle is marked
				// first. The cycle counter then advances, and the range restarts at -0.001 so a
				// note at position 0 is still crossed.
				b.markBeatsInRange(lastBeatPos, getBeatCount() * getBeatsPerCycle(), t);
				onCycleComplete();
				this.lastBeatPos = lastBeatPos = -0.001f;
			}

			b.markBeatsInRange(lastBeatPos, beatPos, t);

			int noteIndex = findNoteIndex(lastBeatPos, beatPos);
			onBeatStep(noteIndex, lastBeatPos, beatPos);

			this.lastBeatPos = beatPos;

			if (Defaults.isDebug()) {
				postInvalidateDelayed(Defaults.getDebugRedrawDelay());
			} else {
				invalidate();
			}
		} else {
			reset();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		updateBeat();
	}

	protected int getBeatsPerCycle() {
		BaseSettings b = getPattern();
		// Multiplier for the cycle length in beats, taken from the pattern's kind, or 1 without a
		// pattern.
		return b == null ? 1 : b.getKind();
	}

	protected final float getPhase() {

		MetronomeSettings m = AppSettings.metronome;

		float elapsedSeconds = getElapsedSeconds();

		// Example: 3 s at 100 bpm is 5 beats, and with 4 beats per bar and a multiplier of 1 the
		// phase is 5 % 4 = 1.
		return elapsedSeconds * m.bpm * (1.0f / 60.0f) % (getBeatCount() * getBeatsPerCycle());
	}

	public final float getTempo() {
		// Length of one bar in seconds; 4 beats at 120 bpm gives 2.0.
		return getBeatCount() * 60.0f / AppSettings.metronome.bpm;
	}

	public final float getElapsedSeconds() {
		return (lastTime - beatDeadline) * 0.001f;
	}
	protected int getStartDelay() {
		return 200;
	}

	protected void reset() {
		lastBeatPos = 0;
		beatCount = 0;
	}

	protected void onCycleComplete() {
		beatCount++;
	}

}
