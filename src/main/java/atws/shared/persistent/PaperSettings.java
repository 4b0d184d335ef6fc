package atws.shared.persistent;

/**
 * Paper trading, as the user set it.
 */
public class PaperSettings {
    public static boolean isEnabled() {
        return AppSettings.instance.isPaperTrading();
    }
}
