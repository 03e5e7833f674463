package valvabex;

/**
 * Event listener interface for AdEventHandler
 */
public interface AdEventListener {
    /**
     * Called with the event name once the handler decides to fire it.
     */
    void onAdEvent(String eventName);
}
