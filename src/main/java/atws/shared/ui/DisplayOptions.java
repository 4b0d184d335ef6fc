package atws.shared.ui;

/**
 * How the app displays its screens.
 */
public class DisplayOptions {
    public enum Mode {
    }
}
