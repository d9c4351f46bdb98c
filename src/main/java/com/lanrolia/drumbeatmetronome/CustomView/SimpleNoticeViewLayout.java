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
 * Shows a text notice or a slot indicator on group 13 events and hides them again 1.5 s after the
 * last one.
 */
public class SimpleNoticeViewLayout extends LinearLayout implements ViewEventListener {

	private TextView noticeText = null;
	private SlotInfoView slotInfo = null;
	private CountDownTimer hideTimer = null;

	public SimpleNoticeViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		subscribe(this, 1);
		subscribe(this, 10);
		subscribe(this, 8);
		subscribe(this, 13);
	}

	private void hideContent() {
		// The children are looked up in onFinishInflate; before that, every show or hide call does
		// nothing.
		if (noticeText != null && slotInfo != null) {
			noticeText.setVisibility(INVISIBLE);
			slotInfo.setVisibility(INVISIBLE);
		}
	}

	private void startHideTimer() {
		// Any previous timer is cancelled so that only the latest notice sets when content hides;
		// each new notice restarts the full 1500 ms.
		if (hideTimer != null) hideTimer.cancel();
		hideTimer = new CountDownTimer(1500, 100) {
			@Override
			public void onTick(long p1) {}

			@Override
			public void onFinish() {
				hideContent();
				hideTimer = null;
			}
		};
		hideTimer.start();
	}

	@Override
	public void sendValue(int p1, float p2) {
		EventDispatcher.sendValue(this, p1, p2);
	}

	@Override
	public void unsubscribe(Object p1) {
		EventDispatcher.unsubscribe(this, p1);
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

	@Override
	public void onEvent(Object p1, int group, Object sender)
	{
		if (group == 1 || group == 10) {
			hideContent();
		} else if (group == 8) {
			// silently ignore
		} else if (group == 13) {
			if (noticeText != null && slotInfo != null) {
				// A String sender shows only the text. A LinkedList can carry a String and a
				// Pair(selected, count), and later entries of the same kind overwrite earlier
				// ones.
				if (sender instanceof String) {
					noticeText.setText((String) sender);
					noticeText.setVisibility(VISIBLE);
					slotInfo.setVisibility(INVISIBLE);
				} else if (sender instanceof LinkedList) {
					for(Object o: (LinkedList)sender) {
						if (o instanceof String) {
							noticeText.setText((String) o);
							noticeText.setVisibility(VISIBLE);
						} else if (o instanceof Pair) {
							Pair<Integer, Integer> slots = (Pair<Integer, Integer>) o;
							slotInfo.setSlotInfo(slots.first, slots.second);
							slotInfo.setVisibility(VISIBLE);
						}
					}
				} else {
					// Any other sender type clears both children, but the hide timer is still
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
		noticeText = findViewById(R.id.textViewNotice);
		slotInfo = findViewById(R.id.viewSlotInfo);
		// Content starts hidden until the first notice arrives.
		hideContent();
	}
}
