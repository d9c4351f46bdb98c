package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.jalrilin.generate.AppSettings;
import viewregistry.EventDispatcher;
import viewregistry.ViewInvalidator;
import viewregistry.ViewEventListener;
import viewregistry.ViewRegistry;

/**
 * Text view that shows the metronome tempo; it registers itself for invalidation and listens for
 * events through the shared registry helpers.
 */
public class BPMDisplayView extends TextView
	implements ViewRegistry, ViewEventListener {

	/**
	 * Starts at -1 so the first change event always writes the text, because a real bpm never
	 * equals -1.
	 */
	int shownBpm = -1;

	public BPMDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerView(this, 0);
		registerView(this, 2);
		subscribe(this, 8);
		subscribe(this, 3);
	}

	@Override
	public void invalidateViews(int p1) {
		ViewInvalidator.invalidateViews(this, p1);
	}

	@Override
	public void sendValue(int p1, float p2) {
		EventDispatcher.sendValue(this, p1, p2);
	}

	@Override
	public void registerView(View p1, int p2) {
		ViewInvalidator.registerView(this, p1, p2);
	}

	@Override
	public void unsubscribe(Object g) {
		EventDispatcher.unsubscribe(this, g);
	}

	@Override
	public void sendEvent(Object p1, int p2) {
		EventDispatcher.sendEvent(this, p1, p2);
	}

	@Override
	public void sendEvent(Object p1, int p2, Object p3) {
		EventDispatcher.sendEvent(this, p1, p2, p3);
	}

	@Override
	public void subscribe(Object p1, int p2) {
		EventDispatcher.subscribe(this, p1, p2);
	}

	// shows the metronome's tempo whenever it differs from the displayed one
	@Override
	public void onEvent(Object p1, int group, Object sender)
	{
		// Skips setText when the tempo is unchanged, so repeated events do not cause relayouts;
		// nothing happens while no metronome exists.
		if (AppSettings.metronome != null && shownBpm != AppSettings.metronome.bpm) {
			shownBpm = AppSettings.metronome.bpm;
			try {	setText(Integer.toString(AppSettings.metronome.bpm));	} catch(Exception e) {}
		}
	}
}
