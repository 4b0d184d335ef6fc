package atws.shared.bulletin;

/**
 * The server's bulletins as they arrive.
 */
public class BulletinsMessageHandler {
}
