package ssoserver;

import java.util.Map;

import utils.SsoDefaults;

/**
 * The SSO parameters that a web app's address carries: the session's.
 */
public class RestWebAppSsoParamsMgr {

    public static SsoParams ssoParams() {
        return new SsoParams(SsoDefaults.getDefaults());
    }

    public static class SsoParams {
        private final Map<String, String> m_params;

        public SsoParams(Map<String, String> params) {
            m_params = params;
        }

        public Map<String, String> params() {
            return m_params;
        }
    }
}
