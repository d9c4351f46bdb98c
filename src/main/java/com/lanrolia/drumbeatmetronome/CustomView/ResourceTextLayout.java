/*
 * A LinearLayout that joins the same registry and event system as the custom views, passing each
 * call straight to ViewInvalidator or EventDispatcher. It gives subclasses helpers to read string
 * resources, cache child lookups and broadcast formatted text as event code 13.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;
import viewregistry.ViewInvalidator;
import viewregistry.ViewRegistry;

public class ResourceTextLayout extends LinearLayout implements ViewRegistry, ViewEventListener{
    protected final SparseArray<View> views = new SparseArray<>();

    public ResourceTextLayout(Context context, AttributeSet attrs){
        super(context, attrs);

        registerView(this, 0);
    }

    @Override
    public void registerView(View view, int code){
        ViewInvalidator.registerView(this, view, code);
    }

    @Override
    public void invalidateViews(int code){
        ViewInvalidator.invalidateViews(this, code);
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
    public void subscribe(Object originObject, int eventCode){
        EventDispatcher.subscribe(this, originObject, eventCode);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode, Object eventData){
        EventDispatcher.sendEvent(this, originObject, eventCode, eventData);
    }

    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData){
        // Incoming events go to EventDispatcher.onEvent rather than being handled in this class.
        EventDispatcher.onEvent(this, originObject, eventCode, eventData);
    }

    @Override
    public void sendValue(int viewId, float value){
        EventDispatcher.sendValue(this, viewId, value);
    }

    protected final String getResourceString(int key){
        // Zero or negative ids yield the placeholder text without a resource lookup.
        if(key <= 0) {
            return "(NoText)";
        }
        String str = getResources().getString(key);
        return (str == null)?"(NoText)":str;
    }

    protected final View getCachedView(int id){
        // The first lookup for an id is stored even when findViewById returns null, and later
        // calls return that stored result without searching again.
        if(views.indexOfKey(id) < 0){
            views.put(id, findViewById(id));
        }
        return views.get(id);
    }
    protected final void setFormattedText(int id, int beatNumber){
        // Formats the resource string with the number using the default locale, so a "Beat %d"
        // string and 3 give "Beat 3". The result is sent as code 13 data.
        sendEvent(this, 13, String.format(getResourceString(id), beatNumber));
    }
}
