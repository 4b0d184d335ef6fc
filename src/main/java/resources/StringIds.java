package resources;

import atws.app.R;

/**
 * The ids of the strings the code names.
 */
public class StringIds {
    public static final int openFileFailed = R.string.openFileFailed;
    public static final int fileNotFound = R.string.fileNotFound;
    public static final int HELP_TEXT = R.string.HELP_TEXT;
    public static final int ACCOUNT_SETTINGS_TEXT = R.string.ACCOUNT_SETTINGS_TEXT;
    public static final int IMPACT_INVEST_TEXT = R.string.IMPACT_INVEST_TEXT;
    public static final int CRYPTO_TEXT = R.string.CRYPTO_TEXT;
    public static final int IPO_TEXT = R.string.IPO_TEXT;
}
