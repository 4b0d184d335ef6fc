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
     * Opens the page of the session's link that the descriptor names; without it, the menu item of
     * the link answers that it is not available.
     */
    public static void openLink(links.LinksDescriptor descriptor) {
        java.util.List<ssolinks.SsoLink> links = control.LinkRegistry.instance().links().get(descriptor.linkType().linkType());
        android.app.Activity top = activity.ActivityTracker.topActivity();
        if (top == null) {
            return;
        }
        for (ssolinks.SsoLink link : links != null ? links : java.util.List.<ssolinks.SsoLink>of()) {
            if (descriptor.linkId().equals(link.getKey())) {
                browser.BrowserLauncher.openUrl(top, link.getUrl());
                return;
            }
        }
        atws.shared.ui.component.Toasts.show(top, resources.StringResources.getString(resources.StringIds.feature_not_available_format,
                app.navmenu.NavMenuItems.INSTANCE.title(top, descriptor)));
    }
}
