package atws.shared.persistent;

/**
 * A block of the app's settings.
 */
public class SettingsBlock {
}
