package bootstrap;

import atws.shared.app.CrashHandler;

/**
 * The very first step of the platform's start: crashes are reported from here on.
 */
public class Bootstrap {
    public static void run() {
        CrashHandler.install();
    }
}
