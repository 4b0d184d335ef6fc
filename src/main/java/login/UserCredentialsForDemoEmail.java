package login;

import com.connection.auth2.AuthSettings;

import text.StringUtils;

public class UserCredentialsForDemoEmail {
    /**
     * Each constant supplies its own code(), used for lookup, and its own toString(), used as the
     * display label.
     */
    public enum UserEmailLoginType {
        DemoEmailLogin {
            public String code() {
                return "de";
            }

            @Override
            public String toString() {
                return "Demo Login";
            }
        },
        /**
         * Although deprecated, this constant is still matched by findByCode.
         */
        @Deprecated
        NonClientLogin {
            public String code() {
                return "noc";
            }

            @Override
            public String toString() {
                return "No-Client Login";
            }
        };

        /**
         * Method to retrieve UserEmailLoginType by given code
         *
         * @param code - string code to search
         * @return found by code element, DemoEmailLogin if none matches
         */
        public static UserEmailLoginType findByCode(String code) {
            // Scans all constants for a code match. Any unmatched code falls back to
            // DemoEmailLogin, so "noc" yields NonClientLogin while "xyz" yields DemoEmailLogin.
            for (UserEmailLoginType type : UserEmailLoginType.values()) {
                if (StringUtils.areEqual(type.code(), code)) {
                    return type;
                }
            }
            return DemoEmailLogin;
        }

        /**
         * Method returns code as string.
         *
         * @return - string code
         */
        public abstract String code();
    }

    public final String username;
    public final String password;
    public final String secondaryPassword;
    /**
     * The only mutable field; as a Boolean it can also hold null.
     */
    public Boolean savePassword;
    public final UserEmailLoginType loginType;

    /**
     * The four-argument form always uses the DemoEmailLogin type.
     */
    public UserCredentialsForDemoEmail(String username, String password, String secondaryPassword, Boolean savePassword) {
        this(username, password, secondaryPassword, savePassword, UserEmailLoginType.DemoEmailLogin);
    }

    public String getUsername() {
        return CredentialsObfuscator.reveal(username);
    }

    public Boolean getSavePassword() {
        return savePassword;
    }

    public void setSavePassword(Boolean flag) {
        savePassword = flag;
    }

    public String getPassword() {
        return CredentialsObfuscator.reveal(password);
    }

    public String getSecondaryPassword() {
        return CredentialsObfuscator.reveal(secondaryPassword);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first and also rejects null; only then is identity checked.
        if (!(o instanceof UserCredentialsForDemoEmail)) return false;

        if (o == this) return true;

        UserCredentialsForDemoEmail creds = (UserCredentialsForDemoEmail) o;

        // Revealed values are compared, so two instances built from the same plain strings and
        // type are equal whatever their obscured form.
        return StringUtils.areEqual(getUsername(), creds.getUsername()) && StringUtils.areEqual(getPassword(), creds.getPassword()) &&
                StringUtils.areEqual(loginType, creds.loginType);
    }

    public UserEmailLoginType getLoginType() {
        return loginType;
    }

    public String toString() {
        // When revealing is off, the stored obscured strings are printed instead of the plain
        // ones.
        boolean revealSensitiveData = AuthSettings.revealCredentials();
        return loginType.toString() + "->" +
                (revealSensitiveData ? getUsername() : username) +
                "; pwd=" + (revealSensitiveData ? getPassword() : password);
    }

    public UserCredentialsForDemoEmail(String username, String password, String secondaryPassword, Boolean savePassword,
                                       UserEmailLoginType loginType) {
        // credentials are stored obscured; the getters reveal them
        this.username = CredentialsObfuscator.obscure(username);
        this.password = CredentialsObfuscator.obscure(password);
        this.secondaryPassword = CredentialsObfuscator.obscure(secondaryPassword);
        this.savePassword = savePassword;
        this.loginType = loginType;
    }

}
