/*
 * Shows the metronome's tempo as a whole number in a text view. The constructor registers the view
 * with ViewInvalidator under codes 0 and 2 and subscribes it to events 8 and 3. Each other
 * interface method forwards to EventDispatcher or ViewInvalidator with this view as owner. On any
 * event it compares AppSettings.metronome.bpm with the last value shown and calls setText only
 * when they differ.
 */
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

public class BPMDisplayView extends TextView
	implements ViewRegistry, ViewEventListener {

	/**
	 * Starts at -1, so the first event after a metronome exists sets the text, unless bpm itself
	 * is -1.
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
	public void invalidateViews(int code) {
		ViewInvalidator.invalidateViews(this, code);
	}

	@Override
	public void sendValue(int eventCode, float value) {
		EventDispatcher.sendValue(this, eventCode, value);
	}

	@Override
	public void registerView(View view, int code) {
		ViewInvalidator.registerView(this, view, code);
	}

	@Override
	public void unsubscribe(Object originObject) {
		EventDispatcher.unsubscribe(this, originObject);
	}

	@Override
	public void sendEvent(Object originObject, int eventCode) {
		EventDispatcher.sendEvent(this, originObject, eventCode);
	}

	@Override
	public void sendEvent(Object originObject, int eventCode, Object eventData) {
		EventDispatcher.sendEvent(this, originObject, eventCode, eventData);
	}

	@Override
	public void subscribe(Object originObject, int eventCode) {
		EventDispatcher.subscribe(this, originObject, eventCode);
	}

	// shows the metronome's tempo whenever it differs from the displayed one
	@Override
	public void onEvent(Object originObject, int eventCode, Object eventData)
	{
		// The event code and data are ignored, so every subscribed event triggers this check.
		// Example: shownBpm 120 and bpm 96 gives the text "96"; a later event with bpm still 96
		// changes nothing.
		if (AppSettings.metronome != null && shownBpm != AppSettings.metronome.bpm) {
			shownBpm = AppSettings.metronome.bpm;
			// An exception from setText is dropped after shownBpm was already updated, so that
			// value is not tried again until the tempo changes.
			try {	setText(Integer.toString(AppSettings.metronome.bpm));	} catch(Exception e) {}
		}
	}
}
