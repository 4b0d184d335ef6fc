package ob;

/**
 * A bottom sheet that a screen shows.
 */
public interface BottomSheet {
}
