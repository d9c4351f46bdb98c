/*
 * Draws a toggle-style button whose icon and background follow a selected flag, and shows or hides
 * the one CategoryLinearLayout that shares its tag. Bitmaps are registered with BitmapCache under
 * keys made of a fixed prefix plus the resource id, and onDraw later fetches them by those keys
 * alone. Selection moves through EventDispatcher. A click sends code 4 with the button itself as
 * origin, and each button handling code 4 becomes selected only if it was that origin, then
 * updates its layout's visibility. Code 2 resets selection to the XML default and binds the
 * matching layout.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.jalrilin.generate.BitmapCache;
import app.jalrilin.generate.Defaults;
import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;

import com.lanrolia.drumbeatmetronome.CustomView.CategoryLinearLayout;
import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumrudimentplayer.R;

public class CategoryButton extends PaintView
            implements ViewEventListener, View.OnClickListener{
    //Button that switches the visible category
    String backgroundEnabledKey = "Background Enabled";
    String backgroundDisabledKey = "Background Disabled";
    String frontKey = "Front";
    boolean animateIfSelected = false;
    boolean colorFilterIfSelected = false;
    public boolean selected = false;
    boolean selectedByDefault = false;
    boolean hasNoBackground = false;
    Rect bounds;
    CategoryLinearLayout categoryLayout = null;

    public CategoryButton(Context c){ this(c, null); }

    public CategoryButton(Context context, AttributeSet attrs){
        super(context, attrs);

        // Each position in this array is the index used by the getBoolean and getResourceId calls
        // below, so the attribute list and the indexes 0 to 5 must change together.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, new int[]{
                R.attr._AnimationIfSelected,
                R.attr._BackgroundDisabled, R.attr._BackgroundEnabled, R.attr._ColorFilterIfSelected,
                R.attr._Front, R.attr._SelectedDefault
        });
        animateIfSelected = attrsArray.getBoolean(0, false);
        int backgroundDisabledResourceId = attrsArray.getResourceId(1, 0);
        int backgroundEnabledResourceId = attrsArray.getResourceId(2, 0);
        colorFilterIfSelected = attrsArray.getBoolean(3, false);
        int frontResourceId = attrsArray.getResourceId(4, 0);
        selectedByDefault = attrsArray.getBoolean(5, false);
        attrsArray.recycle();

        // Appending the resource id gives every drawable its own key, while buttons using the same
        // drawable end up with identical keys.
        frontKey += frontResourceId;
        backgroundEnabledKey += backgroundEnabledResourceId;
        backgroundDisabledKey += backgroundDisabledResourceId;
        // The background is skipped only when both background ids are absent; if just one is set,
        // the other state still draws with its key.
        hasNoBackground = (backgroundEnabledResourceId == 0) && (backgroundDisabledResourceId == 0);

        // onDraw looks these bitmaps up by key only, so they are registered here with their
        // resource ids first.
        BitmapCache.getBitmap(this, frontKey, frontResourceId);
        BitmapCache.getBitmap(this, backgroundEnabledKey, backgroundEnabledResourceId);
        BitmapCache.getBitmap(this, backgroundDisabledKey, backgroundDisabledResourceId);

        bounds = new Rect();

        subscribe(this, 2);
        subscribe(this, 4);
        subscribe(this, 3);

        setOnClickListener(this);
    }

    @Override
    public void subscribe(Object originObject, int eventCode){
        EventDispatcher.subscribe(this, originObject, eventCode);
    }

    /**
     * Code 2 restores the XML default selection. If the sender is a CategoryLinearLayout whose tag
     * is the same object as this button's (compared with ==), the button keeps that layout and
     * makes it visible only when it is default-selected. Code 4 makes this button selected only
     * when it sent the event, so one click deselects every other button that receives it. The
     * bound layout follows, and the view redraws.
     */
    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData){
        if(eventCode == 2){
            selected = selectedByDefault;

            if(originObject instanceof CategoryLinearLayout){
                CategoryLinearLayout cll = (CategoryLinearLayout)originObject;
                if(cll.getTag() == this.getTag()){
                    categoryLayout = cll;
                    categoryLayout.setVisibility(selectedByDefault ? View.VISIBLE : View.GONE);
                }
            }

        }else if(eventCode == 4){
            selected = originObject == this;

            if(categoryLayout != null){
                categoryLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            this.invalidate();
        }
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
    protected void createDefaultPaints(){
        super.createDefaultPaints();
        createPaint("Icon", R.color.colorWhite, Paint.Style.FILL, true);
    }

    @Override
    public void onClick(View view){
        this.sendEvent(this, 4, getTag());
    }

    @Override
    protected void onDraw(Canvas canvas){
        bounds.set(0, 0, getWidth(), getHeight());

        // The background uses the Icon paint before any colour filter is put on it, so it keeps
        // its own colours.
        if(!hasNoBackground){
            Bitmap bitmap = BitmapCache.getBitmap(selected ? backgroundEnabledKey : backgroundDisabledKey);
            canvas.drawBitmap(bitmap, null, bounds, getPaint("Icon"));
        }

        // The icon side is 75% of the shorter view side, and with animation the one-second pulse
        // adds up to ±0.15, so it swings between 0.6 and 0.9. Example: a 200x100 view at 0.75
        // gives halfLength 37.5 and bounds (62, 12, 137, 87) after int truncation.
        float ratio = 0.75F;
        if(selected && animateIfSelected) ratio += getPulse(1F, 0.15F, 0);

        Paint iconPaint = getPaint("Icon");
        // A filter exists only if the Icon paint was created with setFilter, as
        // createDefaultPaints does after inflation; it is set while selected and removed
        // otherwise.
        if(colorFilterIfSelected && colorFilters.indexOfKey(iconPaint.hashCode()) >= 0){
            iconPaint.setColorFilter(selected ? colorFilters.get(iconPaint.hashCode()) : null);
        }

        computeSquareRect(ratio, bounds);
        canvas.drawBitmap(BitmapCache.getBitmap(frontKey), null, bounds, iconPaint);

        // Removing the filter after the icon keeps the selected tint off the next frame's
        // background, which draws with this same paint.
        if(colorFilterIfSelected){
            iconPaint.setColorFilter(null);
        }

        // Redraws continuously only while selected and animated; when Defaults.isDebug() is true,
        // redraws are spaced by the debug delay instead.
        if(selected && animateIfSelected){
            if(Defaults.isDebug()) postInvalidateDelayed(Defaults.getDebugRedrawDelay());
            else                    invalidate();
        }
    }
}
