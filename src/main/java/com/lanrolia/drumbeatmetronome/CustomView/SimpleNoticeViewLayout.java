/*
 * Shows short notices in two children looked up after inflation: a text view and a SlotInfoView
 * slot indicator. Event 13 picks from its data what becomes visible and restarts a 1.5 s
 * CountDownTimer whose finish hides both children. Events 1 and 10 hide them at once, and event 8
 * is received but ignored. Until onFinishInflate has found both children, every show and hide
 * request does nothing.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolia.drumrudimentplayer.R;

import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;

import java.util.LinkedList;

/**
 * Shows a text notice or a slot indicator on event 13 and hides them again 1.5 s after the
 * last one.
 */
public class SimpleNoticeViewLayout extends LinearLayout implements ViewEventListener {

	private TextView noticeText = null;
	private SlotInfoView slotInfo = null;
	/**
	 * At most one live timer, so the 1.5 s always counts from the most recent notice.
	 */
	private CountDownTimer hideTimer = null;

	public SimpleNoticeViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		subscribe(this, 1);
		subscribe(this, 10);
		subscribe(this, 8);
		subscribe(this, 13);
	}

	private void hideContent() {
		if (noticeText != null && slotInfo != null) {
			noticeText.setVisibility(INVISIBLE);
			slotInfo.setVisibility(INVISIBLE);
		}
	}

	private void startHideTimer() {
		// Cancelling the previous timer keeps an older notice's timer from hiding a newer one
		// early.
		if (hideTimer != null) hideTimer.cancel();
		// 1500 ms in total with 100 ms ticks. The ticks do nothing, and only onFinish matters.
		hideTimer = new CountDownTimer(1500, 100) {
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				hideContent();
				// Clearing the field lets the next startHideTimer skip the cancel.
				hideTimer = null;
			}
		};
		hideTimer.start();
	}

	@Override
	public void sendValue(int eventCode, float value) {
		EventDispatcher.sendValue(this, eventCode, value);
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

	@Override
	public void onEvent(Object originObject, int eventCode, Object eventData)
	{
		if (eventCode == 1 || eventCode == 10) {
			hideContent();
		} else if (eventCode == 8) {
			// silently ignore
		} else if (eventCode == 13) {
			if (noticeText != null && slotInfo != null) {
				// A String shows only the text. A LinkedList can carry a String and a
				// Pair(selected, count), and later entries of the same kind overwrite earlier
				// ones.
				if (eventData instanceof String) {
					noticeText.setText((String) eventData);
					noticeText.setVisibility(VISIBLE);
					slotInfo.setVisibility(INVISIBLE);
				} else if (eventData instanceof LinkedList) {
					// Items of other types are ignored. A list without a String leaves the
					// previous text and its visibility unchanged.
					for(Object o: (LinkedList)eventData) {
						if (o instanceof String) {
							noticeText.setText((String) o);
							noticeText.setVisibility(VISIBLE);
						} else if (o instanceof Pair) {
							// The unchecked cast takes first as the selected slot and second as
							// the slot count.
							Pair<Integer, Integer> slots = (Pair<Integer, Integer>) o;
							slotInfo.setSlotInfo(slots.first, slots.second);
							slotInfo.setVisibility(VISIBLE);
						}
					}
				} else {
					// Any other data clears both children, but the hide timer is still
					// restarted.
					noticeText.setVisibility(INVISIBLE);
					slotInfo.setVisibility(INVISIBLE);
				}

				startHideTimer();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If either id is missing, the field stays null and every show or hide is skipped.
		noticeText = findViewById(R.id.textViewNotice);
		slotInfo = findViewById(R.id.viewSlotInfo);
		// Both children start hidden after inflation.
		hideContent();
	}
}
