/*
 * Keeps the last deep link's parameters in one shared map and turns the startupMode value into a
 * StartupMode. putParams and param lock on the single instance, so a reader never sees a
 * half-replaced map. Each mode carries fixed flags and the account state used when a duplicate
 * start logs out; getStartupMode, startupMode and isStartupMode read the map afresh on every call.
 */
package atws.shared.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import atws.shared.persistent.AppSettings;
import control.AccountsModel;

/**
 * The parameters the app was started with, from a deep link. "startupMode" names the mode the
 * app runs in.
 */
public class AppStartupParamsMgr {
    public static final String MODE_PARAM = "startupMode";

    private static final AppStartupParamsMgr INSTANCE = new AppStartupParamsMgr();

    private final Map<String, String> m_params = new HashMap<>();

    /**
     * How a second start in a mode treats the session that runs.
     */
    public enum StartupMode {
        /**
         * Only EMAIL_VERIFICATION and LOGOUT log out on a repeated start, only LIVE requires live
         * mode, only READ_WRITE requires read-write mode, and only PAPER uses the paper login
         * state.
         */
        EMAIL_VERIFICATION("email_verification", true, false, false, AccountsModel.LOGIN),
        LOGOUT("logout", true, false, false, AccountsModel.LOGIN),
        LIVE("live", false, true, false, AccountsModel.LOGIN),
        READ_WRITE("rw", false, false, true, AccountsModel.LOGIN),
        PAPER("paper", false, false, false, AccountsModel.PAPER_LOGIN);

        private final String m_code;
        private final boolean m_logoutOnDuplicateRun;
        private final boolean m_liveModeRequire;
        private final boolean m_rwModeRequire;
        private final AccountsModel m_logoutState;

        StartupMode(String code, boolean logoutOnDuplicateRun, boolean liveModeRequire, boolean rwModeRequire, AccountsModel logoutState) {
            m_code = code;
            m_logoutOnDuplicateRun = logoutOnDuplicateRun;
            m_liveModeRequire = liveModeRequire;
            m_rwModeRequire = rwModeRequire;
            m_logoutState = logoutState;
        }

        public boolean logoutOnDuplicateRun() {
            return m_logoutOnDuplicateRun;
        }

        public boolean liveModeRequire() {
            return m_liveModeRequire;
        }

        public boolean rwModeRequire() {
            return m_rwModeRequire;
        }

        public AccountsModel logoutState() {
            return m_logoutState;
        }

        /**
         * Goes on in the running session: paper mode switches the login to paper.
         */
        public void proceedInMode(Activity activity, Runnable onDone) {
            // Any mode other than PAPER leaves the settings untouched and only runs the callback;
            // the activity argument is not read here.
            if (this == PAPER) {
                AppSettings.instance.setPaperTrading(true);
            }
            if (onDone != null) {
                onDone.run();
            }
        }

        static StartupMode byCode(String code) {
            for (StartupMode mode : values()) {
                // The match is case-sensitive, so "paper" gives PAPER, while "Paper" or an unknown
                // code gives null.
                if (mode.m_code.equals(code)) {
                    return mode;
                }
            }
            return null;
        }
    }

    public static AppStartupParamsMgr instance() {
        return INSTANCE;
    }

    /**
     * Replaces the parameters of an earlier start.
     */
    public synchronized void putParams(Map<String, String> params) {
        // Clearing first drops keys the new map lacks, so a mode from an earlier link does not
        // survive a link without startupMode.
        m_params.clear();
        m_params.putAll(params);
    }

    public synchronized String param(String name) {
        return m_params.get(name);
    }

    /**
     * The mode of the start, or null.
     */
    public static StartupMode getStartupMode() {
        String code = INSTANCE.param(MODE_PARAM);
        // A start without the parameter and one with an unknown code both give null, so
        // isStartupMode(null) is true for either.
        return code == null ? null : StartupMode.byCode(code);
    }

    public static StartupMode startupMode() {
        return getStartupMode();
    }

    public static boolean isStartupMode(StartupMode mode) {
        return getStartupMode() == mode;
    }
}
