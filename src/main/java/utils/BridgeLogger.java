package utils;

/**
 * Where the bridge's users write their log.
 */
public interface BridgeLogger {
}
