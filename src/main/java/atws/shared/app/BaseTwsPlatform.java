package atws.shared.app;

import control.AppFeatures;

/**
 * The app's platform: how this start relates to the last one.
 */
public class BaseTwsPlatform {
    /**
     * NEW_USER: the first start; UPGRADE: the first start of a new build; NORMAL: any other.
     */
    public enum UpgradeState {
        NEW_USER("new_user"), UPGRADE("upgrade"), NORMAL("normal");

        private final String m_codeName;

        UpgradeState(String codeName) {
            m_codeName = codeName;
        }

        public String codeName() {
            return m_codeName;
        }

        /**
         * Null for an unknown code name.
         */
        public static UpgradeState getByCodeName(String codeName) {
            for (UpgradeState state : values()) {
                if (state.m_codeName.equals(codeName)) {
                    return state;
                }
            }
            return null;
        }
    }

    private static UpgradeState s_upgradeState;

    /**
     * Null until the platform has compared this build with the last one.
     */
    public static UpgradeState getUpgradeState() {
        return s_upgradeState;
    }

    public static void setUpgradeState(UpgradeState state) {
        s_upgradeState = state;
    }

    /**
     * A feature of the server that the A/B feature list names.
     */
    public static boolean isSupported(String feature) {
        return new AppFeatures.Flag(feature).isEnabled(false);
    }
}
