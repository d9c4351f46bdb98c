/*
 * Draws a centred row of circles, one per slot. The selected slot uses its own paint and has a
 * radius that pulses with the system clock. setSlotInfo stores the selection and count. onDraw
 * draws and then requests another frame so the pulse keeps moving. In the layout editor it shows
 * five slots with the fourth selected.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.jalrilin.generate.Defaults;

import com.lanrolia.drumrudimentplayer.R;

public class SlotInfoView
	extends PaintView
{
	public SlotInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	int slotCount = 0;
	int selectedSlot = 0;

	public void setSlotInfo(int selected, int count) {
		slotCount = count;
		selectedSlot = selected;
		invalidate();
	}

	void drawSlots(Canvas canvas) {
		if (slotCount == 0) return;

		// Example: height 30 gives radius 10 and spacing 40. For 3 slots the group is 80 wide and
		// starts 40 left of the centre.
		float baseRadius = getHeight() * 0.33333f;
		float spacing = baseRadius * 4.0f;
		float groupWidth = (slotCount - 1) * spacing;
		float cx = 0.5f * getWidth();
		float cy = 0.5f * getHeight();
		float x = cx - groupWidth * 0.5f;

		// Goes from 0 to 1 every second. sin(4π·progress) therefore makes two swings per second of
		// up to 10% of the height.
		float progress = (System.currentTimeMillis() % 1000) * 0.001f;

		for (int i = 0; i < slotCount; i++) {
			float r;
			if (i == selectedSlot) {
				// the selected slot pulses
				r = (float) (baseRadius + Math.sin(3.141592f * progress * 4.0f) * getHeight() * 0.1f);
			} else {
				r = baseRadius;
			}

			String paintName = (i == selectedSlot
				? "Selected"
				: "Default"
			);

			canvas.drawCircle(x,cy,r, getPaint(paintName));
			x += spacing;
		}
	}

    @Override
    protected void createDefaultPaints() {
        super.createDefaultPaints();
        createPaint("Selected", R.color.colorLogText, Paint.Style.FILL, false);
        createPaint("Default", R.color.colorPaper, Paint.Style.FILL, false);
    }

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isInEditMode()) { slotCount = 5; selectedSlot = 3; }

		drawSlots(canvas);

		if (Defaults.isDebug()) {
			postInvalidateDelayed(Defaults.getDebugRedrawDelay());
		} else {
			invalidate();
		}
	}
}
