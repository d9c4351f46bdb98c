package viewregistry;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps, per event code, the listeners that subscribed to it, and hands each sent event to them in
 * the order they subscribed. The first argument is the listener that makes the call.
 */
public final class EventDispatcher {

    /**
     * Static, so subscriptions outlive any one screen; onDestroy's unsubscribeAll is what removes
     * a screen's listeners.
     */
    static final SparseArray<ArrayList<ViewEventListener>> listeners = new SparseArray<>();

    public static void subscribe(ViewEventListener listener, Object originObject, int eventCode) {
        if (listeners.get(eventCode) == null) {
            listeners.put(eventCode, new ArrayList<ViewEventListener>());
        }
        // A listener already on the code is not added again, so it gets each event once.
        if (!listeners.get(eventCode).contains(listener)) {
            listeners.get(eventCode).add(listener);
        }
    }

    // Drops the origin from every code
    public static void unsubscribe(ViewEventListener listener, Object originObject) {
        for (int i = 0; i < listeners.size(); i++) {
            // A code whose list is left empty keeps its key, and sendEvent then reaches no one.
            listeners.valueAt(i).remove(originObject);
        }
    }

    // Drops a destroyed screen and its views from every code
    public static void unsubscribeAll(Context context) {
        for (int i = 0; i < listeners.size(); i++) {
            Iterator<ViewEventListener> subscribers = listeners.valueAt(i).iterator();
            while (subscribers.hasNext()) {
                ViewEventListener subscriber = subscribers.next();
                // && binds tighter than ||: this matches the context itself, or any View whose
                // context it is.
                if (subscriber == context || subscriber instanceof View && ((View) subscriber).getContext() == context) {
                    subscribers.remove();
                }
            }
        }
    }

    public static void sendEvent(ViewEventListener listener, Object originObject, int eventCode) {
        sendEvent(listener, originObject, eventCode, null);
    }

    public static void sendEvent(ViewEventListener listener, Object originObject, int eventCode, Object eventData) {
        ArrayList<ViewEventListener> subscribers = listeners.get(eventCode);
        // A code nobody subscribed to is dropped quietly.
        if (subscribers == null) {
            return;
        }
        // A copy, since a listener may subscribe or send while the event is handed on
        for (ViewEventListener subscriber : new ArrayList<>(subscribers)) {
            subscriber.onEvent(originObject, eventCode, eventData);
        }
    }

    public static void sendValue(ViewEventListener listener, int eventCode, float value) {
        // The sender is passed as the origin, and the float arrives as the event data, boxed as a
        // Float.
        sendEvent(listener, listener, eventCode, value);
    }

    // Default handling of a listener that takes no events: nothing to do
    public static void onEvent(ViewEventListener listener, Object originObject, int eventCode, Object eventData) {
    }
}
