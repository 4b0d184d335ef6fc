package utils;

/**
 * The bridge's logger until another is set: the app's log.
 */
public class DefaultBridgeLogger implements BridgeLogger {
}
