/*
 * Base View for the custom drawn widgets. It keeps named Paint objects and optional colour filters
 * tied to them, plus helpers that convert dp to pixels, draw outlined text, compute centred
 * squares and produce a sine pulse for animations. Subclasses add paints by overriding
 * createDefaultPaints, which runs from onFinishInflate after the whole constructor chain, so
 * subclass fields set in constructors are visible there. Every instance registers with
 * ViewInvalidator under code 0 and redraws after layout changes. getPaint never returns null: an
 * unknown name gets a stored cyan default.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanrolia.drumrudimentplayer.R;

import java.util.HashMap;

import viewregistry.ViewInvalidator;
import viewregistry.ViewRegistry;

public class PaintView extends View
implements ViewRegistry{
    /**
     * Display density used by toPixels; it stays 1 when resources are unavailable.
     */
    private float density = 1F;
    private float strokeWidth = 2F;
    private float textSize = 14F;

    /**
     * Paints by name; getPaint fills missing names lazily, so a misspelt name quietly yields a
     * cyan paint rather than an error.
     */
    protected final HashMap<String, Paint> paints = new HashMap<>();
    /**
     * Colour filters are keyed by the hashCode of the Paint they were made for, so lookups must
     * use the hashCode of that same stored Paint.
     */
    protected final SparseArray<ColorFilter> colorFilters = new SparseArray<>();

    public PaintView(Context context, AttributeSet attrs){
        super(context, attrs);

        if(getResources() != null){
            density = getResources().getDisplayMetrics().density;
        }
        // Both defaults are in pixels, so at density 2 the stroke is 4 px and the text size 28 px.
        strokeWidth = toPixels(2F);
        textSize = getDimensionPixels(14);

        registerView(this, 0);
        listenLayoutChanges();
    }

    protected final void listenLayoutChanges(){
        // Any size or position change calls redraw, which subclasses may override to do more than
        // invalidate.
        addOnLayoutChangeListener(new OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom){
                if(v != null && v instanceof PaintView){
                    ((PaintView)v).redraw();
                }
            }
        });
    }

    @Override
    public void registerView(View view, int code){
        ViewInvalidator.registerView(this, view, code);
    }

    @Override
    public void invalidateViews(int code){
        ViewInvalidator.invalidateViews(this, code);
    }

    public void redraw(){
        invalidate();
    }

    public final float toPixels(float dpi){
        return dpi * density;
    }

    public final float getDimensionPixels(int dp){
        return toPixels(dp);
    }
    protected void setPaintTextSize(String paintName, float textSize){
        Paint tPaint = getPaint(paintName);
        if(tPaint != null) tPaint.setTextSize(textSize);
    }
    protected void setPaintAlign(String paintName, Paint.Align align){
        Paint tPaint = getPaint(paintName);
        if(tPaint != null) tPaint.setTextAlign(align);
    }
    /**
     * Base for every paint: colour from resolveColor, 20 dp text, centred, fill, normal default
     * typeface; createPaint then overrides style, stroke, alignment and size.
     */
    protected final Paint createDefaultPaint(int colorResourceId){
        Paint newPaint = new Paint();
        newPaint.setColor(resolveColor(colorResourceId));
        newPaint.setStrokeWidth(this.strokeWidth);
        newPaint.setTextSize(getDimensionPixels(20));
        newPaint.setTextAlign(Paint.Align.CENTER);
        newPaint.setStyle(Paint.Style.FILL);
        newPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        return newPaint;
    }
    /**
     * Replaces any paint already stored under the name. With setFilter, it also stores a
     * LightingColorFilter that multiplies each RGB channel by the resource colour and adds
     * nothing. The filter is stored, not set on the paint, so callers apply it themselves, as
     * CategoryButton does.
     */
    protected Paint createPaint(String paintName, int colorResourceId,
                                Paint.Style style, float strokeWidth, Paint.Align textAlign, float textSize, boolean setFilter){
        Paint newPaint = createDefaultPaint(colorResourceId);
        newPaint.setStyle(style);
        newPaint.setStrokeWidth(strokeWidth);
        newPaint.setTextAlign(textAlign);
        newPaint.setTextSize(textSize);
        paints.put(paintName, newPaint);

        if(setFilter){
            LightingColorFilter colorFilter = new LightingColorFilter(
                    ContextCompat.getColor(getContext(), colorResourceId), 0);

            colorFilters.put(paints.get(paintName).hashCode(), colorFilter);
        }

        return paints.get(paintName);
    }
    /**
     * Uses the 14 dp default text size.
     */
    protected Paint createPaint(String paintName, int colorResourceId,
                                Paint.Style style, float strokeWidth, Paint.Align textAlign, boolean setFilter){
        return createPaint(paintName, colorResourceId, style, strokeWidth, textAlign, textSize, setFilter);
    }

    /**
     * Left-aligned text with the 14 dp default size.
     */
    protected Paint createPaint(String paintName, int colorResourceId, Paint.Style style, float strokeWidth, boolean setFilter){
        return createPaint(paintName, colorResourceId, style, strokeWidth, Paint.Align.LEFT, textSize, setFilter);
    }

    protected Paint createPaint(String paintName, int colorResourceId, Paint.Style style, Paint.Align textAlign, boolean setFilter){
        return createPaint(paintName, colorResourceId, style, strokeWidth, textAlign, textSize, setFilter);
    }

    /**
     * Goes through the stroke-width overload, so text is left-aligned and the stroke is the 2 dp
     * default.
     */
    protected Paint createPaint(String paintName, int colorResourceId, Paint.Style style, boolean setFilter){
        return createPaint(paintName, colorResourceId, style, strokeWidth, setFilter);
    }

    /**
     * Draws the word twice: first with the Text Shadow paint (fill and stroke, wider by offset) as
     * an outline, then the real text on top. The shadow paint's alignment, size and stroke are
     * overwritten on each call to match wordPaint.
     */
    void drawTextWithShadow(String word, float x, float y, Paint wordPaint, float offset, Canvas canvas){
        Paint tempPaint = getPaint("Text Shadow");

        tempPaint.setTextAlign(wordPaint.getTextAlign());
        tempPaint.setTextSize(wordPaint.getTextSize());
        tempPaint.setStrokeWidth(wordPaint.getStrokeWidth() + offset);

        canvas.drawText(word, x, y, tempPaint);
        canvas.drawText(word, x, y, wordPaint);
    }

    protected void drawText(String word, float x, float y, Paint wordPaint, Canvas canvas){
        drawTextWithShadow(word, x, y, wordPaint, getDimensionPixels(1), canvas);
    }

    public final Paint getPaint(String paintName){
        Paint paint = paints.get(paintName);
        if(paint != null) return paint;

        // Resource id 0 makes resolveColor return cyan.
        Paint tPaint = createDefaultPaint(0);
        paints.put(paintName, tPaint);
        return paints.get(paintName);
    }

    protected void createDefaultPaints(){
        this.createPaint("Debug 1", R.color.colorRed, Paint.Style.STROKE, strokeWidth, false);
        this.createPaint("Debug 2", R.color.colorYellow, Paint.Style.STROKE, strokeWidth, false);
        this.createPaint("Text Shadow", R.color.colorShadow, Paint.Style.FILL_AND_STROKE, strokeWidth, false);
    }

    /**
     * onFinishInflate is called only for views inflated from XML, so views created in code never
     * get their named paints here and fall back to getPaint's cyan defaults.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        createDefaultPaints();
    }
    protected final int resolveColor(int colorResId){
        // Non-positive ids, including the 0 used for unnamed paints, give cyan without a resource
        // lookup.
        if(colorResId <= 0){
            return Color.CYAN;
        }else{
            return ContextCompat.getColor(getContext(), colorResId);
        }
    }
    /**
     * Returns amplitude·sin(2π·phase), where phase is the position within a period of second
     * seconds, shifted by offset ms. Example with second 1 and amplitude 0.15: 250 ms into the
     * period gives 0.15, and 750 ms gives -0.15. A second below 0.001 makes the period 0 ms, and
     * the modulo throws ArithmeticException.
     */
    public final float getPulse(float second, float amplitude, int offset){
        //Do you want rhythmic flicker ?
        //Then how about Using Math.Sin() ?

        int mSecond = (int)(second * 1000F);
        float remain = (System.currentTimeMillis() + offset) % mSecond;
        remain = remain / mSecond;

        double result = Math.sin(remain * 3.141592F * 2F) * amplitude; //-amp < result < amp

        return (float)result;
    }
    /**
     * Centres a square whose side is ratio times the view's shorter side and truncates its edges
     * to int. Example: a 300x200 view at ratio 0.5 gives halfLength 50, centre (150, 100) and rect
     * (100, 50, 200, 150).
     */
    protected final void computeSquareRect(float ratio, Rect out_Rect){
        //ratio as applyingSize/rawSize
        if(out_Rect == null) out_Rect = new Rect();

        float width = this.getWidth();
        float height = this.getHeight();

        float halfLength = (width < height ? width : height) * ratio * 0.5F;
        float x = width * 0.5F;
        float y = height * 0.5F;

        out_Rect.set(
                (int)(x - halfLength),
                (int)(y - halfLength),
                (int)(x + halfLength),
                (int)(y + halfLength)
        );
    }
    /**
     * Builds the same square as computeSquareRect, but inside the given box and kept in floats.
     * Example: box (10, 20, 110, 70) at ratio 0.5 gives length 50, halfLength 12.5, centre (60,
     * 45) and bounds (47.5, 32.5, 72.5, 57.5).
     */
    protected final void computeSquareBounds(float left, float top, float right, float bottom, float ratio, RectF bounds){
        //ratio as applyingSize/rawSize
        if(bounds == null) bounds = new RectF();

        float width = right - left;
        float length = width < bottom - top ? width : bottom - top;

        float halfLength = length * ratio * 0.5F;
        float x = left + width * 0.5F;
        float y = top + (bottom - top) * 0.5F;
        bounds.set(
                x - halfLength,
                y - halfLength,
                x + halfLength,
                y + halfLength
        );
    }
}
