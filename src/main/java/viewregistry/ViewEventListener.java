package viewregistry;

/**
 * A part of the screen that takes and sends coded events through EventDispatcher.
 */
public interface ViewEventListener {

    /**
     * BaseActivity passes each of these to EventDispatcher, with itself as the listener.
     */
    void subscribe(Object originObject, int eventCode);

    void unsubscribe(Object originObject);

    void onEvent(Object originObject, int eventCode, Object eventData);

    void sendEvent(Object originObject, int eventCode);

    void sendEvent(Object originObject, int eventCode, Object eventData);

    void sendValue(int eventCode, float value);
}
