/*
 * Adds live feedback on top of a notation view while a pattern plays. Each beat step records in
 * touchedIndex the slot the phase just crossed. drawOverlay then draws jalrilin labels above the
 * notes and highlights slots that match the metronome pattern, playing a sound once per newly
 * touched slot. It also draws growing hit rings for strokes whose hit time has just passed.
 * updateSizes shrinks topPx when no top labels are needed, and events 5 and 9 recompute the paints
 * that depend on it. While playing, every updateBeat also sends event 6.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanrolia.drumrudimentplayer.R;

import app.rhythm.RhythmSettings;
import app.rhythm.MetronomeSettings;
import app.rhythm.Stroke;
import jalrilin.JalrilinNames;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.SoundPlayer;
import app.jalrilin.generate.StrokePatterns;

import java.util.ArrayList;

public class StaffView extends NotationView {

	/**
	 * Slot that last played a sound. Keeping it across frames makes a slot that stays touched play
	 * only once; it resets to -1 whenever the view draws while stopped.
	 */
	protected int lastHitIndex = -1;

	public StaffView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updatePaints()
	{
		// Skipped while no paints have been created yet.
		if (paints == null) return;
		super.updatePaints();

		// Text size is 40% of the top area, capped at getDimensionPixels(24); for example, topPx
		// 30 gives 12.
		setPaintTextSize("JalrilinText", Math.min(topPx * 0.4f, getDimensionPixels(24)));
	}

	@Override
	public void updateSizes()
	{
		super.updateSizes();

		// The top area shrinks to two thirds when there are no labels to show above the notes.
		if (!hasTopLabels()) topPx *= 0.66666f;
	}

	float getHitDuration()
	{
		// A fifth of one beat's length in seconds, at least 0.1. For example, getTempo() 4.0 with
		// 4 beats per bar gives 1 s per beat and 0.2.
		float spacing = getTempo() / getBeatModel().beatsPerBar * 0.2f;

		return spacing > 0.1f ? spacing : 0.1f;
	}

	boolean hasTopLabels()
	{
		RhythmSettings b = getBeatModel();
		if (b == null) return false;

		ArrayList<Stroke> notes = b.bars;
		// With rest 0, any stroke that has a jalrilin counts; otherwise any non-simple stroke counts.
		int restType = AppSettings.metronome.rest;

		if (restType == 0) {
			for(Stroke s: notes) {
				if (s.jalrilin != 0) return true;
			}
		} else {
			for(Stroke s: notes) {
				if (!(StrokePatterns.isSimple(s))) return true;
			}
		}

		return false;
	}

	protected String getHitStyle(boolean left, boolean accent, int stickIndex)
	{
		return !left ? "HitA" : "HitB";
	}

	void drawHitCircle(float x, float y, float radius, float t, float hitDuration, String styleName, Canvas canvas)
	{
		Paint p = getPaint(styleName);

		Paint c = getPaint("Hit Circle");
		c.setColor(p.getColor());
		// Alpha fades linearly from 79 at the hit to 0 after hitDuration.
		c.setAlpha(79 - (int)(t * 79 / hitDuration));

		canvas.drawCircle(x, y, radius, c);
	}

	@Override
	protected void onBeatStep(int noteIndex, float lastBeatPos, float beatPos)
	{
		super.onBeatStep(noteIndex, lastBeatPos, beatPos);

		findTouchedIndex(lastBeatPos, beatPos);
	}

	@Override
	public void drawNoteAt(Canvas canvas, int i, int stickIndex, Paint p)
	{
		super.drawNoteAt(canvas,i,stickIndex,p);

		Stroke s = getBeatModel().bars.get(i);
		float noteX = s.noteX[stickIndex];

		float shiftedBaseY;
		String caption;

		if (AppSettings.metronome.isLayoutOn()) {
			shiftedBaseY = getBaseY() + p.getTextSize();	// place labels below
			caption = s.leftHand[stickIndex] ? "L" : "R";
		} else {
			shiftedBaseY = getBaseY() + lineSpacing * 2.0f + p.getTextSize();
			// The count label is for this stick's own position, since each of the count sticks is
			// offset by duration/count.
			caption = StrokePatterns.countLabel(s.position + s.duration * stickIndex / s.count);
		}

		canvas.drawText(caption, noteX, shiftedBaseY, p);
	}

	protected boolean canHit(Stroke s, int stickIndex)
	{
		// Returns false, so drawStrokeHit draws nothing unless a subclass overrides this.
		return false;
	}

	// returns whether a hit ring was drawn
	boolean drawStrokeHit(Stroke s, int stickIndex, Canvas canvas)
	{
		float hitTime = s.hitTimes[stickIndex];
		if (hitTime <= 0) return false;

		if (!canHit(s,stickIndex)) return false;

		final float hitTimeScale = 8.0f;	// proportional how fast the ring grows

		float now = getElapsedSeconds();
		float hitDuration = getHitDuration();
		float sinceHit = now - hitTime;

		// Rings are drawn only during the hit duration after a hit. Future hits, with a negative
		// difference, are skipped.
		if (sinceHit <= 0 || sinceHit > hitDuration) return false;

		// The radius starts at headWidth and grows by 8 head widths per second, so 0.1 s after the
		// hit it is 1.8 head widths.
		float radius = sinceHit * headWidth * hitTimeScale + headWidth;
		float cx = s.beatX + stickIndex * s.spacing, cy = s.noteY[stickIndex];

		drawHitCircle(cx, cy, radius, sinceHit, hitDuration, getHitStyle(s.leftHand[stickIndex], s.doubled[stickIndex], stickIndex), canvas);

		return true;
	}

	private int touchedIndex = -1;
	protected void findTouchedIndex(float lastBeatPos, float beatPos)
	{
		touchedIndex = -1;

		// Returns the first slot whose start lies in [lastBeatPos, beatPos), with 4 slots per beat
		// one baseUnit apart. With a unit of 0.25, a step from 0.9 to 1.05 touches slot 4. After a
		// wrap, the range from -0.001 catches slot 0.
		float sixteenth = StrokePatterns.baseUnit();
		int beatCount = getBeatCount();
		for(int i = 0; i < beatCount * 4; i++) {
			float f = i * sixteenth;
			if (f < beatPos && f >= lastBeatPos) {
				touchedIndex = i;
				return;
			}
		}
	}

	@Override
	public void onEvent(Object originObject, int eventCode, Object eventData)
	{
		super.onEvent(originObject,eventCode,eventData);

		if (eventCode == 5 || eventCode == 9) {
			updatePaints();
		}
	}

	@Override
	protected void drawOverlay(Canvas canvas)
	{
		drawJalrilinLabels(canvas);
		drawBeatBackgrounds(canvas);
		drawHitRings(canvas);
	}

	protected void drawBeatBackgrounds(Canvas canvas)
	{
		MetronomeSettings s = AppSettings.metronome;
		// Drawn only when the metronome's changed_view flag and its layout are both on.
		if (!s.changed_view || !s.isLayoutOn()) return;

		float w = getContentWidth();
		float x = leftPx;

		// Four slots per beat share the content width evenly.
		final float spacing = w / (4 * getBeatCount());

		if (!isPlaying()) {
			lastHitIndex = -1;
		}

		int totalSlots = 4 * getBeatCount();

		for(int i = 0; i < totalSlots; i++) {
			if (AppSettings.metronome.matchesPattern(i)) {
				if (touchedIndex == i && isPlaying()) {
					// Sounds only when the touched slot differs from the last hit; slot 0 plays at
					// strength 1.0 and the others at 0.8.
					if (lastHitIndex != touchedIndex) {
						float hitSeverity = (i == 0) ? 1.0f : 0.8f;
						SoundPlayer.playNote(2, hitSeverity);
					}

					lastHitIndex = touchedIndex;
				}

				// The last hit slot stays drawn in HitA until another slot is hit or playback
				// stops, and the other matching slots use Background.
				drawNote(x, 1, 1.0f, 1, -1, false, false, 0, 1.0f, getPaint(lastHitIndex == i ? "HitA" : "Background"), canvas);
			}
			x += spacing;
		}
	}

	protected void drawHitRings(Canvas canvas)
	{
		RhythmSettings b = getBeatModel();
		if (b == null || b.bars == null || !isPlaying()) return;

		for(int i = 0; i < b.bars.size(); i++) {
			Stroke s = b.bars.get(i);
			if (s.count == 0) continue;

			for (int stickIndex = 0; stickIndex < s.count; stickIndex++) {
				drawStrokeHit(s, stickIndex, canvas);
			}
		}
	}

	protected void drawJalrilinLabels(Canvas canvas)
	{
		RhythmSettings b = getBeatModel();
		if (b == null || AppSettings.metronome.rest != 0) return;

		ArrayList<Stroke> strokes = b.bars;
		Paint p = getPaint("JalrilinText");
		float h = p.getTextSize();

		float shiftedBaseY = 0;

		// There are three label rows, each remembering where its last label plus spacing ended. A
		// label goes in the first row it fits right of, at baseline (row + 1) × text height. If no
		// row has room, it is not drawn.
		float rightmostX[] = { -999.9f, -999.9f, -999.9f };
		float spacing = getDimensionPixels(5);

		for(int i = 0; i < strokes.size(); i++) {
			Stroke s1 = strokes.get(i);
			if (s1.jalrilin == 0) continue;

			String caption = JalrilinNames.getShortName(s1.jalrilin);
			float captionWidth = p.measureText(caption);

			// if next stroke has the same jalrilin, we won't repeat it. Make a sequence of similar strokes
			int k = i;
			// Consecutive strokes with the same jalrilin get one label, followed by a bracket line
			// to the last stroke.
			for (int next = k + 1; next < strokes.size(); next++) {
				Stroke s = strokes.get(next);
				if (s1.jalrilin != s.jalrilin) break;

				k = next;
			}

			for(int j = 0; j < rightmostX.length; j++) {
				float leftmostX = computeBeatX(s1,true);
				if (leftmostX > rightmostX[j]) {
					shiftedBaseY = (j+1) * h;
					canvas.drawText(caption, leftmostX, shiftedBaseY, p);
					rightmostX[j] = leftmostX + captionWidth + spacing;

					// check if we have a sequence of strokes, and we should
					// concatenate them
					if (k != i) {
						// A bracket runs from the label's end to 4 dimension units left of the
						// last grouped note and then drops half a text height. It is drawn only
						// when that point lies past the label's end.
						float rightmostStrokeX = computeNoteX(strokes.get(k), true) - getDimensionPixels(4);
						if (rightmostStrokeX > rightmostX[j]) {
							float h2 = h * 0.5f;
							float v = shiftedBaseY - h2;
							canvas.drawLine(rightmostX[j],v,rightmostStrokeX,v,p);
							canvas.drawLine(rightmostStrokeX,v,rightmostStrokeX,v + h2,p);
						}
						// Jumping to k makes the whole run of equal jalrilin strokes share this
						// one label.
						i = k;
						break;
					}

					// we found the first empty row, no need to search the other remaining rows
					break;
				}
			}
		}
	}

	@Override
	protected void createDefaultPaints()
	{
		super.createDefaultPaints();
		createPaint("JalrilinText", R.color.colorJalrilinText, Paint.Style.FILL, getDimensionPixels(1), Paint.Align.LEFT, getDimensionPixels(24),true);
		createPaint("Hit Circle", R.color.colorHitCircle, Paint.Style.STROKE, getDimensionPixels(5), true);
	}

	@Override
	protected void updateBeat()
	{
		super.updateBeat();
		if (playing) {
			// Event 6 is sent on every frame while playing.
			sendEvent(this, 6);
		}
	}

	@Override
	protected void reset()
	{
		super.reset();
		// Clears the touched slot so no stale slot is highlighted after a reset.
		touchedIndex = -1;
	}
}
