/*
 * Shows a setting's title and a description of its current value as two lines of centred, shadowed
 * text, each shrunk to fit the width. The VariableName attribute names the setting.
 * updateDescription looks up its description, notice and colour resource arrays through
 * SettingResources, reads the value from AppSettings.settings and uses it as an index into those
 * arrays. Any subscribed event refreshes the text. When the event comes from a view with this
 * view's id, it also sends code 13 carrying a notice string and the value's position.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import app.rhythm.MetronomeSettings;
import app.jalrilin.generate.AppSettings;
import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;
import viewregistry.ViewRegistry;
import base.app.data.setting.SettingResources;

import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumrudimentplayer.R;

import java.util.LinkedList;

public class SettingButton extends PaintView implements ViewEventListener, ViewRegistry{
    float titleRatio = 0.3F, titleYRatio = 0.4F, descriptionRatio = 0.4F, descriptionYRatio = 0.9F;
    String title = "", description = "";
    int descriptionColor = -1, textColor = R.color.colorMainText;
    String variableName = "";
    int[] descriptionResIds = null, noticeResIds = null, colorResIds = null;
    boolean disabledWarning = false;
    boolean noNotice = false;

    public SettingButton(Context context, AttributeSet attrs){
        super(context, attrs);
        subscribe(this, 4);
        subscribe(this, 5);
        registerView(this, 3);
        subscribe(this, 9);

        subscribe(this, 1);

        // Positions here match indexes 0 to 8 read below, and the defaults passed there equal the
        // field initialisers.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, new int[]{
                R.attr._DisabledWarning, R.attr._NoNotice,
                R.attr._TextRatio_Description, R.attr._TextRatio_DescriptionY,
                R.attr._TextRatio_Title, R.attr._TextRatio_TitleY,
                R.attr._Title, R.attr._TitleColor, R.attr._VariableName
        });
        disabledWarning = attrArray.getBoolean(0, false);
        noNotice = attrArray.getBoolean(1, false);
        descriptionRatio = attrArray.getFloat(2, 0.4F);
        descriptionYRatio = attrArray.getFloat(3, 0.9F);
        titleRatio = attrArray.getFloat(4, 0.3F);
        titleYRatio = attrArray.getFloat(5, 0.4F);
        title = attrArray.getString(6);
        textColor = attrArray.getResourceId(7, R.color.colorMainText);
        variableName = attrArray.getString(8);
        attrArray.recycle();

        // Runs with showNotice false, so construction never sends event 13; the title fallbacks
        // that follow only change what is drawn.
        updateDescription(false);
        if(title == null) title = "(null)";
        else if(title.length() == 0 && isInEditMode()) title = "(blank)";
        if(isInEditMode()) description = "description";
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
    public void sendValue(int viewId, float value){
        EventDispatcher.sendValue(this, viewId, value);
    }

    @Override
    public void subscribe(Object originObject, int eventCode){
        EventDispatcher.subscribe(this, originObject, eventCode);
    }
    /**
     * A null variable name hides the view and stops. The three resource arrays are looked up only
     * while all of them are still null, so once any lookup succeeds they are kept. Nothing changes
     * when there are no description ids, no settings object or a negative value. Otherwise the
     * value must be a valid index into descriptionResIds, into colorResIds when present, and into
     * noticeResIds when a notice is sent.
     */
    public void updateDescription(boolean showNotice){
        if(variableName == null){
            if(getVisibility() == View.VISIBLE) setVisibility(View.INVISIBLE);
            return;
        }
        if(descriptionResIds == null && noticeResIds == null && colorResIds == null){
            descriptionResIds = SettingResources.getResourceIds(variableName, false);
            noticeResIds = SettingResources.getResourceIds(variableName, true);
            colorResIds = SettingResources.getColorIds(variableName);
        }
        if(descriptionResIds == null) return;
        MetronomeSettings settings = AppSettings.settings;
        if(settings == null) return;
        int variableValue = settings.getSetting(variableName);
        if(variableValue < 0) return;

        description = getResources().getString(descriptionResIds[variableValue]);
        descriptionColor = (colorResIds == null) ? R.color.colorWhite : colorResIds[variableValue];

        // Marks the last option as disabled: with three descriptions, a value of 2 uses
        // colorText_Disabled instead of its per-value colour.
        if(disabledWarning && variableValue == descriptionResIds.length - 1){
            descriptionColor = R.color.colorText_Disabled;
        }

        if(this.noNotice || !showNotice) return;
        if(noticeResIds == null) return;

        // Code 13 data is [notice text, Pair(value, count)], so value 1 out of 4 notices gives
        // Pair(1, 4).
        LinkedList list = new LinkedList();
        list.add(getResources().getString(noticeResIds[variableValue]));
        //Last entry holds the selected index and the total count
        list.add(new Pair(variableValue, noticeResIds.length));
        sendEvent(this, 13, list);
    }

    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData){
        updateDescription(originObject != null && originObject instanceof View
                && ((View)originObject).getId() == this.getId());
        invalidate();
    }

    @Override
    protected void createDefaultPaints(){
        super.createDefaultPaints();
        createPaint("Title Text", this.textColor,
                Paint.Style.FILL, getDimensionPixels(1), Paint.Align.CENTER, getDimensionPixels(20), false);
        createPaint("Description Text", this.textColor,
                Paint.Style.FILL, getDimensionPixels(1), Paint.Align.CENTER, getDimensionPixels(20), false);
    }

    /**
     * maxWidth serves as the starting text size, not a width. The size shrinks in steps of 5% of
     * that start until the text measures under 95% of the view width or the ratio has fallen to
     * about 0.1. Example: a 30 px start in a 250 px view with text measuring 300 px. At 0.8 (24
     * px) the text measures 240, still over 237.5, so the ratio drops to 0.75 (22.5 px, 225 px)
     * and stops. Null or empty text leaves the size unchanged.
     */
    private void fitTextSize(Paint paint, String text, float maxWidth){
        if(paint == null || text == null || text.length() == 0) return;

        float ratio = 1F;
        while(true){
            paint.setTextSize(maxWidth * ratio);
            float textWidth = paint.measureText(text);
            if(textWidth < getWidth() * 0.95F || ratio <= 0.1F) break;
            ratio -= 0.05F;
        }
    }

    /**
     * Sizes and baselines are fractions of the view height. For a height of 100 with defaults,
     * that is title size 30 at baseline 40 and description size 40 at baseline 90. Only the first
     * two slots of each output array are written.
     */
    private void computeTextSizes(float[] out){
        float height = getHeight();
        out[0] = height * titleRatio;
        out[1] = height * descriptionRatio;
    }

    private void computeBaselines(float[] out){
        float height = getHeight();
        out[0] = height * titleYRatio;
        out[1] = height * descriptionYRatio;
    }

    @Override
    protected void onDraw(Canvas canvas){
        float centerX = getWidth() * 0.5F;
        float[] baselines = new float[]{ 0F, 0F, 0F};
        float[] textSizes = new float[]{ 0F, 0F, 0F};

        computeBaselines(baselines);
        computeTextSizes(textSizes);

        Paint textPaint = getPaint("Title Text");
        fitTextSize(textPaint, title, textSizes[0]);
        drawText(title, centerX, baselines[0], textPaint, canvas);

        textPaint = getPaint("Description Text");
        // -1 means no description colour has been resolved yet, so the TitleColor colour stays;
        // once applied, a colour remains on the paint.
        if(descriptionColor != -1){
            textPaint.setColor(resolveColor(descriptionColor));
        }
        fitTextSize(textPaint, description, textSizes[1]);
        drawText(description, centerX, baselines[1], textPaint, canvas);

        // In the editor preview only, red guide lines mark both baselines.
        if(isInEditMode()){
            canvas.drawLine(0, baselines[0], getWidth(), baselines[0], getPaint("Debug 1"));
            canvas.drawLine(0, baselines[1], getWidth(), baselines[1], getPaint("Debug 1"));
        }
    }
}
