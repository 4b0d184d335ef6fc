package atws.impact.promo;

import atws.app.R;

/**
 * The promotions a bottom sheet shows: its title and message, and whether it asks the server for
 * the account's options permission.
 */
public enum ImpactPromoWebAppType {
    OPTIONS_REQUEST(R.string.IMPACT_OPTIONS_REQUEST_TITLE, R.string.IMPACT_OPTIONS_REQUEST_MESSAGE, true),
    OPTIONS_PENDING(R.string.IMPACT_OPTIONS_PENDING_TITLE, R.string.IMPACT_OPTIONS_PENDING_MESSAGE, false);

    public final int titleId;
    public final int messageId;
    public final boolean requestsPermission;

    ImpactPromoWebAppType(int titleId, int messageId, boolean requestsPermission) {
        this.titleId = titleId;
        this.messageId = messageId;
        this.requestsPermission = requestsPermission;
    }
}
