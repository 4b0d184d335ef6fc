package utils;

import android.content.Context;

import control.ContractType;

/**
 * Texts as the device shows them.
 */
public class DeviceInfo {
    /**
     * The order's description; for a contract without a price, without its price part.
     */
    public static String formatDescription(Context context, String description, ContractType type) {
        if (type.isPriced()) {
            return description;
        }
        int at = description.indexOf(" @ ");
        return at < 0 ? description : description.substring(0, at);
    }

    /**
     * Opens the page of the session's link that the descriptor names.
     */
    public static void openLink(links.LinksDescriptor descriptor) {
        java.util.List<ssolinks.SsoLink> links = control.LinkRegistry.instance().links().get(descriptor.linkType().linkType());
        android.app.Activity top = activity.ActivityTracker.topActivity();
        if (links != null && top != null) {
            for (ssolinks.SsoLink link : links) {
                if (descriptor.linkId().equals(link.getKey())) {
                    browser.BrowserLauncher.openUrl(top, link.getUrl());
                    return;
                }
            }
        }
    }
}
