package utils;

/**
 * Facts about this build of the app.
 */
public class Environment {
    private static final Environment INSTANCE = new Environment();

    public static Environment instance() {
        return INSTANCE;
    }

    /**
     * A development build shows the developers' settings and logs more.
     */
    /**
     * The build's number: a new build runs the upgrade steps once.
     */
    public String buildId() {
        return "1762";
    }

    /**
     * A development build shows the developers' settings and logs more.
     */
    public boolean isDevBuild() {
        return false;
    }

    public boolean isDebugBuild() {
        return false;
    }

    public boolean isVerboseLogging() {
        return isDevBuild();
    }
}
