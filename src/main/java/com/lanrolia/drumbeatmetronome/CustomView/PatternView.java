/*
 * Base view that holds the pattern settings being shown and a playing flag for subclasses. Unless
 * its tag contains "Preview", it adds itself to a hosting BaseActivity and calls registerView with
 * code 1. It defines the four pattern paints A to D, and getBeatCount falls back to 4 while no
 * pattern is set.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanrolia.drumrudimentplayer.R;

import app.activity.BaseActivity;
import app.rhythm.BaseSettings;

public class PatternView
	extends PaintView
{
	private BaseSettings pattern = null;

	public boolean playing = false;

	public PatternView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Object tag = getTag();
		// Preview instances return here, so they are neither added to the activity nor registered.
		if (tag != null && tag instanceof String && ((String)tag).contains("Preview")) return;

		BaseActivity activity = null;
		if (context instanceof BaseActivity) activity = (BaseActivity)context;
		if (activity != null) activity.addComponent(this);

		registerView(this, 1);
	}

	public final void setPattern(BaseSettings b) {
		pattern = b;
		invalidate();
	}

	/**
	 * Empty here; BeatView overrides it with the actual start and stop logic.
	 */
	public void setPlaying(boolean playing)
	{
	}

	@Override
	protected void createDefaultPaints()
	{
		super.createDefaultPaints();
		createPaint("A", R.color.colorA, Paint.Style.FILL, true);
		createPaint("B", R.color.colorB, Paint.Style.FILL, true);
		createPaint("C", R.color.colorC, Paint.Style.FILL, true);
		createPaint("D", R.color.colorD, Paint.Style.FILL, true);
	}

	public final int getBeatCount() {
		return pattern == null ? 4 : pattern.beatsPerBar;
	}

	public final BaseSettings getPattern() {
		return pattern;
	}

	public boolean isPlaying()
	{
		return playing;
	}

}
