/*
 * Draws a translucent, pulsing rounded rectangle at overlayRect over what PaintView draws. The
 * alpha follows getPulse. The view requests another frame after every draw, so the pulse animates
 * continuously. A null or zero-sized overlayRect draws nothing.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import app.jalrilin.generate.Defaults;

import com.lanrolia.drumrudimentplayer.R;

public class OverlayRectView extends PaintView {

	public Rect overlayRect = null;
	private RectF overlayBounds = null;

	public OverlayRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		overlayBounds = new RectF();
	}

	void drawOverlayRect(Rect rect, Canvas canvas) {

		if (rect == null || rect.width() == 0 || rect.height() == 0) return;

		Paint paint = getOverlayPaint();
		// flash is false here, so the bounds match the rect exactly.
		fillInsetRect(rect, false,overlayBounds);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			canvas.drawRect(overlayBounds, paint);
		} else {
			// Corner radius is 10% of the rect height.
			float cornerRadius = 0.1f * rect.height();
			canvas.drawRoundRect(overlayBounds.left, overlayBounds.top,
								 overlayBounds.right, overlayBounds.bottom,
								 cornerRadius, cornerRadius, paint);
		}
	}

	void fillInsetRect(Rect rect, boolean flash, RectF bounds) {

		// With flash, the inset scales with the height bounds held before this call, not with the
		// new rect.
		float inset = flash ? getPulse(1.0f, 0.025f, 0) * bounds.height() : 0;

		bounds.left = rect.left + inset;
		bounds.top = rect.top + inset;
		bounds.right = rect.right - inset;
		bounds.bottom = rect.bottom - inset;
	}

	@Override
	protected void createDefaultPaints() {
		super.createDefaultPaints();
		createPaint("OverlayRect", R.color.black_overlay, Paint.Style.FILL, getDimensionPixels(7), false);
	}
	Paint getOverlayPaint() {
		Paint paint = getPaint("OverlayRect");
		// Alpha is 96 plus 64 times the pulse; for example, a pulse of 0.5 gives 128.
		paint.setAlpha((int) (getPulse(1.0f, 1.0f, 0) * 64) + 96);
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawOverlayRect(overlayRect,canvas);
		if (Defaults.isDebug()) {
			postInvalidateDelayed(Defaults.getDebugRedrawDelay());
		} else {
			invalidate();
		}
	}
}
