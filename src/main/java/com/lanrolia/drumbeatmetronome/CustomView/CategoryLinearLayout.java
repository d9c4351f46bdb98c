/*
 * Draws a filled segment behind its children for each bracketed span in a category string read
 * from the _Group attribute. The string is split into equal cells, one per character, across the
 * view width, and each "[...]" span fills the cells it covers. It subscribes to event 1 and
 * re-sends it as event 2 with itself as origin.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanrolia.drumrudimentplayer.R;

import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;

public class CategoryLinearLayout extends LinearLayout implements ViewEventListener {

	private RectF bounds = new RectF();
	private Paint fillPaint = new Paint();
	private String category = "";

	public CategoryLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		subscribe(this, 1);

		TypedArray attrArray = context.obtainStyledAttributes(attrs, new int[] { R.attr._Group });
		// TypedArray.getString returns null for an unset attribute, which drawCategory checks
		// before drawing.
		category = attrArray.getString(0);
		attrArray.recycle();
		// A LinearLayout skips onDraw unless told otherwise, and onDraw draws the segments.
		setWillNotDraw(false);

		fillPaint.setColor(getResources().getColor(R.color.colorDarkCategoryBackground));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	private void drawSegment(float startX, float endX, Canvas canvas) {

		float w = getWidth(), h = getHeight();
		float cornerRadius = 0.2f * h;

		// Each segment is inset by 1% of the width at both ends and 10% of the height at top and
		// bottom. The drawRoundRect overload with float coordinates exists only from Lollipop, so
		// older versions get a plain rectangle.
		bounds.set((startX + 0.01f) * w, 0.1f * h, w * (endX - 0.01f), 0.9f * h);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			canvas.drawRect(bounds,fillPaint);
		} else {
			canvas.drawRoundRect(bounds.left,bounds.top,bounds.right,bounds.bottom, cornerRadius,cornerRadius, fillPaint);
		}
	}

	// every "[...]" span of the category string is drawn as a background segment
	private void drawCategory(Canvas canvas) {

		if (category == null || category.length() < 2) return;

		// Example: "[ab][c]" has 7 cells. The first span runs from 0 to 4/7 of the width and the
		// second from 4/7 to 1.
		int segmentCount = category.length();
		float segmentLength = 1.0f / segmentCount;

		int segmentStart = 0, segmentEnd = 0;
		for(int i = 0; i < category.length(); i++) {
			char c = category.charAt(i);
			// A ']' without a new '[' before it reuses the last start position.
			if (c == '[') segmentStart = i;
			else if (c == ']') {
				segmentEnd = i + 1;
				drawSegment(segmentStart * segmentLength, segmentEnd * segmentLength, canvas);
			}
		}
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
		// Event 1 is passed on as event 2.
		if (eventCode == 1) {
			sendEvent(this, 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// LinearLayout draws its children after onDraw, so the segments end up behind them.
		drawCategory(canvas);
	}
}
