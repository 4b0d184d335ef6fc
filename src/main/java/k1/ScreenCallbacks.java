package k1;

/**
 * What a screen's pages ask of the screen.
 */
public interface ScreenCallbacks extends TradeLaunchpadClickHandler {
}
