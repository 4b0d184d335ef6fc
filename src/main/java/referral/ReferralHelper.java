/*
 * Looks up the links registered under the referral type and offers the first one's URL as plain
 * text for a send intent. With no context or no such link, isAvailable is false, and with no link
 * createInviteIntent returns null.
 */
package referral;

import android.content.Context;
import android.content.Intent;

import control.LinkRegistry;
import ssolinks.SsoLink;

/**
 * Invites a friend with the session's referral link.
 */
public class ReferralHelper {
    public static final String LINK_TYPE = "referral";

    private final Context m_context;

    public ReferralHelper(Context context) {
        m_context = context;
    }

    private SsoLink link() {
        java.util.List<SsoLink> links = LinkRegistry.instance().links().get(LINK_TYPE);
        // A missing or empty list of links gives null; only the first link of the list is used.
        return links == null || links.isEmpty() ? null : links.get(0);
    }

    public boolean isAvailable() {
        return m_context != null && link() != null;
    }

    public Intent createInviteIntent() {
        SsoLink link = link();
        return link == null ? null : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.getUrl());
    }
}
