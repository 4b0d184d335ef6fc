package control;

/**
 * Hears the events of the settings.
 */
public interface MessageListener {
    void onEvent(String msgId, Object msgObj);

    /**
     * The listener is told of the events of the screens it goes back to.
     */
    boolean supportsBack();
}
