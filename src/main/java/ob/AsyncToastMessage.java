package ob;

/**
 * A message that a background task leaves for the screen.
 */
public interface AsyncToastMessage {
}
