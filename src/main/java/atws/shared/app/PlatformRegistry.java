package atws.shared.app;

/**
 * The running platform, for the shared code.
 */
public class PlatformRegistry {
    private static BaseTwsPlatform s_platform;

    public static void register(BaseTwsPlatform platform) {
        s_platform = platform;
    }

    public static BaseTwsPlatform platform() {
        return s_platform;
    }
}
