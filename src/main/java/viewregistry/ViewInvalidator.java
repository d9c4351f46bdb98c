package viewregistry;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Container class used to:
 * 1. Register views by id into sets of same-id views
 * 2. Invalidate views by id
 * 3. Drop the views of a screen that is destroyed
 * Ids can be any arbitrary integer.
 *
 */

public final class ViewInvalidator {
    
    
    /**
     * The registry argument is not consulted; all state lives in ViewRegistry.viewSets.
     * Unknown ids are ignored.
     */
    public static void invalidateViews(ViewRegistry registry, int id) {
        
        if (ViewRegistry.viewSets.indexOfKey(id) < 0) {
            return;
        }
        
        HashSet<View> viewSet = ViewRegistry.viewSets.get(id);
        if (viewSet == null) {
            return;
        }
        
        for (View view : viewSet) {
            view.invalidate();
        }
    }
    
   
    /**
     * Null views are dropped silently. A HashSet means registering the same view twice under one
     * id keeps one entry.
     */
    public static void registerView(ViewRegistry registry, View v, int id) 
    {
        if (v == null) {
            return;
        }
        
        // Make a new empty array if needed
        if (ViewRegistry.viewSets.indexOfKey(id) < 0) {
            ViewRegistry.viewSets.put(id, new HashSet<View>());
        }
        
        // Remember the view
        ViewRegistry.viewSets.get(id).add(v);
        
    }

    /**
     * Drops every view whose context is the given screen, so that the static sets keep no view
     * of a destroyed screen.
     */
    public static void unregisterViews(Context context)
    {
        for (int i = 0; i < ViewRegistry.viewSets.size(); i++) {
            Iterator<View> views = ViewRegistry.viewSets.valueAt(i).iterator();
            while (views.hasNext()) {
                if (views.next().getContext() == context) {
                    views.remove();
                }
            }
        }
    }
}
