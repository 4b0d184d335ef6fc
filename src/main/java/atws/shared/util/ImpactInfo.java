package atws.shared.util;

import atws.app.R;
import control.AppContext;
import resources.StringResources;

/**
 * What the Impact app shows of its maker and allows its user.
 */
public class ImpactInfo {
    /**
     * The account's settings need an account of the session.
     */
    public static boolean allowAccountSettings() {
        return AppContext.instance().hasAccount();
    }

    /**
     * "Impact by" and the company's name.
     */
    public static String impactByText() {
        return StringResources.getString(R.string.IMPACT_BY, AppContext.getCompanyName());
    }
}
