/*
 * Draws a play/pause icon for the PatternView it receives through event code 1, and sends event
 * code 10 when tapped. The PatternView reference arrives in a HashMap under "MainBeatNoteView";
 * until it does, onDraw draws nothing. While the pattern is not playing, the icon pulses by
 * redrawing continuously. The bitmap depends on the pattern's play state and on
 * AppSettings.settings.changed_view.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.BitmapCache;
import app.jalrilin.generate.Defaults;
import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;

import com.lanrolia.drumbeatmetronome.CustomView.PatternView;
import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumrudimentplayer.R;

import java.util.HashMap;

public class PlayButton extends PaintView
                implements View.OnClickListener, ViewEventListener{
    PatternView beatNoteView = null;
    Rect bounds = new Rect();

    public PlayButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.setOnClickListener(this);
        subscribe(this, 1);
        registerView(this, 1);
    }

    @Override
    public void sendValue(int viewId, float value){
        EventDispatcher.sendValue(this, viewId, value);
    }

    @Override
    public void unsubscribe(Object originObject){
        EventDispatcher.unsubscribe(this, originObject);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode){
        EventDispatcher.sendEvent(this, originObject, eventCode);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode, Object eventData){
        EventDispatcher.sendEvent(this, originObject, eventCode, eventData);
    }

    @Override
    public void subscribe(Object originObject, int eventCode){
        EventDispatcher.subscribe(this, originObject, eventCode);
    }

    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData){
        // Payloads that are not a HashMap are ignored, while a HashMap without the key sets the
        // reference back to null and blanks the button.
        if(eventCode == 1 && eventData instanceof HashMap){
            HashMap data = (HashMap)eventData;
            beatNoteView = (PatternView)data.get("MainBeatNoteView");
        }
    }

    @Override
    protected void createDefaultPaints(){
        super.createDefaultPaints();
        createPaint("Icon", R.color.colorMainText,
                Paint.Style.FILL, getDimensionPixels(1), Paint.Align.CENTER, getDimensionPixels(20), false);

        // These three keys are the only bitmaps onDraw looks up.
        BitmapCache.getBitmap(this, "Pause", R.drawable.pause);
        BitmapCache.getBitmap(this, "Play", R.drawable.play);
        BitmapCache.getBitmap(this, "PlayWithDrum", R.drawable.play_with_drumkit);
    }

    @Override
    public void onClick(View v){
        sendEvent(this, 10);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Returning here also skips the redraw loop at the end, so the view stays blank until
        // something else invalidates it.
        if(beatNoteView == null) return;

        float ratio = 1F;
        boolean animate = !beatNoteView.isPlaying();
        if(animate){
            // t is the position within the current second (0 to 0.999), and |sin(2πt)|·0.15 peaks
            // twice per second. For example, t = 0.25 gives ratio 1.15 and t = 0.5 gives 1.0.
            // Ratios above 1 make the square larger than the view's shorter side.
            float pulse = (System.currentTimeMillis() % 1000) * 0.001F;
            ratio += Math.abs(Math.sin(pulse * 3.141592F * 2F) * 0.15F);
        }
        computeSquareRect(ratio, bounds);
        Bitmap bitmap = BitmapCache.getBitmap(beatNoteView.isPlaying() ? "Pause" :
                (AppSettings.settings.changed_view ? "PlayWithDrum" : "Play"));
        canvas.drawBitmap(bitmap, null, bounds, getPaint("Icon"));

        // Only the idle pulse drives redraws; while playing, the Pause icon stays static.
        if(animate){
            if(Defaults.isDebug()) postInvalidateDelayed(Defaults.getDebugRedrawDelay());
            else                    invalidate();
        }
    }
}
