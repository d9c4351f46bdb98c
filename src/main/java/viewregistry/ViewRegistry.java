package viewregistry;

import android.util.SparseArray;
import android.view.View;

import java.util.HashSet;

/**
 * Keep lists of views that need to be repainted when a particular object
 * changes.
 *
 * Note that a view can be in multiple sets.
 * 
 **/

public interface ViewRegistry {

    /**
     * Shared static state for every implementation, keyed by id; one view may appear under several
     * ids.
     */
    public static final SparseArray<HashSet<View>> viewSets = new SparseArray<HashSet<View>>();
    public void invalidateViews(int id);
    public void registerView(View v, int id);
    
}
